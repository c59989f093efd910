package hk.com.cyroren.link;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hk.com.cyroren.link.utils.GeneralUtils;

import java.util.HashMap;

/**
 * The app's Application: keeps one analytics tracker per TrackerName for GAManager, and sets up
 * what the rest of the code expects before any screen starts (GeneralUtils.applicationContext,
 * the shared ImageLoader).
 */
public class TheLinkApplication extends Application {

    /**
     * Analytics property id. A placeholder, like GCMManager.SENDER_ID.
     */
    private static final String TRACKER_ID = "YOUR_GA_TRACKER_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // GCMManager reads the preferences through this context.
        GeneralUtils.applicationContext = getApplicationContext();
        // Every screen calls ImageLoader.getInstance() without configuring it first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The tracker is made on the first call for a name and kept for later calls.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKER_ID));
        }
        return mTrackers.get(trackerId);
    }
}
