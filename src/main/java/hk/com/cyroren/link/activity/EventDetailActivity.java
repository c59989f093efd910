/*
 * Opens an event detail fragment from intent extras. The extras carry an event ID, a file name, a
 * list position, and optionally the event as JSON, which is parsed with GsonUtils. With no extras
 * the fragment still opens, with an empty ID and file name and a null event. The list position is
 * read and logged but not passed to the fragment.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.event_detail.EventDetailFragment;
import hk.com.cyroren.link.pojo.EventGson;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GsonUtils;

public class EventDetailActivity extends BaseActivity {

    public static String EVENT_ID = "EVENT_ID";
    public static String EVENT_LIST_POSITION = "EVENT_LIST_POSITION";
    public static String EVENT_LIST_GSON = "EVENT_LIST_GSON";
    public static String EVENT_FILE_NAME = "EVENT_FILE_NAME";

    public EventGson eventGson;
    public String eventId = "";
    public String eventFileName = "";
    public int eventListPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);


        Bundle bundle = getIntent().getExtras();

        if(getIntent().getExtras() != null){
            eventListPosition = bundle.getInt(EVENT_LIST_POSITION, 0);

            String gsonEvent = bundle.getString(EVENT_LIST_GSON);
            // An empty or missing JSON string leaves eventGson null instead of parsing.
            if(!TextUtils.isEmpty(gsonEvent)){
                eventGson = GsonUtils.getGson().fromJson(gsonEvent, EventGson.class);
            }

            // Defaults to "", so eventId is never null.
            eventId = bundle.getString(EVENT_ID, "");
            eventFileName = bundle.getString(EVENT_FILE_NAME, "");
            DebugLogger.i(getClass().getSimpleName(), "EventDetailActivity eventId:" + eventId);
            DebugLogger.i(getClass().getSimpleName(), "EventDetailActivity eventListPosition:" + eventListPosition);
            DebugLogger.i(getClass().getSimpleName(), "EventDetailActivity eventGson:" + eventGson);
        }

        setTopLineGone(getWindow().getDecorView());

        // An empty title makes the action bar show the logo instead of text.
        setActionBarConfig(getSupportActionBar(), this, "");

        // The fragment's name argument is the class name; the setters must run before goFragment
        // commits it.
        EventDetailFragment f = (EventDetailFragment) EventDetailFragment.newInstance(EventDetailFragment.class.getName());
        f.setEventId(eventId);
        f.setEventGson(eventGson);
        f.setEventFileName(eventFileName);
        goFragment(f);
    }
}
