/*
 * Base activity for the app's screens, giving them a custom action bar, a notification dialog and
 * badge handling. onCreate sends the user to the splash screen when global settings are missing,
 * then registers a local receiver for "client_notifications_broadcast". While the screen is
 * resumed, that receiver shows a queue dialog that can open MainActivity. setActionBarConfig
 * builds the bar with a logo or title plus a right-hand action view; subclasses then tune it
 * through setActionBarTitle and the setLeft/RightTop methods. onResume reopens MainActivity when a
 * stored launcher badge count is nonzero, then zeroes it; the activityVisible flag, set in
 * onResume and onPause, gates the dialog.
 */
package hk.com.cyroren.link.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.BadgeUtils;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.IntentUtils;

public class BaseActivity extends ActionBarActivity{
    private Drawable homeUpDrawable;
    /**
     * When false, the back arrow is drawn transparent and home taps are swallowed without
     * finishing. Subclasses must set it before calling setActionBarConfig.
     */
    public boolean isLeftAndRightIcon = true;
    public TextView actionBarTitleTv;
    public LayoutInflater mLayoutInflater;
    private View mMenuItem;
    private View actionBarLogo;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There is no return after going to the splash screen, so the receiver is still registered
        // and the subclass onCreate still runs.
        if(TheLinkApiConfig.globalVersionSettings == null){
            IntentUtils.goSplashScreen(this);
        }

