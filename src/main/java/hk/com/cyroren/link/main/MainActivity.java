/*
 * Hosts the app's main screen: a sliding side menu whose list and header buttons swap fragments
 * into one container, and an action bar whose title and single visible action button follow the
 * fragment being shown. Menu clicks, back presses, e-queue notifications and launch extras all run
 * through goFragment, setActionBar and replaceFragment, which share selectItemIndex, the back
 * stack and the header radio group. On start it may open a shop page or ask the server for a
 * promotion popup. It also keeps a Google location client: the last fix feeds callers of
 * doSomethingRequireLocation and a once-a-day Bluetooth reminder near configured geofence points,
 * which is then reported to the server. onCreate must build the sliding menu before findView, and
 * findView before the action bar setup.
 */
package hk.com.cyroren.link.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.DirectionMapActivity;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShoppingMallListActivity;
import hk.com.cyroren.link.activity.WebActivity;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.custom.ResponseListener;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.parking_map_guide.ParkingMapGuideDialogFragment;
import hk.com.cyroren.link.fragment.menu.about.AboutDetailFragment;
import hk.com.cyroren.link.fragment.menu.dining_directory.DiningDirectoryFragment;
import hk.com.cyroren.link.fragment.menu.dining_varieties.DiningVarietiesFragment;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingListFragment;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionFragment;
import hk.com.cyroren.link.fragment.menu.incentive_program.IncentiveProgramFragment;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.fragment.menu.member_details.MemberDetailsFragment;
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.fragment.menu.park_mycar.ParkMyCarHomeFragment;
import hk.com.cyroren.link.fragment.menu.park_mycar.ParkMyCarRecordFragment;
import hk.com.cyroren.link.fragment.menu.parking_perk.ParkingPerkFragment;
import hk.com.cyroren.link.fragment.menu.setting.SettingFragment;
import hk.com.cyroren.link.fragment.menu.shopping_directory.ShoppingDirectoryFragment;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import hk.com.cyroren.link.fragment.menu.term.TnCFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.gcm.GCMManager;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.GaDataCollection;
import hk.com.cyroren.link.pojo.GeofencingPushNotification;
import hk.com.cyroren.link.pojo.ShopCentre;
import hk.com.cyroren.link.pojo.SlidingMenuItem;
import hk.com.cyroren.link.utils.BadgeUtils;
import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.GsonUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity<br/>
 * 左側滑動選單<br/>
 * 右側切換大版面<br/>
 */
public class MainActivity extends ActionBarActivity implements NavigationInterface, NotifyLoginInterface, GoFragmentInterface, LocationAwareInterface {
    /**
     * Extra key read by handleLanding; a value greater than zero sends the user straight to
     * ShopActivity for that shop.
     */
    public static final String SHOP_ID_KEY      = "SHOP_ID_KEY";
    /**
     * Same key string that onCreate and the broadcast receiver read the e-queue ticket number
     * from.
     */
    public static final String TICKET_NUM_KEY      = "ticketNum";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<SlidingMenuItem> slidingMenuItemList;
    private RelativeLayout slidingPopupBtn;
    private ImageView slidingPopupBtnImageView;
    private ImageView slidingMenuPopupBtnImageView;
    /**
     * Public flag written by the drawer-toggle callbacks; other classes may read it to know
     * whether the menu is open.
     */
    public boolean isShowingMenu;
    public LayoutInflater mLayoutInflater;
    private SlidingMenu slidingMenu;
    private View mMenuItem;
    private ListView slidingMenuListView;
    private View actionBarCustomView;
    private View actionBarLogo;
    private ActionBar actionBar;

    private View actionScanButton;
    private View actionSearchButton;
    private View actionEventButton;
    private View actionInfoButton;
    private TextView actionBarTitleTv;
    private NavigationAdapter navigationAdapter;
    private ArrayList<View> actionView;
    /**
     * Position of the highlighted row in slidingMenuItemList, or -1 when no row is highlighted
     * (main page, header radio targets). refreshListAdapter pushes it to the adapter.
     */
    private int selectItemIndex = -1;
    /**
     * Set outside this class while the main page shows its search layout; onBackPressed then
     * closes that layout instead of navigating and clears the flag.
     */
    public boolean isMainPageSearch = false;
    /**
     * Created when the activity is constructed, so work posted to it runs on the main thread;
     * network callbacks use it to touch views.
     */
    protected Handler handler = new Handler();
    private LinearLayout menuHeader1LinearLayout;
    private ImageView menuHeader1HomeIv;
    private ImageView menuHeader1AccountIv;
    private RadioButton menuHeader2EqueueingRadioBtn;
    private RadioButton menuHeader2EcouponRadioBtn;
    private RadioButton menuHeader2CarParkRadioBtn;
    private RadioGroup menuHeader2RadioGp;
    private int mainColor;
    /**
     * Both header heights stay 0 until their first layout pass; the menu list is only built once
     * both are known.
     */
    private int menuHeader1Height = 0;
    private int menuHeader2Height = 0;

    //GeoFencing
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationManager mLocationManager;
    private Location mLastLocation;
    private boolean isLocationAvailable = false;
    /**
     * Checked in onResume so startLocationUpdates is not called again while updates are already
     * flowing.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Filled by getLocalMenuItemList and kept in the same order as slidingMenuItemList, so an
     * index found here is also a list position.
     */
    public int[] itemNameResIdArray;

    private SharedPreferences sharedPref;

