/*
 * Shows one mall event promotion. When its view is created, the fragment posts a detail request
 * carrying the event id and/or file name, parses the reply into a Promotion, and on a normal
 * status fills the image pager, description, date, time and mall row through config. The screen
 * width read in onCreate sets the pager height. The pager position field is shared by swipe
 * events, the arrow buttons and setIndicationVisible, so the arrows stay in step with the visible
 * page. Parse failures, error statuses and network errors all show the no-network layout, whose
 * retry sends the request again. Tapping the mall row opens ShoppingMallActivity, directly for one
 * mall or after a picker dialog for several.
 */
package hk.com.cyroren.link.fragment.other.event_detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.BaseActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.EventGson;
import hk.com.cyroren.link.pojo.Promotion;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends BaseFragment {

    /**
     * Pager size in pixels, computed once in onCreate and applied to the image layout in config;
     * the width is the full screen width.
     */
    private int viewPagerLayoutWidth;
    private int viewPagerLayoutHeight;
    private View viewPagerLayout;
    private ViewPager imageViewPager;
    private View leftIv;
    private View rightIv;
    private EventDetailAdapter eventDetailAdapter;
    /**
     * Index of the page currently shown, reset to 0 in config and updated by both swipes and arrow
     * clicks so the two paths agree.
     */
    private int eventViewPagerPosition = 0;
    private View rootLayout;
    /**
     * Sent as the id parameter only when non-empty; when left at its initial value the parameter
     * is omitted.
     */
    public String eventId = "";
    private TextView eventNameTv;
    private TextView eventDescriptionTv;
    public EventGson eventGson;
    private TextView eventDateTv;
    private TextView eventTimeTv;
    private TextView mallNameTv;
    private View mallNameLayout;
    private WebView eventDescriptionWebView;
    private View youtubeIv;
    /**
     * Sent as the filename parameter only when non-empty, alongside or instead of the id.
     */
    private String eventFileName = "";

    public EventGson getEventGson() {
        return eventGson;
    }

    public void setEventGson(EventGson eventGson) {
        this.eventGson = eventGson;
    }

    public String getEventFileName() {
        return eventFileName;
    }

    public void setEventFileName(String eventFileName) {
        this.eventFileName = eventFileName;
    }

    /**
     * Callers set the event id or file name through the setters before the view is created,
     * because onCreateView sends the request that reads them.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        EventDetailFragment f = new EventDetailFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width comes from the activity's screen. The height below multiplies before dividing so
        // integer math keeps precision: width 1080 with a 2:3 height-to-width pair gives 1080*2/3
        // = 720, whereas dividing first would give 0.
        viewPagerLayoutWidth = GeneralUtils.getScreenWidth(getActivity());
        // image pager keeps a 600x400 aspect ratio
        viewPagerLayoutHeight = viewPagerLayoutWidth * TheLinkConstant.EVENT_DETAIL_IMAGE_HEIGHT / TheLinkConstant.EVENT_DETAIL_IMAGE_WIDTH;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_event_detail, container, false);
        // Views must be bound before the request is sent, since the response fills them through
        // config.
        findView(mainLayout);

        // Each view creation sends a fresh request, and the inflated layout stays as it is until a
        // normal response arrives.
        getEventDetailApi();

        return mainLayout;
    }

    private void config(final Promotion promotion) {
        // A null promotion, which results when the reply has no data object, leaves the screen
        // untouched.
        if (promotion != null) {
            rootLayout.setVisibility(View.VISIBLE);
            ((BaseActivity) getActivity()).setActionBarTitle(promotion.getTitle());
            ImageUtils.setViewWidthAndHeight(viewPagerLayout, viewPagerLayoutWidth, viewPagerLayoutHeight);
            // The adapter starts with an empty list and receives the real image paths further
            // down, followed by notifyDataSetChanged.
            eventDetailAdapter = new EventDetailAdapter(getFragmentManager(), new ArrayList<String>());
            imageViewPager.setAdapter(eventDetailAdapter);
            eventViewPagerPosition = 0;

            // Keeping eventViewPagerPosition in step with swipes lets the arrow buttons step from
            // the page actually shown.
            imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    eventViewPagerPosition = position;
                    setIndicationVisible(eventViewPagerPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Both arrows start hidden and are revealed through setIndicationVisible only when
            // there is more than one image.
            leftIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);

            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamped at 0, so repeated taps on the first page stay there.
                    eventViewPagerPosition = eventViewPagerPosition - 1;
                    if (eventViewPagerPosition < 0) {
                        eventViewPagerPosition = 0;
                    }
                    imageViewPager.setCurrentItem(eventViewPagerPosition);
                }
            });

            rightIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamped to the last index: with three images, a tap on page 2 computes 3,
                    // which is reset to 2.
                    eventViewPagerPosition = eventViewPagerPosition + 1;
                    if (eventViewPagerPosition >= eventDetailAdapter.getImagePathList().size()) {
                        eventViewPagerPosition = eventDetailAdapter.getImagePathList().size() - 1;
                    }
                    imageViewPager.setCurrentItem(eventViewPagerPosition);
                }
            });

            // Without a video id the button is hidden, so the listener attached below cannot be
            // triggered.
            if (TextUtils.isEmpty(promotion.getYoutubeId())) {
                youtubeIv.setVisibility(View.GONE);
            }

            youtubeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.goYoutubeVideo(getActivity(), promotion.getYoutubeId());
                }
            });

            final ArrayList<String> imagePathList = new ArrayList<>();

            // Every thumbnail is used when the list has any; otherwise the single thumbnail path
            // is used, so the pager always gets at least one entry.
            ArrayList<String> thumbnailPathList = promotion.getThumbnailPathList();
            if (thumbnailPathList.size() > 0) {
                for (int i = 0; i < thumbnailPathList.size(); i++) {
                    imagePathList.add(thumbnailPathList.get(i));
                }
            } else {
                imagePathList.add(promotion.getThumbnailPath());
            }

            eventDetailAdapter.setImagePathList(imagePathList);
            if (imagePathList.size() > 1) {
                setIndicationVisible(eventViewPagerPosition);
            }

            eventDetailAdapter.notifyDataSetChanged();
            // The same HTML feeds both a styled TextView and a WebView, the latter loaded with no
            // base URL.
            eventDescriptionTv.setText(Html.fromHtml(promotion.getPageContent()));

            eventDescriptionWebView.loadDataWithBaseURL(null, promotion.getPageContent(), "text/html", "utf-8", null);

            eventNameTv.setText(promotion.getTitle());

            // INVISIBLE rather than GONE keeps the empty field's space in the layout; the time
            // field below follows the same rule.
            if (TextUtils.isEmpty(promotion.getDisplayDate())) {
                eventDateTv.setVisibility(View.INVISIBLE);
            } else {
                eventDateTv.setText(promotion.getDisplayDate());
            }

            if (TextUtils.isEmpty(promotion.getEventTime())) {
                eventTimeTv.setVisibility(View.INVISIBLE);
            } else {
                eventTimeTv.setText(promotion.getEventTime());
            }


            final ArrayList<ShoppingMall> mallList = promotion.getShoppingMallList();
            // The compound drawable acts as a choice indicator and is dropped when there is at
            // most one mall to pick from.
            if (mallList.size() <= 1) {
                mallNameTv.setCompoundDrawables(null, null, null, null);
            }
            if (TextUtils.isEmpty(promotion.getPrimeShopCentre())) {
                mallNameTv.setVisibility(View.INVISIBLE);
            } else {
                mallNameTv.setText(promotion.getPrimeShopCentre());
            }

            mallNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no malls the tap does nothing and with one mall it opens that mall
                    // directly. With several it shows a picker whose names follow mallList order,
                    // so the clicked index i maps back to mallList.get(i).
                    if (mallList.size() > 0) {
                        if (mallList.size() == 1) {
                            mallItemOnClick(mallList.get(0));
                        } else {
                            ArrayList<String> mallStringList = new ArrayList<>();
                            for (int i = 0; i < mallList.size(); i++) {
                                mallStringList.add(mallList.get(i).getMallName());
                            }
                            DialogUtils.showGeneralDialog(getActivity().getFragmentManager(),
                                    mallStringList,
                                    getResources().getString(R.string.select_mall),
                                    true,
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            mallItemOnClick(mallList.get(i)
                                            );
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens ShoppingMallActivity for the chosen mall, passing its name and id as extras after
     * logging both.
     */
    public void mallItemOnClick(ShoppingMall shoppingMall) {
        DebugLogger.i(this.getClass().getSimpleName(), "shopping:" + shoppingMall.getMallName());
        DebugLogger.i(this.getClass().getSimpleName(), "shopping:" + shoppingMall.getMallId());
        Intent intent = new Intent(getActivity(), ShoppingMallActivity.class);
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_NAME, shoppingMall.getMallName());
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_ID, shoppingMall.getMallId());
        startActivity(intent);
    }

    /**
     * Builds a new list on each call holding six fixed remote image paths, in the order they are
     * declared.
     */
    public ArrayList<String> getLocalList() {
        final ArrayList<String> imagePathList = new ArrayList<>();
        String[] images = {"http://www.mall-promo.example/tc/promotions/PublishingImages/Poster/Family/happyplace_Apr_840x1260pi.jpg",
                "http://www.mall-group.example/TC/news/PublishingImages/20140717_03.jpg",
                "http://www.3c4u.net/upload/article/201203/original/81b2dbc82872f71f2003545dc2ac2951.jpg",
                "http://www.mall-group.example/TC/news/PublishingImages/20120713_01.jpg",
                "http://www.mall-group.example/TC/news/PublishingImages/20150719_01.jpg",
                "http://www.mall-promo.example/en/promotions/PublishingImages/Poster/Special%20Focus/24%20solar%20terms%20poster_840x1260.jpg"};
        Collections.addAll(imagePathList, images);
        return imagePathList;
    }

    /**
     * Treats its argument as the current page index. The first page hides the left arrow, the last
     * page hides the right arrow, and any page between shows both. With three images, index 0
     * shows only right, 2 shows only left and 1 shows both; index 0 is tested before the
     * last-index branch.
     */
    public void setIndicationVisible(int size) {
        if (size == 0) {
            leftIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.VISIBLE);
        } else if (size == eventDetailAdapter.getImagePathList().size() - 1) {
            leftIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.GONE);
        } else {
            leftIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view field used by config and the arrow and mall handlers, so it must run before
     * any of them.
     */
    private void findView(View mainLayout) {
        viewPagerLayout = mainLayout.findViewById(R.id.multi_image_layout);
        imageViewPager = (ViewPager) mainLayout.findViewById(R.id.image_view_pager);
        leftIv = mainLayout.findViewById(R.id.left_button);
        rightIv = mainLayout.findViewById(R.id.right_button);
        youtubeIv = mainLayout.findViewById(R.id.youtube_button);
        eventNameTv = (TextView) mainLayout.findViewById(R.id.event_name);
        eventDescriptionTv = (TextView) mainLayout.findViewById(R.id.event_description);
        rootLayout = mainLayout.findViewById(R.id.root_layout);
        eventDateTv = (TextView) mainLayout.findViewById(R.id.event_date);
        eventTimeTv = (TextView) mainLayout.findViewById(R.id.event_time);
        mallNameTv = (TextView) mainLayout.findViewById(R.id.mall_name);
        mallNameLayout = mainLayout.findViewById(R.id.mall_name_layout);
        eventDescriptionWebView = (WebView) mainLayout.findViewById(R.id.event_description_webview);

    }

    /**
     * Builds the request queue on the first call and reuses it; the retry buttons call this method
     * again to send the same request.
     */
    public void getEventDetailApi() {
        // The URL is the configured domain plus the promotion detail path.
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/promotion/detail";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);

        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses arriving after the fragment has left its activity are dropped.
                if(getActivity() != null) {
                    JSONObject jsonResponse = null;
                    try {
                        // If parsing fails, jsonResponse stays null and the retry layout is
                        // shown.
                        jsonResponse = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The screen view is reported even when parsing failed, in which case a null
                    // response is passed to the data-list helper.
                    GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Mall Event Promotions Detail", GAManager.getGADataList(jsonResponse));
                    if (jsonResponse != null) {
                        JSONObject dataJO = jsonResponse.optJSONObject("data");
                        final String status = jsonResponse.optString("status");
                        // A missing data object yields a null promotion without calling the
                        // parser.
                        JSONObject promotionsJO = dataJO != null ? dataJO.optJSONObject("promotion") : null;
                        final Promotion promotion = dataJO != null ? Promotion.parseFrom(promotionsJO) : null;
                        DebugLogger.i(getClass().getSimpleName(), "getPromotionListApi api:" + dataJO);
                        // View updates go through the shared handler. The activity is checked
                        // again because the fragment may detach between posting and running.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() != null) {
                                    // Any status other than the normal-connection constant shows
                                    // the retry layout instead of content.
                                    if (status.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) {
                                        config(promotion);
                                    } else {
                                        showEventDetailRetry();
                                    }
                                }
                            }
                        });
                    } else {
                        showEventDetailRetry();
                    }
                    DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, such as a timeout or a server error, leads to the same
                // retry layout.
                showEventDetailRetry();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Starts from the shared base parameters and adds id and filename only when set,
                // so either, both or neither may be sent. The fields are read when Volley asks for
                // the params, not when the request object is built.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                if (!TextUtils.isEmpty(eventId)) {
                    params.put("id", eventId);
                }
                if(!TextUtils.isEmpty(eventFileName)){
                    params.put("filename", eventFileName);
                }
                DebugLogger.i(getClass().getSimpleName(), "getEventDetailApi: eventId" + eventId);
                DebugLogger.i(getClass().getSimpleName(), "getEventDetailApi: filename" + eventFileName);

                return params;
            }
        };
        requestQueue.add(request);

    }

    /**
     * Shows the no-network layout, whose retry hides it and sends the event detail request again.
     */
    private void showEventDetailRetry() {
        // Each retry tap hides the layout and issues a brand-new request using the current id and
        // file name.
        showNoNetworkLayout(getView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNoNetworkLayout(getView());
                getEventDetailApi();
            }
        });
    }


}
