/*
 * Base class for the app's fragments. It sends the user to the splash screen when the global
 * version settings are not loaded, and it owns a lazily made Volley queue that is stopped in
 * onDestroy. It keeps a layout inflater taken in onAttach and offers helpers to show or hide a
 * no-network overlay, build a row of equal-width tabs, and open coupon redeem and coupon list
 * dialogs. mLayoutInflater is set in onAttach, so setDataToTab works only once the fragment is
 * attached.
 */
package hk.com.cyroren.link.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponListPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponRedeemDialogFragment;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment{
    
    protected String fragmentTitle;
    protected String fragmentId;

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();

	public LayoutInflater mLayoutInflater;

    protected ShopCouponPopUpDialogFragment shopCouponDialogFragment = null;

    private RequestQueue requestQueue;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the global version settings are null, the user is sent to the splash screen;
		// onCreate still carries on after that call.
		if ( TheLinkApiConfig.globalVersionSettings == null ) {
			IntentUtils.goSplashScreen(getActivity());
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping and clearing the queue lets a later getRequestQueue call build a fresh queue
		// instead of reusing a stopped one.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}

	/**
	 * The fragment's one Volley queue, made on first use and stopped when the fragment is
	 * destroyed, so its dispatcher threads do not outlive it.
	 */
	protected RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Uses the application context so the queue does not hold the activity; getActivity()
			// must be non-null, so the fragment has to be attached.
			requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		return requestQueue;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		// Fetched here so the inflater exists before setDataToTab or subclasses use it.
		mLayoutInflater = (LayoutInflater) this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Does nothing if the view has no no_network_layout child.
     */
    public static void hideNoNetworkLayout(View inView) {
    	View noNetworkLayout = inView.findViewById(R.id.no_network_layout);
    	
    	if ( noNetworkLayout != null ) {
    		noNetworkLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * A null inView or a missing overlay makes this a no-op.
     */
    public static void showNoNetworkLayout( View inView, final View.OnClickListener onClickListener) {
    	
    	if ( inView != null ) {
    		final View noNetworkLayout = inView.findViewById(R.id.no_network_layout);
    		final View againButton = inView.findViewById(R.id.again_view);
	    	
	    	if ( noNetworkLayout != null ) {
	    		noNetworkLayout.setVisibility(View.VISIBLE);
	    		
	    		if ( onClickListener != null ) {
	    			// Expects again_view to exist whenever no_network_layout does; on a tap the
	    			// retry callback runs first, and then the overlay is made INVISIBLE rather
	    			// than GONE.
	    			againButton.setOnClickListener(new View.OnClickListener() {
						
	    				@Override
	    				public void onClick(View v) {
	    					onClickListener.onClick(v);
	    					noNetworkLayout.setVisibility(View.INVISIBLE);
	    				}
	    			});
	    		}
	    		
	    		// Returning true consumes every touch, so the content under the overlay cannot be
	    		// tapped while it shows.
	    		noNetworkLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
	    	}
    	}
    }

	public void setDataToTab(LinearLayout inLl, ArrayList<Integer> tabText,
							 int selectIndex, int theRemnantWidth, final CustomOnItemClickListener customOnItemClickListener) {

		// Builds tabs only into an empty layout, so repeated calls leave the existing tabs and
		// their selection unchanged.
		if (inLl.getChildCount() == 0) {

			final ArrayList<View> tabViewList = new ArrayList<View>();
			final int unSelectColor = getResources().getColor(R.color.main_fragment_text);
			final int selectedColor = getResources().getColor(R.color.menu_item_clicked_color);
			// Width per tab is the screen width minus theRemnantWidth and one dp for each of
			// size-2 gaps, split evenly; for example, a 1080px screen, remnant 0 and 3 tabs at
			// 1dp=3px gives (1080 - 0 - 3) / 3 = 359px.
			int viewWidth = (GeneralUtils.getScreenWidth(getActivity()) - theRemnantWidth - (GeneralUtils.convertDipToPixels(1) * (tabText.size() - 2))) / tabText.size();

			for (int i = 0; i < tabText.size(); i ++) {
				View tabView = mLayoutInflater.inflate(R.layout.general_tab, null);
				View tabLayout = tabView.findViewById(R.id.tab_layout);
				View tabSpace = tabView.findViewById(R.id.tab_space);
				View tabBottomLine = tabView.findViewById(R.id.tab_bottom_line);
				final TextView tabTextTv = (TextView) tabView.findViewById(R.id.tab_text);
				tabTextTv.setText(getResources().getString(tabText.get(i)));
				ImageUtils.setViewWidthAndHeight(tabLayout, viewWidth, GeneralUtils.convertDipToPixels(50));

				// The index stored as a tag tells the shared click handler which tab was pressed.
				tabLayout.setTag(i);

				inLl.addView(tabView);

				// Only the initially selected tab is styled here; the others keep the layout's
				// default colour and bottom-line state.
				if (i == selectIndex) {
					tabTextTv.setTextColor(selectedColor);
					tabBottomLine.setVisibility(View.VISIBLE);
				}

				tabViewList.add(tabLayout);

				tabLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is told first, then every tab is restyled so that only the
						// pressed one shows the selected colour and bottom line.
						final int index = (int) v.getTag();
						customOnItemClickListener.onItemClick(index);

						for (int i = 0; i < tabViewList.size(); i++) {
							TextView tabTextTv = (TextView) tabViewList.get(i).findViewById(R.id.tab_text);
							View tabBottomLine = (View) tabViewList.get(i).findViewById(R.id.tab_bottom_line);
							if (index == i) {
								tabTextTv.setTextColor(selectedColor);
								tabBottomLine.setVisibility(View.VISIBLE);
							} else {
								tabTextTv.setTextColor(unSelectColor);
								tabBottomLine.setVisibility(View.GONE);
							}
						}
					}
				});

			}
		}
	}

	//show coupon pop up
	public void showCouponPopUp( final ShopPromotion shopPromotion ){}

	/**
	 * Opens the redeem dialog for one promotion with this fragment as its parent; getActivity() is
	 * used, so the fragment must be attached.
	 */
	public void callRedeemPopUp( ShopPromotion shopPromotion ){
		ShopCouponRedeemDialogFragment redeemDialogFragment = ShopCouponRedeemDialogFragment
				.newInstance();
		redeemDialogFragment.setShopPromotion( shopPromotion );
		redeemDialogFragment.setParentFragment( this );
		redeemDialogFragment.show( getActivity().getSupportFragmentManager(), ShopCouponRedeemDialogFragment.class.getSimpleName());
	}

	/**
	 * Follows the same pattern for a list of promotions and shows the dialog under the class's
	 * simple name as its tag.
	 */
	public void callCouponListPopUp( List<ShopPromotion> promotionList ){
		ShopCouponListPopUpDialogFragment couponListPopUpDialogFragment = ShopCouponListPopUpDialogFragment
				.newInstance();
		couponListPopUpDialogFragment.setPromotionList(promotionList);
		couponListPopUpDialogFragment.setParentFragment(this);

		couponListPopUpDialogFragment.show(getActivity().getSupportFragmentManager(), ShopCouponListPopUpDialogFragment.class.getSimpleName());
	}
}