    /**
     * True between onResume and onPause; the e-queue broadcast receiver ignores messages while it
     * is false.
     */
    boolean activityVisible = false;
    private String notiTicketNum, notiAction;
    /**
     * Once true, onPrepareOptionsMenu stops its default jump to the main page and shows the
     * e-queue action bar instead.
     */
    boolean launchFromNotification = false;
    private BroadcastReceiver mMessageReceiver;
    /**
     * Created lazily for the promotion popup request and stopped in onDestroy so a late reply
     * cannot open a dialog on a destroyed activity.
     */
    private RequestQueue popUpRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the shared version settings have not been loaded, the splash screen is started.
        // This activity then finishes without building its screen.
        if (TheLinkApiConfig.globalVersionSettings == null) {
            IntentUtils.goSplashScreen(this);
            finish();
            return;
        }
        // Default preferences hold the e-queue launcher badge count that onResume checks and
        // resets.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        DebugLogger.i(this.getClass().getSimpleName(), "Main:onCreate");
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); //取得一個LayoutInflater物件
        setContentView(R.layout.activity_main); //將activity與其layout檔案關聯起來
        // The sliding menu must exist first, because findView looks up the menu list view through
        // slidingMenu.
        setSlidingMenu();
        // Inflates the custom action bar view that setActionBarConfig installs next, so this call
        // must stay before it.
        findView();


        //set actionBar
        setActionBarConfig();

        // When the intent carries a positive shop id, the shop page opens instead and the
        // promotion popup is not fetched.
        if(!handleLanding()){
            getPopUpScreenApi();
        }

        //Geofence init
        buildGoogleApiClient();
        // onConnected starts location updates with mLocationRequest, so the request is built right
        // after the client begins connecting.
        createLocationRequest();

        // - get the new intent received message.
        // - then show an AlertDialog for option to goto e-Queue Fragment.
        mMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts arriving while the activity is paused are dropped, not queued.
                if (activityVisible) {
                    final Bundle bundle = intent.getExtras();
                    final String action = bundle.getString("action");
                    final String ticketNumber = bundle.getString("ticketNum");
                    String message = bundle.getString("message");

                    AlertDialogFragment queueAlertDialog = new AlertDialogFragment();
                    queueAlertDialog.setContent(message);
                    queueAlertDialog.setLeftButton(getString(R.string.e_queuing_cancel));
                    queueAlertDialog.setRightButton(getString(R.string.e_queuing_open_ticket));
                    queueAlertDialog.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    queueAlertDialog.setRightButtonOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment frag = EqueuingListFragment.newInstance(getString(R.string.e_queuing));
                            // The broadcast's own extras bundle is reused as the fragment
                            // arguments, with the prompt flag set to true only for "queueEntered".
                            if (action.equals("queueEntered")) {
                                bundle.putBoolean("TICKET_PROMPT_OFFER_KEY", true);
                            } else {
                                bundle.putBoolean("TICKET_PROMPT_OFFER_KEY", false);
                            }
                            frag.setArguments(bundle);
                            setActionBar(EqueuingListFragment.class.getName());
                            replaceFragment(frag);
                        }
                    });
                    // Only the two queue actions show the dialog; any other action builds it but
                    // never displays it.
                    if (action.equals("queueEntered") || action.equals("queueAlert")) {
                        queueAlertDialog.show(getFragmentManager(), this.getClass().getSimpleName());
                    }

                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity, while the visibility flag decides whether it acts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("client_notifications_broadcast"));


        // read extras from the launching intent
        Intent intent = getIntent();
        // A notification launch carries the ticket number and action; an empty or absent ticket
        // leaves the normal start-up path unchanged.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            notiTicketNum = bundle.getString("ticketNum");
            notiAction = bundle.getString("action");


            // Mirrors the broadcast handler: "queueEntered" sets the prompt flag true and any
            // other action sets it false before the e-queue list is shown.
            if (!TextUtils.isEmpty(notiTicketNum)) {
                Fragment frag = EqueuingListFragment.newInstance(getString(R.string.e_queuing));
                if (notiAction.equals("queueEntered")) {
                    bundle.putBoolean("TICKET_PROMPT_OFFER_KEY", true);
                } else {
                    bundle.putBoolean("TICKET_PROMPT_OFFER_KEY", false);
                }
                frag.setArguments(bundle);

                // Set before the fragment swap so the later onPrepareOptionsMenu does not
                // overwrite this screen with the main page.
                launchFromNotification = true;
                // If the fragment transaction throws, the user is sent back to the splash screen
                // rather than left on an empty container.
                try {
                    replaceFragment(frag);
                } catch (Exception e) {
                    e.printStackTrace();
                    IntentUtils.goSplashScreen(this);
                }
            }

        }


    }

    /**
     * Returns true only when it has started ShopActivity, which onCreate uses to skip the
     * promotion popup; missing extras or a non-positive id give false.
     */
    private boolean handleLanding() {
        Bundle bundle = getIntent().getExtras();
        if(getIntent().getExtras() != null){
            // -1 is the default when the key is absent, so it fails the positive check along with
            // 0.
            int shopId = bundle.getInt(SHOP_ID_KEY,-1);
            if(shopId > 0){
                Intent intent = new Intent();
                intent.setClass(this, ShopActivity.class);
                intent.putExtra(ShopActivity.SHOP_ID,shopId);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLogger.i(this.getClass().getSimpleName(), "Main:onStart");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set before anything else so an e-queue broadcast arriving during the rest of onResume is
        // already handled.
        activityVisible = true;

        // check language changed and Refresh
        LocaleManager.checkDeviceIsUpdate(this);

        //Geofence start
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            // Restarts the updates that onPause removed, provided the client has already
            // connected; otherwise onConnected will start them.
            startLocationUpdates();
        }
        // Redraws the menu rows so login-dependent content reflects any login or logout done in
        // another activity.
        updateLoginStatus();
        DebugLogger.i(this.getClass().getSimpleName(), "Main:onResume");

        // check queue is enter or not
        if ( sharedPref.getInt("launcher_badge_pref",0) != 0 ) {
            // has ticket, go to Queue fragment

            launchFromNotification = true;
            // A non-zero badge count means e-queue notifications arrived while away; for example a
            // count of 2 opens the e-queue list and marks the launch as notification-driven.
            Fragment frag = EqueuingListFragment.newInstance(getString(R.string.e_queuing));
            replaceFragment(frag);

        }

        // clear launcher badge in e-queue
        SharedPreferences.Editor editor = sharedPref.edit();
        // The count is reset after the check on every resume, so the jump to the e-queue list
        // happens once per batch of notifications.
        editor.putInt("launcher_badge_pref", 0);
        editor.commit();

        // Clears the launcher icon badge to match the zeroed preference.
        BadgeUtils.clearBadge(this);

    }



    @Override
    public void onPause() {
        DebugLogger.i(this.getClass().getSimpleName(), "Main:onPause");
        // Updates are only removed on a connected client; onResume requests them again.
        if (mGoogleApiClient != null) {
            if (mLocationCallback != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationCallback);
            }
        }
        super.onPause();
        activityVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Each resource is released only if it was created, because onCreate returns early when
        // the version settings are missing.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        if (popUpRequestQueue != null) {
            popUpRequestQueue.stop();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Maps a fragment class name to the action bar state: which of the four action buttons is
     * visible and whether a title or the logo shows. Names not listed hide every button and show
     * the logo. showActionView and hideAllActionView read actionView, which onPrepareOptionsMenu
     * fills.
     */
    private void setActionBar(String fragmentClassName) {
        // A null title makes setActionBarTitle show the logo instead of text.
        if (fragmentClassName.equals(MainPageFragment.class.getName())) {
            showActionView(R.id.menu_item_scan);
            setActionBarTitle(null);
        } else if (fragmentClassName.equals(ShoppingPointFragment.class.getName())) {
            showActionView(R.id.menu_item_search);
            setActionBarTitle(getString(R.string.mail_directory));
        } else if (fragmentClassName.equals(ShoppingDirectoryFragment.class.getName())) {
            showActionView(R.id.menu_item_search);
            setActionBarTitle(getString(R.string.shopping_directory));
        } else if (fragmentClassName.equals(ParkingPerkFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.parking_perk));
        } else if (fragmentClassName.equals(ParkMyCarHomeFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.park_my_car));
        } else if (fragmentClassName.equals(DiningDirectoryFragment.class.getName())) {
            showActionView(R.id.menu_item_search);
            setActionBarTitle(getString(R.string.dining_directory));
        } else if (fragmentClassName.equals(DiningVarietiesFragment.class.getName())) {
            showActionView(R.id.menu_item_search);
            setActionBarTitle(getString(R.string.dining_varieties));
        } else if (fragmentClassName.equals(IncentiveProgramFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.incentive_program));
        } else if (fragmentClassName.equals(EventPromotionFragment.class.getName())) {
            showActionView(R.id.menu_item_event);
            setActionBarTitle(getString(R.string.event_and_promotion));
        } else if (fragmentClassName.equals(EcouponFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.e_coupons));
        } else if (fragmentClassName.equals(AboutDetailFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.about_the_lint));
        } else if (fragmentClassName.equals(MemberLoginFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.member_login));
        } else if (fragmentClassName.equals(MemberDetailsFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.member_details));
        } else if (fragmentClassName.equals(TnCFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(null);
        } else if (fragmentClassName.equals(SettingFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.setting));
        } else if (fragmentClassName.equals(EqueuingListFragment.class.getName())) {
            hideAllActionView();
            setActionBarTitle(getString(R.string.e_queuing));
        }
        else if (fragmentClassName.equals(ParkMyCarRecordFragment.class.getName())) {
            showActionView(R.id.menu_item_info);
            setActionBarTitle(getString(R.string.park_my_car));
        }
        else {
            // Back stack entry names from replaceFragment also arrive here; classes without a
            // branch fall into this default.
            hideAllActionView();
            setActionBarTitle(null);
        }
    }

    /**
     * Every new intent delivered to the running activity opens the e-queue list with that intent's
     * extras as its arguments.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLogger.d("dev.user >> MainActivity onNewIntent Called");

        Fragment frag = EqueuingListFragment.newInstance(getString(R.string.e_queuing));
        frag.setArguments(intent.getExtras());
        setActionBar(EqueuingListFragment.class.getName());
        replaceFragment(frag);

    }

    /**
     * Builds the fragment for a menu string resource id, sets the matching action bar, then shows
     * it through replaceFragment. Targets reached from the header radio buttons and the home and
     * account icons keep the radio group's check; the other targets clear it.
     */
    public void goFragment(int resId) {
        Fragment frag = null;
        // Read before the switch so the check below can see which fragment was showing before the
        // swap.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        switch (resId) {
            case R.string.main_page:
                frag = MainPageFragment.newInstance(getString(resId));
                setActionBar(MainPageFragment.class.getName());
                break;
            case R.string.mail_directory:
                frag = ShoppingPointFragment.newInstance(getString(resId));
                setActionBar(ShoppingPointFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.shopping_directory:
                frag = ShoppingDirectoryFragment.newInstance(getString(resId));
                setActionBar(ShoppingDirectoryFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.parking_perk:
                frag = ParkingPerkFragment.newInstance(getString(resId));
                setActionBar(ParkingPerkFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.park_my_car:
                frag = ParkMyCarHomeFragment.newInstance(getString(resId));
                setActionBar(ParkMyCarHomeFragment.class.getName());
                break;
            case R.string.dining_directory:
                frag = DiningDirectoryFragment.newInstance(getString(resId));
                setActionBar(DiningDirectoryFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.dining_varieties:
                frag = DiningVarietiesFragment.newInstance(getString(resId));
                setActionBar(DiningVarietiesFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.incentive_program:
                frag = IncentiveProgramFragment.newInstance(getString(resId));
                setActionBar(IncentiveProgramFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.event_and_promotion:
                frag = EventPromotionFragment.newInstance(getString(resId));
                setActionBar(EventPromotionFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.e_queuing:
                frag = EqueuingListFragment.newInstance(getString(resId));
                setActionBar(EqueuingListFragment.class.getName());
                break;
            case R.string.e_coupons:
                frag = EcouponFragment.newInstance(getString(resId));
                setActionBar(EcouponFragment.class.getName());
                break;
            case R.string.about_the_lint:
                frag = AboutDetailFragment.newInstance(getString(resId));
                setActionBar(AboutDetailFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            // The account target depends on login state: logged-out users get the login form
            // flagged as opened from the menu, logged-in users get member details.
            case R.string.member_login:
                if (!LoginUtils.isLogin(this)) {
                    frag = MemberLoginFragment.newInstance(getString(resId));
                    ((MemberLoginFragment) frag).setFromMenuClickIn(true); //is From Menu click in
                    setActionBar(MemberLoginFragment.class.getName());
                } else {
                    frag = MemberDetailsFragment.newInstance(getString(R.string.member_details));
                    setActionBar(MemberDetailsFragment.class.getName());
                }
                break;
            case R.string.term:
                frag = TnCFragment.newInstance(getString(resId));
                setActionBar(TnCFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            case R.string.setting:
                frag = SettingFragment.newInstance(getString(resId));
                setActionBar(SettingFragment.class.getName());
                menuHeader2RadioGp.clearCheck();
                break;
            default:
                // Unknown ids fall back to ShoppingPointFragment, titled with the main page
                // string.
                frag = ShoppingPointFragment.newInstance(getString(R.string.main_page));
                setActionBar(ShoppingPointFragment.class.getName());
                break;
        }
        if (frag != null) {
            // The car park record screen is popped first so it is not left under the new fragment.
            if (currentFragment instanceof ParkMyCarRecordFragment) {
                clearTopStackEntry();
            }
            // A failed transaction sends the user to the splash screen, the same recovery used for
            // notification launches.
            try {
                replaceFragment(frag);
            } catch (Exception e) {
                e.printStackTrace();
                IntentUtils.goSplashScreen(this);
            }
        }
    }


    private void testGoDirectionMapActivity() {


        LatLng currentPosition = new LatLng(22.3453102, 114.0939542);
        CarPark mCarPark = new CarPark();
        mCarPark.setName("Lok Fu CarPark");
        mCarPark.setAddress("999 Lok Fu Road");
        mCarPark.setLatitude(22.3583541);
        mCarPark.setLongitude(114.1064749);
        mCarPark.setCarParkSpace(123);
        ShopCentre mShopCenter = new ShopCentre();
        mShopCenter.setName("Lok Fu Mall");
        mCarPark.setShopCentre(mShopCenter);
        Intent mIntent = new Intent(this, DirectionMapActivity.class);
        mIntent.putExtra("EXTRA_CURRENT_POSITION_LAT", currentPosition.latitude);
        mIntent.putExtra("EXTRA_CURRENT_POSITION_LNG", currentPosition.longitude);
        mIntent.putExtra("EXTRA_DESTINATION_CARPARK", GsonUtils.getGson().toJson(mCarPark));
        startActivity(mIntent);

    }

    /**
     * Rebuilds the fragment for the currently highlighted menu row; nothing happens until the menu
     * list exists.
     */
    public void refreshFragment() {
        DebugLogger.i(this.getClass().getSimpleName(), "main::refreshFragment slidingMenuItemList" + slidingMenuItemList);
        if (slidingMenuItemList != null) {
            goFragment(slidingMenuItemList.get(selectItemIndex).getItemNameResId());
        }
    }

    /**
     * Runs from the header layout listeners once both header heights are non-zero; the adapter
     * receives those heights along with the item list.
     */
    private void setSlidingList() {
        slidingMenuItemList = getLocalMenuItemList();
        navigationAdapter = new NavigationAdapter(this, slidingMenuItemList,menuHeader1LinearLayout.getHeight(),menuHeader2RadioGp.getHeight());
        navigationAdapter.setIndex(selectItemIndex);
        navigationAdapter.setCustomOnItemClickListener(new CustomOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (slidingMenuItemList != null) {
                    // Taps on the setting row are ignored by this listener; every other row
                    // becomes the selection, closes the menu, empties the back stack and then
                    // navigates.
                    if(slidingMenuItemList.get(position).getItemNameResId() != R.string.setting){
                        selectItemIndex = position;
                        refreshListAdapter();
                        closeNavigationDrawer();
                        // Clearing before goFragment makes the chosen screen the first entry of a
                        // fresh back stack.
                        clearAllPopBackStack();
                        goFragment(slidingMenuItemList.get(position).getItemNameResId());
                    }
                }
            }
        });
        navigationAdapter.setNavigationInterface(this);
        slidingMenuListView.setAdapter(navigationAdapter);
        slidingMenuListView.setDivider(null);
    }

    /**
     * Linear search of itemNameResIdArray for the given string id; on a match the row is
     * highlighted and its screen opened. An id absent from the array changes nothing. The array
     * must already exist, which getLocalMenuItemList ensures.
     */
    public void goMenuFragment(int stringResId) {
        // For example R.string.dining_directory matches index 1, so selectItemIndex becomes 1 and
        // goFragment opens the dining directory.
        for (int i = 0; i < itemNameResIdArray.length; i++) {
            if(stringResId == itemNameResIdArray[i]){
                selectItemIndex = i;
                refreshListAdapter();
                goFragment(slidingMenuItemList.get(i).getItemNameResId());
            }
        }
    }

    /**
     * Same search as goMenuFragment but only moves the highlight, for screens opened by other
     * routes.
     */
    public void updateSlidingMenuIcon(int stringResId) {
        for (int i = 0; i < itemNameResIdArray.length; i++) {
            if(stringResId == itemNameResIdArray[i]){
                selectItemIndex = i;
                refreshListAdapter();
            }
        }
    }

    /**
     * No-op until setSlidingList has created the adapter.
     */
    public void refreshListAdapter() {
        if (navigationAdapter != null) {
            navigationAdapter.setIndex(selectItemIndex);
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the sliding menu: opened by swipes from the screen edge only, leaving a
     * dimension-defined offset of content visible, fading content by 0.35, and attached to the
     * whole window so it also slides the action bar.
     */
    private void setSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(slidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, slidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.menu);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            /** Called when SlidingMenu has been opened */
            public void onOpened() {
                try {
                    DebugLogger.d("OnOpenedListener", "onOpened");
                    // Have activity to hide keyboard
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Each opening of the menu is recorded as an analytics screen view; failures
                    // here are logged and do not block the menu.
                    GAManager.sendScreenView(getApplication(), "Menu");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The promo button is inside the menu layout, so it is found through slidingMenu.getMenu()
        // rather than the activity view tree.
        slidingPopupBtn = (RelativeLayout) slidingMenu.getMenu().findViewById(R.id.sliding_menu_popup_btn);
        slidingPopupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, so a link refreshed by getSettingApi is used without
                // rebuilding the menu; an empty link makes the tap do nothing.
                String targetLink = TheLinkApiConfig.globalVersionSettings.getSpecialPromoLink();
                if (!TextUtils.isEmpty(targetLink)) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("WEB_LINK_PATH", targetLink);
                    bundle.putBoolean("LOAD_URL_EXTERNAL", false);
                    bundle.putBoolean("FROM_FAB", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        slidingPopupBtnImageView = (ImageView) slidingMenu.getMenu().findViewById(R.id.sliding_menu_popup_btn_image);
        setSlidingPopupBtn();
    }

    /**
     * Shows the promo image when the settings provide one, otherwise hides both the button and its
     * image. getSettingApi calls it again after new settings load.
     */
    private void setSlidingPopupBtn(){
        if(slidingPopupBtn != null && slidingPopupBtnImageView != null){
            if (!TextUtils.isEmpty(TheLinkApiConfig.globalVersionSettings.getSpecialPromoMenuImage())){
                String fabImageUrl = ImageUtils.getImageLink(TheLinkApiConfig.globalVersionSettings.getSpecialPromoMenuImage());
                ImageLoader.getInstance().displayImage(fabImageUrl, slidingPopupBtnImageView);

            }else{
                slidingPopupBtn.setVisibility(View.GONE);
                slidingPopupBtnImageView.setVisibility(View.GONE);
            }
        }
    }

    private void setNavigationDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.header_menu, R.string.drawer_open,
                R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                isShowingMenu = false;
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isShowingMenu = true;
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        slidingMenuItemList = getLocalMenuItemList();

        navigationAdapter = new NavigationAdapter(this, slidingMenuItemList,0,0);
        navigationAdapter.setIndex(selectItemIndex);

        navigationAdapter.setCustomOnItemClickListener(new CustomOnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (slidingMenuItemList != null) {
                    if(slidingMenuItemList.get(position).getItemNameResId() != R.string.setting){

                        selectItemIndex = position;
                        navigationAdapter.setIndex(selectItemIndex);
                        navigationAdapter.notifyDataSetChanged();
                        closeNavigationDrawer();
                    }
                }
            }

        });
        navigationAdapter.setNavigationInterface(this);
        mDrawerList.setAdapter(navigationAdapter);
        mDrawerList.getLayoutParams().width = GeneralUtils.getScreenWidth(this) / 8 * 7;
    }

    /**
     * Builds the seven menu rows from two parallel arrays, pairing name i with icon i, so both
     * arrays must keep the same length and order. It also replaces itemNameResIdArray, which the
     * index searches in goMenuFragment and updateSlidingMenuIcon rely on.
     */
    public ArrayList<SlidingMenuItem> getLocalMenuItemList() {
        itemNameResIdArray = new int[]{ R.string.parking_perk,
                                        R.string.dining_directory,
                                        R.string.dining_varieties,
                                        R.string.mail_directory,
                                        R.string.shopping_directory,
                                        R.string.event_and_promotion,
                                        R.string.setting
                            };
        // Each icon belongs to the name at the same position; inserting a row in one array without
        // the other shifts every later icon.
        int[] itemIconResIdArray = new int[]{ R.drawable.menu_icon_parking_guide,
                                              R.drawable.menu_icon_food_guide,
                                              R.drawable.sidemenu_icon_food,
                                              R.drawable.sidemenu_icon_shopping,
                                              R.drawable.menu_icon_shopping_guide,
                                              R.drawable.sidemenu_icon_promotion,
                                              R.drawable.sidemenu_icon_member
                            };

        ArrayList<SlidingMenuItem> slidingMenuItemList = new ArrayList<SlidingMenuItem>();
        for (int i = 0; i < itemNameResIdArray.length; i++) {
            SlidingMenuItem slidingMenuItem = new SlidingMenuItem();
            slidingMenuItem.setItemNameResId(itemNameResIdArray[i]);
            slidingMenuItem.setItemIconResId(itemIconResIdArray[i]);
            slidingMenuItemList.add(slidingMenuItem);
        }
        return slidingMenuItemList;
    }

    /**
     * Gathers action bar and menu views and wires the header buttons. Layout listeners wait for
     * the first measured header heights before the menu list is built.
     */
    private void findView() {
        slidingMenuListView = (ListView) slidingMenu.findViewById(R.id.sliding_list_view);

        // Inflated without a parent so it can be handed to the action bar as its custom view.
        actionBarCustomView = mLayoutInflater.inflate(R.layout.actionbar_main, null);
        actionBarLogo = actionBarCustomView.findViewById(R.id.actionBarLogo);
        actionBarTitleTv = (TextView) actionBarCustomView.findViewById(R.id.actionBarTextView);


        // Holds all four action buttons; onPrepareOptionsMenu attaches this whole view to the
        // single menu item.
        mMenuItem = mLayoutInflater.inflate(R.layout.actionbar_action, null);

        actionEventButton = mMenuItem.findViewById(R.id.menu_item_event);
        actionScanButton = mMenuItem.findViewById(R.id.menu_item_scan);
        actionSearchButton = mMenuItem.findViewById(R.id.menu_item_search);
        ImageView actionSearchIv = (ImageView) actionSearchButton.findViewById(R.id.menu_item_search_image);
        // The search icon is tinted at load time because it is the only button image tinted this
        // way.
        actionSearchIv.setColorFilter(getResources().getColor(R.color.menu_item_clicked_color), PorterDuff.Mode.SRC_ATOP);
        actionInfoButton = mMenuItem.findViewById(R.id.menu_item_info);

        menuHeader2EqueueingRadioBtn = (RadioButton) findViewById(R.id.menu_header2_equeueing_radio_btn);
        menuHeader2EcouponRadioBtn = (RadioButton) findViewById(R.id.menu_header2_ecoupon_radio_btn);
        menuHeader2CarParkRadioBtn = (RadioButton) findViewById(R.id.menu_header2_car_park_radio_btn);
        menuHeader2EqueueingRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header targets are not list rows, so the list highlight is cleared with -1
                // before the toggle closes the open menu.
                selectItemIndex = -1;
                refreshListAdapter();
                slidingMenu.toggle();
                goFragment(R.string.e_queuing);
            }
        });
        menuHeader2EcouponRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemIndex = -1;
                refreshListAdapter();
                slidingMenu.toggle();
                goFragment(R.string.e_coupons);
            }
        });
        menuHeader2CarParkRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemIndex = -1;
                refreshListAdapter();
                slidingMenu.toggle();
                goFragment(R.string.park_my_car);
            }
        });

        menuHeader1LinearLayout = (LinearLayout) findViewById(R.id.header_1);
        menuHeader1HomeIv = (ImageView) findViewById(R.id.menu_header_1_home_btn);
        menuHeader1HomeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home target leaves the radio group check alone in goFragment, so it is
                // cleared here explicitly.
                menuHeader2RadioGp.clearCheck();
                goFragment(R.string.main_page);
                slidingMenu.toggle(); //close popup menu
            }
        });
        menuHeader1AccountIv = (ImageView) findViewById(R.id.menu_header_1_account_btn);
        menuHeader1AccountIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHeader2RadioGp.clearCheck();
                goFragment(R.string.member_login);
                slidingMenu.toggle(); //close popup menu
            }
        });
        menuHeader2RadioGp = (RadioGroup) findViewById(R.id.header_2_radio_gp);

        // Header heights are only known after layout; each listener stores its own height, and
        // whichever one finds both heights non-zero builds the list.
        ViewTreeObserver vto = menuHeader1LinearLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                menuHeader1Height =  menuHeader1LinearLayout.getHeight();

                if(menuHeader1Height != 0 && menuHeader2Height != 0){
                    setSlidingList();
                }
                // The listener removes itself after one pass; the removal method was renamed at
                // Jelly Bean, hence the version branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuHeader1LinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    menuHeader1LinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        ViewTreeObserver vto2 = menuHeader2RadioGp.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                menuHeader2Height = menuHeader2RadioGp.getHeight();

                if(menuHeader1Height != 0 && menuHeader2Height != 0){
                    setSlidingList();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuHeader2RadioGp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    menuHeader2RadioGp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Replaces the standard title with the custom logo and title view on a white bar, and uses the
     * menu icon tinted with the main colour as the home button.
     */
    private void setActionBarConfig() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);//打開Back Button

        actionBar.setHomeButtonEnabled(true);

        actionBar.setCustomView(actionBarCustomView);


        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        actionBar.setBackgroundDrawable(colorDrawable);

        // mainColor is stored here and the tint is applied to this drawable before it becomes the
        // home indicator.
        Drawable home = getResources().getDrawable(R.drawable.header_menu);
        mainColor = getResources().getColor(R.color.main_color);
        home.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(home);

    }

    /**
     * Null or empty shows the logo and hides the text; any other title hides the logo.
     */
    public void setActionBarTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            actionBarTitleTv.setVisibility(View.GONE);
            actionBarLogo.setVisibility(View.VISIBLE);
        } else {
            actionBarTitleTv.setText(title);
            actionBarTitleTv.setVisibility(View.VISIBLE);
            actionBarLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Turns swipe-open of the sliding menu on or off without affecting the home button.
     */
    public void setEnabledSwipe(boolean isEnabled) {
        slidingMenu.setSlidingEnabled(isEnabled);
    }

    public void openNavigationDrawer() {
        if (slidingMenu != null)
            slidingMenu.showMenu(); //open sliding menu
    }

    /**
     * toggle flips the menu's state, so this closes it only when it is showing; callers invoke it
     * from inside the open menu.
     */
    public void closeNavigationDrawer() {
        if (slidingMenu != null)
            slidingMenu.toggle();  //close sliding menu
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DebugLogger.i(this.getClass().getSimpleName(), "Main:onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Runs each time the menu is invalidated: it rebinds the four button listeners, rebuilds the
     * actionView list used for show and hide, and attaches the shared button view to the menu
     * item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DebugLogger.i(this.getClass().getSimpleName(), "Main:onPrepareOptionsMenu");


        MenuItem menuItem = menu.findItem(R.id.menu_action);


        actionScanButton.setOnClickListener(scanOnClick);
        actionSearchButton.setOnClickListener(searchOnClick);
        actionInfoButton.setOnClickListener(infoOnClick);
        actionEventButton.setOnClickListener(eventOnClick);
        actionView = new ArrayList<View>();
        actionView.add(actionScanButton);
        actionView.add(actionSearchButton);
        actionView.add(actionInfoButton);
        actionView.add(actionEventButton);

        DebugLogger.i(this.getClass().getSimpleName(), "menuItem:" + menuItem);

        // The inflated button row replaces the menu item's own view, so taps reach the listeners
        // set above.
        MenuItemCompat.setActionView(menuItem, mMenuItem);


        if (launchFromNotification) {
            setActionBar(EqueuingListFragment.class.getName());

        }

        // Without a notification launch, every preparation of the options menu routes to the main
        // page; after one, the e-queue screen stays and the stored ticket number is cleared.
        if (!launchFromNotification) {
            goFragment(R.string.main_page);
        } else {
            notiTicketNum = "";
        }
        return true;
    }

    private View.OnClickListener scanOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DebugLogger.i(this.getClass().getSimpleName(), "main:scanOnClick");
            openQRScanActivity();
        }
    };

    /**
     * Only the event and promotion screen reacts, by asking the fragment to open its web page.
     */
    private View.OnClickListener eventOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DebugLogger.i(this.getClass().getSimpleName(), "main:eventOnClick");
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (currentFragment instanceof EventPromotionFragment) {
                ((EventPromotionFragment) currentFragment).goWebPage();
            }
        }
    };

    /**
     * Passes 1 for either dining screen, 2 for the shopping point screen and 0 for anything else
     * to the search activity.
     */
    private View.OnClickListener searchOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DebugLogger.i(this.getClass().getSimpleName(), "main:searchOnClick");

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (currentFragment instanceof DiningDirectoryFragment || currentFragment instanceof DiningVarietiesFragment) {
                IntentUtils.goSearchActivity(MainActivity.this, 1);
            } else if (currentFragment instanceof ShoppingPointFragment) {
                IntentUtils.goSearchActivity(MainActivity.this, 2);
            } else {
                IntentUtils.goSearchActivity(MainActivity.this, 0);
            }
        }
    };

    /**
     * The parking perk screen shows the privilege list from the version settings; the car park
     * record screen shows the parking map guide; other screens do nothing beyond logging.
     */
    private View.OnClickListener infoOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (TheLinkApiConfig.globalVersionSettings != null && currentFragment instanceof ParkingPerkFragment) {
                DialogUtils.showPrivileges(getFragmentManager(), TheLinkApiConfig.globalVersionSettings.getCarParkPrivilegeTypeList(),"testt");
            } else if (currentFragment instanceof ParkMyCarRecordFragment) {
                ParkingMapGuideDialogFragment dialog = ParkingMapGuideDialogFragment.newInstance();
                dialog.show(getFragmentManager(), ParkingMapGuideDialogFragment.class.getSimpleName());
            }
            DebugLogger.i(this.getClass().getSimpleName(), "main:infoOnClick");

        }
    };

    /**
     * Iterates actionView, so it depends on onPrepareOptionsMenu having built that list.
     */
    public void hideAllActionView() {
        for (int i = 0; i < actionView.size(); i++) {
            actionView.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the button whose view id equals resId and hides the other three; an id matching
     * none hides all of them.
     */
    public void showActionView(int resId) {
        DebugLogger.i(this.getClass().getSimpleName(), "showActionView resId:" + resId);
        for (int i = 0; i < actionView.size(); i++) {
            if (actionView.get(i).getId() == resId) {
                actionView.get(i).setVisibility(View.VISIBLE);
            } else {
                actionView.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The home button toggles the sliding menu; other items go to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isCatch = true;
        switch (item.getItemId()) {
            case android.R.id.home:                      // Home Button click
                if (slidingMenu.isMenuShowing()) {
                    closeNavigationDrawer();

                } else {
                    openNavigationDrawer();
                }
                break;

            default:
                isCatch = super.onOptionsItemSelected(item); //將所選到的menu回傳父類別
                break;
        }

        return isCatch;
    }

    public void goShoppingMallListActivity() {

        Intent intent = new Intent(MainActivity.this, ShoppingMallListActivity.class);
        startActivity(intent);

    }

    @Override
    public void aboutOnClick() {
        DebugLogger.i(this.getClass().getSimpleName(), "main:aboutOnClick");
        goFragment(R.string.about_the_lint);
        closeNavigationDrawer();
    }

    @Override
    public void termOnClick() {
        DebugLogger.i(this.getClass().getSimpleName(), "main:termOnClick");
        goFragment(R.string.term);
        closeNavigationDrawer();
    }

    @Override
    public void settingOnClick() {
        DebugLogger.i(this.getClass().getSimpleName(), "main:settingOnClick");
        goFragment(R.string.setting);
        closeNavigationDrawer();
    }

    /**
     * After a language change the menu rows are redrawn, settings are fetched again in the new
     * locale, the setting screen is reopened, the push id is registered again and the header radio
     * labels are reloaded from resources.
     */
    public void languageBtnOnClick() {
        refreshListAdapter();
        getSettingApi();
        goFragment(R.string.setting);
        GCMManager.registerGCMId(getApplicationContext());
        menuHeader2EqueueingRadioBtn.setText(getString(R.string.e_queuing));
        menuHeader2EcouponRadioBtn.setText(getString(R.string.e_coupons));
        menuHeader2CarParkRadioBtn.setText(getString(R.string.car_park));
    }

    /**
     * Reloads the version settings; only on success is the promo button refreshed, posted to the
     * main-thread handler because it touches views.
     */
    public void getSettingApi() {
        SplashActivity.getSetting(this, new ResponseListener() {
            @Override
            public void responseDone(boolean isSucess) {
                if (isSucess) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setSlidingPopupBtn();

                        }
                    });
                }
            }
        });
    }

    /**
     * popBackStack is queued rather than run at once, so the entry count stays the same during the
     * loop and one pop is queued per entry; for example 3 entries queue 3 pops and empty the
     * stack.
     */
    private void clearAllPopBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }


    /**
     * Back goes through three cases in order: close the main page search, jump from any top-level
     * screen straight to a fresh main page, or step back one entry while keeping the action bar
     * and highlight in step.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (isMainPageSearch == true) {
            if (currentFragment instanceof MainPageFragment) {
                ((MainPageFragment) currentFragment).closeSearchingLayout();
            }
            isMainPageSearch = false;
        } else {
            // Top-level screens return to the main page with the stack cleared, and the new main
            // page is added without a back stack entry, so the next back press finishes the
            // activity.
            if (checkFragmentToMainFragment(currentFragment)) {
                selectItemIndex = -1;
                refreshListAdapter();
                clearAllPopBackStack();
                Fragment frag = null;
                frag = MainPageFragment.newInstance(getString(R.string.main_page));
                setActionBar(MainPageFragment.class.getName());
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
                menuHeader2RadioGp.clearCheck();
            } else {
                // With one entry or none there is nothing to return to, so the activity finishes.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                } else {
                    int popStackCount = getSupportFragmentManager().getBackStackEntryCount();
                    // Back stack names are fragment class names from replaceFragment, so they can
                    // be compared with class names and passed to setActionBar.
                    FragmentManager.BackStackEntry mlastEntry = getSupportFragmentManager().getBackStackEntryAt(popStackCount - 1);
                    if (mlastEntry != null && mlastEntry.getName() != null) {
                        if (mlastEntry.getName().equals(MainPageFragment.class.getName())) {
                            finish();
                        } else {
                            // There are at least two entries here, so the entry under the top one
                            // exists; its name sets the action bar for the screen about to
                            // reappear.
                            FragmentManager.BackStackEntry nextEntry = getSupportFragmentManager().getBackStackEntryAt(popStackCount - 2);
                            setActionBar(nextEntry.getName());
                            // For example with entries main page then a detail screen, the detail
                            // is on top, the next entry is the main page, so the highlight is
                            // cleared before the pop.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 1 && (nextEntry).getName().equals(MainPageFragment.class.getName())) {
                                selectItemIndex = -1;
                                refreshListAdapter();//清除選單選擇, 回到首頁不選中
                            }
                            // The actual pop is left to the superclass after the action bar and
                            // highlight are updated.
                            super.onBackPressed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for the screens that back should turn into a direct return to the main page;
     * any other fragment, including null, gives false.
     */
    private boolean checkFragmentToMainFragment(Fragment currentFragment) {
        boolean isGoMainFragment = false;
        if (currentFragment instanceof SettingFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof DiningDirectoryFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof DiningVarietiesFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof EcouponFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof EventPromotionFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof MemberLoginFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof MemberDetailsFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof ParkMyCarHomeFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof ParkingPerkFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof SettingFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof ShoppingDirectoryFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof ShoppingPointFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof TnCFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof AboutDetailFragment) {
            isGoMainFragment = true;
        } else if (currentFragment instanceof EqueuingListFragment) {
            isGoMainFragment = true;
        }
        return isGoMainFragment;
    }

    private void openQRScanActivity() {
        Intent intent = new Intent(MainActivity.this, QRScanActivity.class);
        startActivity(intent);
    }

    /**
     * Pops the top entry of the back stack.
     */
    private void clearTopStackEntry() {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack();

    }


    private void clearPopStackEntry() {
        FragmentManager manager = getSupportFragmentManager();
        int popStackCount = manager.getBackStackEntryCount();
        for (int i = 1; i < popStackCount; i++) {
            manager.popBackStack();
        }
    }

    /**
     * replace fragment and dedupe back stack
     */
    public void replaceFragment(Fragment fragment) {

        FragmentManager manager = getSupportFragmentManager();

        String backStateName = fragment.getClass().getName();

        // With flag 0 this pops every entry above the most recent one named after this class,
        // leaving that entry. With entries main page, dining, detail, replacing with a dining
        // fragment pops the detail and returns true, so no new entry is added and the stack
        // becomes main page, dining. If the named entry is already on top nothing is popped, the
        // call returns false and a new entry is added.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        DebugLogger.d("[Dev][MainActivity]fragmentPopped:" + fragmentPopped);

        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        if (!fragmentPopped) { //fragment not in back stack, create it.
            ft.addToBackStack(backStateName);
        }
        ft.commit();
    }

    /**
     * Requests the promotion popup once and shows it as an ad dialog when the reply has a data
     * object and a normal status; malformed replies and network errors show nothing.
     */
    public void getPopUpScreenApi() {
        // One queue is kept per activity so onDestroy can stop it.
        if (popUpRequestQueue == null) {
            popUpRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = popUpRequestQueue;
        String API = TheLinkApiConfig.API_DOMAIN + "/api/promotion/popup";
        DebugLogger.i(this.getClass().getSimpleName(), "Api=:" + API);

        StringRequest request = new StringRequest((TheLinkApiConfig.REQUEST_METHOD), API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Analytics data is taken from the reply before the checks, and
                        // jsonResponse may still be null here when parsing failed.
                        final GaDataCollection mGaDataCollection = GAManager.getGADataCollection(jsonResponse);

                        // optString returns an empty string for missing keys, so imagePath, link
                        // and promotionFilename are never null below.
                        if (jsonResponse != null && jsonResponse.optJSONObject("data") != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            final String imagePath = dataJO.optString("image");
                            final String link = dataJO.optString("link");
                            final String promotionFilename = dataJO.optString("promotionFilename");
                            String status = jsonResponse.optString("status");
                            DebugLogger.i(this.getClass().getSimpleName(), "imagePath:" + imagePath);

                            if (status != null && status.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) { //0000 means response is success
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MainActivity.this != null) {
                                            DialogUtils.showAd(MainActivity.this.getFragmentManager(), imagePath, false, new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // A link starting with "http" opens in the web
                                                    // activity; otherwise a non-empty promotion filename
                                                    // opens the promotion detail; with neither, the tap
                                                    // only logs.
                                                    if(link.startsWith("http")){
                                                        IntentUtils.goWebActivity(link, MainActivity.this, false);
                                                    }else if(!TextUtils.isEmpty(promotionFilename)){
                                                        IntentUtils.goPromotionDetail(MainActivity.this, "", promotionFilename);
                                                    }
                                                    DebugLogger.i(this.getClass().getSimpleName(),"main:adOnClick");
                                                }
                                            }, mGaDataCollection);
                                        }
                                    }
                                });
                            }
                        }

                        DebugLogger.i(this.getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                              /* If we don't need to anything when Response has error , we just an empty Listener */
            }
        }) {
            // The shared base parameters are sent as the request's form parameters.
            @Override
            protected Map<String, String> getParams() {
                return TheLinkApiConfig.getBaseParams(MainActivity.this);
            }

        };

        requestQueue.add(request);
    }

    /**
     * Only redraws existing rows; the adapter does not exist until setSlidingList runs.
     */
    @Override
    public void updateLoginStatus() {
        if (navigationAdapter != null) {
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the dining directory filtered to one shopping centre; the flag tells the fragment the
     * mall id was supplied by the caller. No menu row is highlighted by this route.
     */
    public void goDiningDirectory(int shopCentreID) {
        DiningDirectoryFragment fragment = (DiningDirectoryFragment) DiningDirectoryFragment.newInstance(getString(R.string.dining_directory));
        fragment.setMallId(shopCentreID);
        fragment.setIsPutExtraValue(true);
        goFragment(fragment, DiningDirectoryFragment.class.getSimpleName());
    }

    /**
     * Shows a prebuilt fragment, then sets the action bar from its class; the title argument is
     * not used.
     */
    @Override
    public void goFragment(Fragment fragment, String title) {
        replaceFragment(fragment);
        setActionBar(fragment.getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is not saved
    }


    /**
     * Geofence part
     */

    protected synchronized void buildGoogleApiClient() {
        // The client connects asynchronously; mGoogleConnectionCallbacks.onConnected starts
        // location updates once the connection succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mGoogleConnectionCallbacks)
                .addOnConnectionFailedListener(mGoogleOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }
    /**
     * Asks for updates about every 10000 ms, accepts them as often as every 5000 ms, and requests
     * high accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority((LocationRequest.PRIORITY_HIGH_ACCURACY));
    }


    /**
     * Passing a null looper makes the fused API deliver callbacks on the calling thread's looper;
     * the client must be connected, which callers check first.
     */
    @Override
    public void startLocationUpdates() {
        DebugLogger.d(GoogleApiClient.class.getSimpleName(), "loglocation startLocationUpdates:");

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                mLocationRequest,
                mLocationCallback,
                null
        );

    }

    /**
     * True when either the GPS or the network provider is enabled in system settings, independent
     * of whether a fix exists. The location manager is fetched once and reused.
     */
    @Override
    public boolean isLocationAvailable() {
        DebugLogger.d(GoogleApiClient.class.getSimpleName(), "loglocation isLocationAvailable:");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        }
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reads the fused provider's last known fix and, as a side effect, checks the Bluetooth
     * reminder. If the read throws, the earlier stored fix is returned unchanged, and null means
     * no fix is known.
     */
    @Override
    public Location getLastLocation() {
        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            checkPopUpBlueToothAlert();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mLastLocation != null) {
            DebugLogger.d(GoogleApiClient.class.getSimpleName(), "getLastLocation: " + mLastLocation.toString());
        }
        DebugLogger.d(GoogleApiClient.class.getSimpleName(), "loglocation getLastLocation:");

        return mLastLocation;
    }

    /**
     * Acts only on devices that support Bluetooth LE with Bluetooth off or no adapter, and only
     * with a known fix and loaded settings.
     */
    private void checkPopUpBlueToothAlert() {
        if(BeaconUtils.isBLESupported(this)) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    return;
                }
            }

            if(mLastLocation != null) {
                DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert long: " + mLastLocation.getLongitude());
                DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert lat: " + mLastLocation.getLatitude());

                if(TheLinkApiConfig.globalVersionSettings != null) {
                    ArrayList<GeofencingPushNotification> geofencingLaunchAppNotificationList = TheLinkApiConfig.globalVersionSettings.getGeofencingLaunchAppNotificationList();
                    DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert geofencingLaunchAppNotificationList size:" + geofencingLaunchAppNotificationList.size());
                    // Notifications are checked in list order, and only the first one within range
                    // shows a dialog.
                    for (int i = 0; i < geofencingLaunchAppNotificationList.size(); i++) {
                        if (checkDistanceIsShowDialog(geofencingLaunchAppNotificationList.get(i))) {
                            showAlertBlueToothDialog(geofencingLaunchAppNotificationList.get(i));
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows the Bluetooth reminder when it has never been shown, when over 24 hours have passed,
     * or when the day of month differs from the last showing; then it reports the fix to the
     * server and stores the current time.
     */
    private void showAlertBlueToothDialog(final GeofencingPushNotification geofencingPushNotification){
        Date date = new Date();
        long day = 86400000;
        long currentTime = date.getTime();


        SharedPreferences sharedPreferences = getSharedPreferences("blueTooth", Context.MODE_PRIVATE);
        // -1 marks that the reminder has never been shown, which the final check treats as a
        // reason to show it.
        long saveTime = sharedPreferences.getLong("AlertBlueToothDate",-1);
        long calTime = currentTime - saveTime;

        DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert currentTime:" + currentTime);
        DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert saveTime:" + saveTime);
        DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert calTime:" + calTime);

        // Only the day-of-month field is compared; a time saved at 23:00 on the 5th and checked at
        // 01:00 on the 6th is 2 hours apart, yet 6 differs from 5, so the dialog shows.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        int currentDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(saveTime);
        int saveDay = calendar.get(Calendar.DATE);

        DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert show currentDay:" + currentDay);
        DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert show saveDay:" + saveDay);


        boolean isShowDialog = false;
        // 86400000 ms is 24 hours; a gap longer than that shows the dialog even when the
        // day-of-month numbers are equal, such as the same date one month later.
        if(calTime > day){
            isShowDialog = true;
        }else if(currentDay != saveDay){
            isShowDialog = true;
        }
        if(saveTime == -1 || isShowDialog){

            AlertDialogFragment
                    .showTwoBtnDialog(geofencingPushNotification.getMessage(),
                            getString(R.string.understand),
                            null,
                            getString(R.string.setting),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivity(enableBtIntent);
                                }
                            }).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());


            // The report reuses the fix that triggered the dialog, so the server gets the position
            // along with the notification id.
            if(mLastLocation != null) {
                sendLogData(mLastLocation.getLatitude(), mLastLocation.getLongitude(), geofencingPushNotification.getId(), this);
            }


            // The stored time is refreshed only when the dialog is shown, so the once-a-day limit
            // counts from the last showing.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("AlertBlueToothDate", new Date().getTime()).commit();
        }
    }

    /**
     * True when the current fix is strictly closer to the notification's point than its configured
     * distance, compared as metres. For example a limit of 500 with a distance of 320 gives true,
     * and exactly 500 gives false.
     */
    private boolean checkDistanceIsShowDialog(GeofencingPushNotification geofencingLaunchAppNotification){
        boolean isShowDialog = false;

        double minDistance = geofencingLaunchAppNotification.getDistance();
        float[] result = new float[1];
        double currentLatitude = mLastLocation.getLatitude();
        double currentLongitude = mLastLocation.getLongitude();
        double targetLatitude = geofencingLaunchAppNotification.getLatitude();
        double targetLongitude = geofencingLaunchAppNotification.getLongitude();
        // distanceBetween writes the distance in metres into result[0]; with a one-element array
        // that is also the last element read below.
        Location.distanceBetween(currentLatitude, currentLongitude, targetLatitude, targetLongitude, result);
        if (result.length > 0) {
            double currentDistance = result[result.length - 1];

            if(currentDistance < minDistance){
                isShowDialog = true;
                DebugLogger.i(GoogleApiClient.class.getSimpleName(), "checkPopUpBlueToothAlert show dialog:");
            }else {
                isShowDialog = false;
            }

        }

        return isShowDialog;
    }


    /**
     * Location updates start only after a successful connection; suspension and failure are just
     * logged.
     */
    private GoogleApiClient.ConnectionCallbacks mGoogleConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            DebugLogger.d(GoogleApiClient.class.getSimpleName(), "onConnected");
            startLocationUpdates();
        }

        @Override
        public void onConnectionSuspended(int i) {
            DebugLogger.d(GoogleApiClient.class.getSimpleName(), "onConnectionSuspended");

        }
    };
    private GoogleApiClient.OnConnectionFailedListener mGoogleOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            DebugLogger.d(GoogleApiClient.class.getSimpleName(), "onConnectionFailed");

        }
    };
    /**
     * Fixes delivered by updates are not stored here; getLastLocation reads the fused provider's
     * latest fix instead.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // The availability flag follows the fused provider's reports.
            isLocationAvailable = locationAvailability.isLocationAvailable();
        }
    };

    /**
     * Sends the geofence hit to the server on the shared Volley queue; the reply is only parsed
     * and logged, so failures do not affect the UI.
     */
    public void sendLogData(final double latitude, final double longitude, final int id, final Context context){
        RequestQueue requestQueue = VolleyUtil.getQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/user/geoOrBeaconCallback";
        DebugLogger.i(this.getClass().getSimpleName(), "Api=:" + API);


        StringRequest request = new StringRequest((TheLinkApiConfig.REQUEST_METHOD), API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponse != null) {
                            JSONObject jsonObjectData =jsonResponse.optJSONObject("data");
                        }
                        DebugLogger.i(this.getClass().getSimpleName(),"sendBeaconData:onResponse response"+response);
                        DebugLogger.i(this.getClass().getSimpleName(),"sendBeaconData:onResponse");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLogger.i(this.getClass().getSimpleName(),"sendBeaconData:onErrorResponse");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Adds the notification id and coordinates to the base parameters, and the access
                // token only when LoginUtils returns one, so logged-out users are reported without
                // it.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(context);
                params.put("geofencingPushNotificationId", "" + id);
                params.put("latitude", "" + latitude);
                params.put("longitude", "" + longitude);
                String accessToken = LoginUtils.getAccessToken(context);

                if (accessToken != null){
                    params.put("accessToken", accessToken);
                }

                return params;
            }

        };

        requestQueue.add(request);
    }

    /**
     * Offers a cancel button and a setting button that opens the system location source settings.
     */
    @Override
    public void requestLocationEnable() {
        DebugLogger.d(GoogleApiClient.class.getSimpleName(), "loglocation requestLocationEnable:");
        String msg = getResources().getString(R.string.alert_gps);
        String leftBtnStr = getResources().getString(R.string.cancel);
        String rightBtnStr = getResources().getString(R.string.setting);

        AlertDialogFragment
                .showTwoBtnDialog(msg, leftBtnStr, null, rightBtnStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
    }

    /**
     * Shown when providers are enabled but no last fix is known.
     */
    @Override
    public void onNoPositionFound() {
        String msg2 = getResources().getString(R.string.main_map_no_signal);
        String btnStr = getResources().getString(R.string.ok);
        AlertDialogFragment.showOneBtnDialog(msg2, btnStr,null).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
    }

    @Override
    public void doSomethingRequireLocation(LocationAvailableEvent todoEvent) {
        // The order is to check that a provider is on, start updates once the client is connected,
        // then read the last location.
        // The read may still return null just after updates start, and that case is reported
        // through onNoPositionFound.
        if (isLocationAvailable() == false) {

            requestLocationEnable();

        } else {
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            }
            // This local shadows the field, but getLastLocation also stores the same fix in the
            // field.
            Location mLastLocation = getLastLocation();
            if (mLastLocation == null) {
                onNoPositionFound();
            } else {
                // The caller's action runs only with a non-null fix.
                todoEvent.doIfLocationAvailable(mLastLocation);
            }
        }
    }
}