		/*
		 * Register receiver
		 */
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are ignored while this activity is paused, so only the screen in
                // front shows the dialog.
                if(activityVisible){

                    Bundle bundle = intent.getExtras();

                    // Declared final so the right-button listener can read it later, when the user
                    // taps.
                    final String action = bundle.getString("action");
                    String message = bundle.getString("message");

                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    alertDialogFragment.setContent(message);
                    alertDialogFragment.setLeftButton(getString(R.string.e_queuing_cancel));
                    alertDialogFragment.setRightButton(getString(R.string.e_queuing_open_ticket));
                    alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialogFragment.setRightButtonOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // goto mainActivity and set fragment and pass data to mainactivity
                            Intent intent = new Intent(BaseActivity.this, MainActivity.class);

                            // "queueEntered" sets TICKET_PROMPT_OFFER_KEY to true and any other
                            // action sets it to false. The whole received bundle, including action
                            // and message, is forwarded to MainActivity.
                            if(action.equals("queueEntered")){
                                bundle.putBoolean("TICKET_PROMPT_OFFER_KEY", true);
                            } else {
                                bundle.putBoolean("TICKET_PROMPT_OFFER_KEY", false);
                            }
                            intent.putExtras(bundle); // put bundle into intent
                            startActivity(intent);
                        }
                    });

                    // The dialog is built for every broadcast but shown only for these two
                    // actions; any other action is dropped.
                    if(action.equals("queueEntered") || action.equals("queueAlert")){
                        alertDialogFragment.show(getFragmentManager(), getClass().getSimpleName());
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process. The
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("client_notifications_broadcast"));

    }

    /**
     * Hides the view with id top_line inside the given view, and does nothing if no such view
     * exists.
     */
    public void setTopLineGone(View view){
        View topLine = view.findViewById(R.id.top_line);
        if(topLine != null){
            topLine.setVisibility(View.GONE);
        }
    }

    /**
     * Each call inflates fresh bar views and replaces mMenuItem, so any right-button icon or
     * listener set before a later call is lost. A null or empty title shows the logo; otherwise
     * the title text is shown and the logo hidden.
     */
    public void setActionBarConfig(ActionBar actionBar, Context context, String title) {
        // "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
        mLayoutInflater = (LayoutInflater) this.getSystemService("layout_inflater");
        View mActionBarCustomView = mLayoutInflater.inflate( R.layout.actionbar_main, null );
        mMenuItem = mLayoutInflater.inflate(R.layout.actionbar_one_action,null);

        actionBarLogo = mActionBarCustomView.findViewById(R.id.actionBarLogo);
        actionBarTitleTv = (TextView) mActionBarCustomView.findViewById(R.id.actionBarTextView);

        if(TextUtils.isEmpty(title)){
            actionBarLogo.setVisibility(View.VISIBLE);
            actionBarTitleTv.setVisibility(View.INVISIBLE);
        } else {
            actionBarLogo.setVisibility(View.INVISIBLE);
            actionBarTitleTv.setVisibility(View.VISIBLE);
            actionBarTitleTv.setText(title);
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

		/*
		 * Set Backgroud Color
		 */
        actionBar.setCustomView(mActionBarCustomView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#F8F8F8"));
        actionBar.setBackgroundDrawable(colorDrawable);

        homeUpDrawable = getResources().getDrawable(R.drawable.general_bar_btn_back);
        // The back drawable is always applied first. The block below overrides it with a
        // transparent one when icons are disabled, while the home button itself stays enabled.
        getSupportActionBar().setHomeAsUpIndicator(homeUpDrawable);

        if(!isLeftAndRightIcon){
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            getSupportActionBar().setHomeAsUpIndicator(transparentDrawable);
        }

    }

    /**
     * Has an effect only after setActionBarConfig has created actionBarTitleTv. An empty title is
     * ignored, so the logo stays visible.
     */
    public void setActionBarTitle(String title){
        if(actionBarTitleTv != null && !TextUtils.isEmpty(title)) {
            actionBarLogo.setVisibility(View.INVISIBLE);
            actionBarTitleTv.setVisibility(View.VISIBLE);
            actionBarTitleTv.setText(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DebugLogger.i(getClass().getSimpleName(), "Main:onPrepareOptionsMenu");
        // Puts the shared right-hand view into the menu_action slot. If the menu is prepared
        // before setActionBarConfig, the action view is set to null.
        final MenuItem menuItem = menu.findItem(R.id.menu_action);
        MenuItemCompat.setActionView(menuItem, mMenuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (item.getItemId()) {
            case android.R.id.home:
                // The tap is consumed (true) even when isLeftAndRightIcon is false and nothing
                // happens.
                if(isLeftAndRightIcon){
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null drawable removes the up button entirely instead of clearing its icon.
     */
    public void setLeftTopActionRes(Drawable drawable){
        if(drawable != null) {
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }else{
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * A non-null drawable shows the image. Null hides the whole action view, not just the image,
     * and only hideRightTopButton leaves the layout in place.
     */
    public void setRightTopActionRes(Drawable drawable){
        if(mMenuItem != null) {
            if(drawable != null){
                ImageView imageView = (ImageView) mMenuItem.findViewById(R.id.menu_item_action);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable);
            } else{
                mMenuItem.setVisibility(View.GONE);
            }
        }
    }

    public void hideRightTopButton() {
        if(mMenuItem != null) {
            ImageView imageView = (ImageView) mMenuItem.findViewById(R.id.menu_item_action);
            imageView.setVisibility(View.GONE);
        }
    }

    public void setRightTopActionClick(View.OnClickListener onClickListener){
        if(mMenuItem != null){
            View mMenuLayout = mMenuItem.findViewById(R.id.menu_item_action_layout);
            // A null listener leaves any existing click listener in place.
            if(onClickListener != null){
                mMenuLayout.setOnClickListener(onClickListener);
            }
        }
    }

    public void goFragment(Fragment frag){
        if(frag != null){
            // replace() without addToBackStack, so pressing back leaves the activity rather than
            // returning to a previous fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        LocaleManager.checkDeviceIsUpdate(this);

        DebugLogger.i(getClass().getSimpleName(), "BaseActivity:onResume");
        activityVisible = true;
        // A nonzero stored badge count opens MainActivity on top of whichever screen is resuming.
        if(sharedPref.getInt("launcher_badge_pref", 0) != 0){

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // Clear badge in Preference
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("launcher_badge_pref", 0);
        editor.commit();

        BadgeUtils.clearBadge(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, broadcasts received by mMessageReceiver are ignored until onResume sets
        // the flag again.
        activityVisible = false;
    }

    private boolean activityVisible = false;

    private BroadcastReceiver mMessageReceiver;

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate so the manager no longer holds this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
