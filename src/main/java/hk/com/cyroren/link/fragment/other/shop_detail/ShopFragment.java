/*
 * Shows one shop's details: onResume posts the shop id to the shop detail endpoint, parses the
 * reply into shopDetail, sends an analytics screen view and then posts config() to the handler,
 * which fills every view from shopDetail. The views must already be found by onCreateView, and
 * setShopId must be called before the fragment resumes, because each resume fetches the detail
 * again. The e-queuing button starts a second chain: callMealList, then GetMealListListener, which
 * may ask through a dialog whether to call callCancelTicket. Either path ends by opening
 * EqueuingInputFragment with the stored mealList.
 */
package hk.com.cyroren.link.fragment.other.shop_detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.BaseActivity;
import hk.com.cyroren.link.activity.SingleLocationMapActivity;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogListener;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponAdapter;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingInputFragment;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionViewPagerTransformer;
import hk.com.cyroren.link.fragment.other.shopping_mall.ShoppingMallEventViewPagerTransformer;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.CancelUserRequestedTicket;
import hk.com.cyroren.link.pojo.GaData;
import hk.com.cyroren.link.pojo.GaDataCollection;
import hk.com.cyroren.link.pojo.MealList;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopDetail;
import hk.com.cyroren.link.pojo.ShopEx;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.GsonUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the fetched shopDetail, analytics data and queuing replies as fields, so that callbacks
 * running after a request finishes can read them when they build views, intents or the next
 * screen.
 */
public class ShopFragment extends BaseFragment {
	private View containerSv;
	private View itemShadowView;
	private ViewPager shopImgViewPager;
	private ImageView leftArrowImageView;
	private ImageView rightArrowImageView;
	private TextView shopNameTv;
	private RelativeLayout eQueuingButton;
	private TextView categoryTv;
	private TextView addressTv;
	private TextView openHourTv;
	private TextView websiteTv;
	private View websiteLayout;
	private LinearLayout floorPlanLayout;
	private ImageView floorPlanImageView;
	private View telephoneView;
	private TextView telephone1TextView;
	private TextView telephone2TextView;
	private View shopExRow01;
	private TextView label01TextView;
	private TextView field01TextView;
	private View shopExRow02;
	private TextView label02TextView;
	private TextView field02TextView;
	private View shopExRow03;
	private TextView label03TextView;
	private TextView field03TextView;
	private TextView couponHintTextView;
	private ViewPager couponViewPager;
	private TextView couponTitleTextView;
	private EcouponAdapter ecouponAdapter;

	/**
	 * An id of -1 makes getShopDetail send no shopId parameter.
	 */
	private int shopId;
	private String shopName;
	private int shopImageWidth;
	private int shopImageHeight;
	private int promotionImageWidth;
	private int promotionImageHeight;
	/**
	 * Null until the first detail reply parses. It is read later by click listeners, the map
	 * button and the queuing listeners.
	 */
	private ShopDetail shopDetail;
	/**
	 * Analytics data from the last detail reply. The map button passes it on as JSON, and it is
	 * left out of the intent while still null.
	 */
	private ArrayList<GaData> gaDataList;
	/**
	 * Meal list from the last queuing reply. CancelTicketListener reuses it, so a meal list
	 * request must finish before a cancel request does.
	 */
	private MealList mealList;
	private CancelUserRequestedTicket cancelTicket;

	private View progressLayout;
	private View noNetworkLayout;
	private View retryButton;

	/**
	 * fragmentId is the class name, so every ShopFragment instance carries the same id.
	 */
	public static BaseFragment newInstance(String fragmentTitle) {
		ShopFragment f = new ShopFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * Image sizes are derived from the screen width with integer division. For a 1080-pixel screen
	 * the promotion width is 1080 / 3 = 360, and each height is that width scaled by the constant
	 * height:width ratio, with any fraction dropped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopImageWidth = GeneralUtils.getScreenWidth(getActivity());
		shopImageHeight = (shopImageWidth * TheLinkConstant.SHOP_IMAGE_HEIGHT) / TheLinkConstant.SHOP_IMAGE_WIDTH;
		promotionImageWidth = GeneralUtils.getScreenWidth(getActivity()) / 3;
		promotionImageHeight = (promotionImageWidth * TheLinkConstant.PROMOTION_IMAGE_HEIGHT) / TheLinkConstant.PROMOTION_IMAGE_WIDTH;
	}

	/**
	 * Sets up the coupon pager before any data arrives, using an empty adapter that config()
	 * replaces later. couponViewPager is only found in onCreateView, so this setup must run after
	 * it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Padding is 20% of the screen on each side. A 1080-pixel screen gets 216 pixels of
		// padding, and with clipToPadding off the neighbouring coupons show in that space.
		int vpPadding = (int) (GeneralUtils.getScreenWidth(getActivity()) * 0.2f);
		ecouponAdapter = new EcouponAdapter(getFragmentManager(), new ArrayList<String>());
		ecouponAdapter.setIsShowZoomIcon(false);
		couponViewPager.setPadding(vpPadding, 0, vpPadding, 0);
		couponViewPager.setClipToPadding(false);
		couponViewPager.setPageMargin(0);
		// Keeps up to ten pages on each side alive, so swiping through a short coupon list does
		// not rebuild the pages.
		couponViewPager.setOffscreenPageLimit(10);
		couponViewPager.setAdapter(ecouponAdapter);
		couponViewPager.setPageTransformer(true, new ShoppingMallEventViewPagerTransformer());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Each resume installs the map action on the shared action-bar button and fetches the shop
	 * detail again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DebugLogger.i(getClass().getSimpleName(), "Shop fragment" + "onResume");
		((BaseActivity) getActivity()).setRightTopActionRes(getResources().getDrawable(R.drawable.general_bar_btn_map));
		((BaseActivity) getActivity()).setRightTopActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLogger.i(getClass().getSimpleName(), "shop map view on click");
				// Nothing happens until the detail has loaded and has a shopping centre, because
				// the centre supplies the marker coordinates and the first text line.
				if (shopDetail != null) {
					if (shopDetail.getShopShopCentre() != null) {
						Intent mIntent = new Intent(getActivity(), SingleLocationMapActivity.class);
						mIntent.putExtra("EXTRA_TEXT_TITLE", shopDetail.getName());
						mIntent.putExtra("EXTRA_MARKER_LAT", shopDetail.getShopShopCentre()
								.getLatitude());
						mIntent.putExtra("EXTRA_MARKER_LNG", shopDetail.getShopShopCentre()
								.getLongitude());
						mIntent.putExtra("EXTRA_TEXT_LINE1", shopDetail.getShopShopCentre().getName());
						mIntent.putExtra("EXTRA_IS_OPEN_FROM_SHOP", true);
						if (gaDataList != null) {
							GaDataCollection mCollection = new GaDataCollection();
							mCollection.setGaDataList(gaDataList);
							mIntent.putExtra("EXTRA_GSON_GA_DATA_COLLECTION",
									GsonUtils.getGson().toJson(mCollection));
						}
					// The second map text line is the shop number, but it is added only when the
					// location text is non-null.
					if (shopDetail.getLocation() != null) {
						mIntent.putExtra("EXTRA_TEXT_LINE2", getString(R.string.shop_no) + ": " + shopDetail.getShopNo());
					}
					startActivity(mIntent);
					}
				}
			}
		});
		// The request hides the content, so the screen shows the loaded state again only after
		// config() runs.
		getShopDetail(shopId);
	}

	/**
	 * Replaces the shared button's action with a no-op, so the map button no longer opens this
	 * shop once the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((BaseActivity) getActivity()).setRightTopActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.fragment_shop, container, false);
		findView(mainLayout);
		return mainLayout;
	}

	/**
	 * Caches every view this fragment touches. It must run before onActivityCreated, config() or
	 * the progress helpers use the fields.
	 */
	private void findView(View mainLayout) {
		containerSv = mainLayout.findViewById(R.id.container_scroll_view);
		itemShadowView = mainLayout.findViewById(R.id.item_shadow_background);
		shopImgViewPager = (ViewPager) mainLayout.findViewById(R.id.shop_img_viewpager);
		leftArrowImageView = (ImageView) mainLayout.findViewById(R.id.left_arrow_imageview);
		rightArrowImageView = (ImageView) mainLayout.findViewById(R.id.right_arrow_imageview);
		shopNameTv = (TextView) mainLayout.findViewById(R.id.item_name);
		eQueuingButton = (RelativeLayout) mainLayout.findViewById(R.id.fragment_shop_equeuing_button);
		categoryTv = (TextView) mainLayout.findViewById(R.id.category_text);
		addressTv = (TextView) mainLayout.findViewById(R.id.address_text);
		openHourTv = (TextView) mainLayout.findViewById(R.id.opening_hour_text);
		websiteTv = (TextView) mainLayout.findViewById(R.id.website);
		websiteLayout = mainLayout.findViewById(R.id.website_layout);
		floorPlanLayout = (LinearLayout) mainLayout.findViewById(R.id.floor_plan_layout);
		floorPlanImageView = (ImageView) mainLayout.findViewById(R.id.floor_plan_imageview);
		telephoneView = mainLayout.findViewById(R.id.telephone_layout);
		telephone1TextView = (TextView) mainLayout.findViewById(R.id.telephone);
		telephone2TextView = (TextView) mainLayout.findViewById(R.id.telephone2);
		shopExRow01 = mainLayout.findViewById(R.id.shop_ex_row01);
		label01TextView = (TextView) mainLayout.findViewById(R.id.label01_textview);
		field01TextView = (TextView) mainLayout.findViewById(R.id.field01_textview);
		shopExRow02 = mainLayout.findViewById(R.id.shop_ex_row02);
		label02TextView = (TextView) mainLayout.findViewById(R.id.label02_textview);
		field02TextView = (TextView) mainLayout.findViewById(R.id.field02_textview);
		shopExRow03 = mainLayout.findViewById(R.id.shop_ex_row03);
		label03TextView = (TextView) mainLayout.findViewById(R.id.label03_textview);
		field03TextView = (TextView) mainLayout.findViewById(R.id.field03_textview);
		couponHintTextView = (TextView) mainLayout.findViewById(R.id.coupon_hint_textview);
		couponViewPager = (ViewPager) mainLayout.findViewById(R.id.view_pager);
		couponTitleTextView = (TextView) mainLayout.findViewById(R.id.coupon_title_textview);
		progressLayout = mainLayout.findViewById(R.id.progress_layout);
		noNetworkLayout = mainLayout.findViewById(R.id.no_network_layout);
		retryButton = mainLayout.findViewById(R.id.again_view);
	}

	/**
	 * Fills the screen from shopDetail and does nothing while it is null. It runs on the handler
	 * after each successful reply, so it can run more than once per fragment. Rows hidden by an
	 * earlier run stay hidden.
	 */
	private void config() {
		if (shopDetail != null) {
			if (getActivity() instanceof BaseActivity) {
			}
			containerSv.setVisibility(View.VISIBLE);
			// A new adapter is built on every run, because it reads its image list from the
			// current shopDetail when it is created.
			final ShopImagePagerAdapter shopImagePagerAdapter = new ShopImagePagerAdapter(mLayoutInflater);
			shopImgViewPager.setAdapter(shopImagePagerAdapter);
			shopImgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {

				}

				// Arrow visibility follows the page index, and only when ShopEx is present. With 3
				// images, page 0 shows only the right arrow, page 2 only the left, and page 1
				// both. With a single image, page 0 takes the first branch and both arrows stay
				// hidden.
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if (shopDetail.getShopEx() != null) {
						if (position == 0) {
							if (shopImagePagerAdapter.getCount() > 1) {
								leftArrowImageView.setVisibility(View.GONE);
								rightArrowImageView.setVisibility(View.VISIBLE);
							} else {
								leftArrowImageView.setVisibility(View.GONE);
								rightArrowImageView.setVisibility(View.GONE);
							}
						} else if (position == shopImagePagerAdapter.getCount() - 1) {
							leftArrowImageView.setVisibility(View.VISIBLE);
							rightArrowImageView.setVisibility(View.GONE);
						} else {
							leftArrowImageView.setVisibility(View.VISIBLE);
							rightArrowImageView.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Shows the right arrow at once whenever a second or third photo exists, because no
			// scroll callback has fired yet.
			if (shopDetail.getShopEx() != null
					&& (!TextUtils.isEmpty(shopDetail.getShopEx().getShopPhoto2()) || !TextUtils.isEmpty(shopDetail
					.getShopEx().getShopPhoto3()))) {
				rightArrowImageView.setVisibility(View.VISIBLE);
			}
			// The phone row appears if either number is present. Each number shown dials itself
			// through ACTION_DIAL, which only opens the dialer and places no call.
			if ((!TextUtils.isEmpty(shopDetail.getTelephone()) || !TextUtils.isEmpty(shopDetail.getTelephone2()))) {
				telephoneView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(shopDetail.getTelephone())) {
					telephone1TextView.setText(shopDetail.getTelephone());
					telephone1TextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent lIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", shopDetail.getTelephone(),
									null));
							startActivity(lIntent);
						}
					});
					if (!TextUtils.isEmpty(shopDetail.getTelephone2())) {
						// When both numbers exist the second is shown with a separator, for
						// example "2345 6789 / 2345 6790". Below, when only the second exists, it
						// is shown without one.
						telephone2TextView.setText(" / " + shopDetail.getTelephone2());
						telephone2TextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent lIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", shopDetail.getTelephone2(),
										null));
								startActivity(lIntent);
							}
						});
					}
				} else if(!TextUtils.isEmpty(shopDetail.getTelephone2())) {
					telephone2TextView.setText( shopDetail.getTelephone2());
					telephone2TextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent lIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", shopDetail.getTelephone2(),
									null));
							startActivity(lIntent);
						}
					});
				}
			}

			// The arrows step the image pager one page at a time. Past either end, ViewPager
			// clamps the index.
			leftArrowImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shopImgViewPager.setCurrentItem(shopImgViewPager.getCurrentItem() - 1);
				}
			});
			rightArrowImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shopImgViewPager.setCurrentItem(shopImgViewPager.getCurrentItem() + 1);
				}
			});

			// Captured as final so the floor plan click listener can read it.
			final ShopEx shopEx = shopDetail.getShopEx();
			if (shopEx != null) {
				// Floor plan
				if (shopEx.getFloorPlan() != null) {
					// The floor plan section becomes visible only when its image finishes loading,
					// so a failed load keeps it hidden.
					ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shopEx.getFloorPlan()),
							floorPlanImageView, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									floorPlanLayout.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
					floorPlanImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							IntentUtils.goImagePreview(getActivity(), shopEx.getFloorPlan());
						}
					});
				}
				// Shop EX
				if (!TextUtils.isEmpty(shopEx.getLabel01())) {
					// Each extra row works the same way. The label gets a trailing colon. An empty
					// field hides the row. A field of only spaces keeps the row but leaves the
					// layout's own text. Carriage returns become newlines, so "a\r\nb" shows as
					// "a", a blank line and then "b".
					label01TextView.setText(shopEx.getLabel01() + ":");
				}
				if (!TextUtils.isEmpty(shopEx.getField01())) {
					if (shopEx.getField01().trim().length() != 0) {
						field01TextView.setText(shopEx.getField01().replaceAll("\r", "\n"));
					}
				} else {
					shopExRow01.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(shopEx.getLabel02())) {
					label02TextView.setText(shopEx.getLabel02() + ":");
				}
				if (!TextUtils.isEmpty(shopEx.getField02())) {
					if (shopEx.getField02().trim().length() != 0) {
						field02TextView.setText(shopEx.getField02().replaceAll("\r", "\n"));
					}
				} else {
					shopExRow02.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(shopEx.getLabel03())) {
					label03TextView.setText(shopEx.getLabel03() + ":");
				}
				if (!TextUtils.isEmpty(shopEx.getField03())) {
					if (shopEx.getField03().trim().length() != 0) {
						field03TextView.setText(shopEx.getField03().replaceAll("\r", "\n"));
					}
				} else {
					shopExRow03.setVisibility(View.GONE);
				}
			} else {
				shopExRow01.setVisibility(View.GONE);
				shopExRow02.setVisibility(View.GONE);
				shopExRow03.setVisibility(View.GONE);
			}
			// With no name passed in, the detail name is used and also set as the action bar
			// title. A passed-in name leaves the action bar unchanged.
			if (shopName == null) {
				shopNameTv.setText(shopDetail.getName());
				WeakReference<BaseActivity> weakBaseActivity = new WeakReference<BaseActivity>((BaseActivity) getActivity());
				BaseActivity baseActivity = weakBaseActivity.get();
				if (baseActivity != null) {
					baseActivity.setActionBarConfig(baseActivity.getSupportActionBar(), baseActivity, shopDetail.getName());
				}
			} else {
				shopNameTv.setText(shopName);
			}
			// Joins category names with commas and no spaces, so ["Fashion", "Shoes"] becomes
			// "Fashion,Shoes", and an empty list gives an empty string.
			String shopTypeText = "";
			ArrayList<ShopCategoryType> shopCategoryTypeList = shopDetail.getShopCategoryTypeList();
			for (int i = 0; i < shopCategoryTypeList.size(); i++) {
				shopTypeText = shopTypeText + shopCategoryTypeList.get(i).getName();
				if (i != shopCategoryTypeList.size() - 1) {
					shopTypeText = shopTypeText + ",";
				}
			}
			categoryTv.setText(shopTypeText);
			addressTv.setText(shopDetail.getLocation());
			// Opening hours are HTML from the server and are rendered as styled text.
			openHourTv.setText(Html.fromHtml(shopDetail.getOpeningHours()));
			if (TextUtils.isEmpty(shopDetail.getWebsiteUrl())) {
				websiteLayout.setVisibility(View.GONE);
			} else {
				websiteTv.setText(shopDetail.getWebsiteUrl());
			}
			// The click opens whatever text the website view holds. When the URL is empty the
			// whole layout is hidden, so there is nothing to tap.
			websiteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					IntentUtils.goWebActivity(websiteTv.getText().toString(), getActivity(), false);

				}
			});

			// A null promotion list leaves the coupon views as they are. An empty one hides the
			// hint, the pager and the title.
			List<ShopPromotion> shopPromotionList = shopDetail.getShopPromotionList();
			if (null != shopPromotionList) {
				ArrayList<String> imageList = new ArrayList<String>();
				for (int i = 0; i < shopPromotionList.size(); i++) {
					imageList.add(shopPromotionList.get(i).getImagePath());
				}
				if (shopPromotionList.size() == 0) {
					couponHintTextView.setVisibility(View.GONE);
					couponViewPager.setVisibility(View.GONE);
					couponTitleTextView.setVisibility(View.GONE);
				} else {
					// Replaces the placeholder adapter from onActivityCreated. A tap opens the
					// coupon pop-up for the promotion at that position in shopDetail's list, which
					// is also the list the images came from.
					ecouponAdapter = new EcouponAdapter(getFragmentManager(), imageList);
					ecouponAdapter.setItemOnClick(new CustomOnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							ShopPromotion shopPromotion = shopDetail.getShopPromotionList().get(position);
							showCouponPopUp(shopPromotion);

						}
					});
					couponViewPager.setPageTransformer(true, new EventPromotionViewPagerTransformer(0.8f));
					couponViewPager.setAdapter(ecouponAdapter);
					couponViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						// The hint checks its conditions in order: no inventory, then not
						// activated, then redeemed, otherwise the present-barcode text. A coupon
						// that lacks inventory therefore gets the first hint whatever its other
						// flags say.
						@Override
						public void onPageSelected(int position) {
							if (!shopDetail.getShopPromotionList().get(position).isInventoryAvailable()) {
								couponHintTextView.setText(getString(R.string.get_coupon));
							} else if (!shopDetail.getShopPromotionList().get(position).isUserShopPromotionActivated()) {
								couponHintTextView.setText(getString(R.string.please_scan_qr_code_and_get_ecoupon));
							} else if (shopDetail.getShopPromotionList().get(position).isUserShopPromotionRedeemed()) {
								couponHintTextView.setText(getString(R.string.already_activated));
							} else {
								couponHintTextView.setText(getString(R.string.present_barcode_to_staff));
							}
							couponTitleTextView.setText(shopDetail.getShopPromotionList().get(position).getTitle());
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});
					
					// ViewPager does not call onPageSelected for the first page when the adapter
					// is set, so the hint and title for page 0 are applied here.
					if (!shopDetail.getShopPromotionList().get(0).isInventoryAvailable()) {
						couponHintTextView.setText(getString(R.string.get_coupon));
					} else if (!shopDetail.getShopPromotionList().get(0).isUserShopPromotionActivated()) {
						couponHintTextView.setText(getString(R.string.please_scan_qr_code_and_get_ecoupon));
					} else if (shopDetail.getShopPromotionList().get(0).isUserShopPromotionRedeemed()) {
						couponHintTextView.setText(getString(R.string.already_activated));
					} else {
						couponHintTextView.setText(getString(R.string.present_barcode_to_staff));
					}
					couponTitleTextView.setText(shopDetail.getShopPromotionList().get(0).getTitle());

				}
			}
			// The queue button appears only when the detail has a queuing shop with an id. The
			// shop id, not the queuing code, is sent to the meal list request.
			if(shopDetail.getQueuingShop() != null && shopDetail.getQueuingShop().id != null){
				eQueuingButton.setVisibility(View.VISIBLE);
				eQueuingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						callMealList(Integer.toString(shopDetail.getId()));
					}
				});
			}
		}
	}

	/**
	 * Dismisses any open coupon dialog first, so at most one is shown. Dismissing with state loss
	 * allowed avoids an exception if state has already been saved.
	 */
	@Override
	public void showCouponPopUp(ShopPromotion shopPromotion) {
		if (shopCouponDialogFragment != null) {
			shopCouponDialogFragment.dismissAllowingStateLoss();
			shopCouponDialogFragment = null;
		}
		shopCouponDialogFragment = DialogUtils.showShopCoupon(this, shopPromotion, null, new ShopCouponPopUpDialogListener() {

			@Override
			public void closeBtnOnClick() {

			}

			@Override
			public void couponOnRedeemed() {

			}

		});
	}

	/**
	 * Pages the shop photos in a fixed order: main photo, second, third. It reads shopDetail when
	 * it is built, so it can only be created once the detail has loaded.
	 */
	private class ShopImagePagerAdapter extends PagerAdapter {
		private LayoutInflater mLayoutInflater;
		private ShopEx shopEx;
		/**
		 * Always equals the size of imageLinks, because both grow together in the constructor.
		 */
		private int itemCount = 0;
		private ArrayList<String> imageLinks = new ArrayList<String>();

		public ShopImagePagerAdapter(LayoutInflater layoutInflater) {
			this.mLayoutInflater = layoutInflater;
			shopEx = shopDetail.getShopEx();
			// The main photo is added whenever its path is non-null, even if empty, while the
			// second and third need non-empty text.
			if (shopDetail.getPhotoPath() != null) {
				itemCount++;
				imageLinks.add(shopDetail.getPhotoPath());
			}
			if (shopEx != null) {
				if (!TextUtils.isEmpty(shopEx.getShopPhoto2())) {
					itemCount++;
					imageLinks.add(shopEx.getShopPhoto2());
				}
				if (!TextUtils.isEmpty(shopEx.getShopPhoto3())) {
					itemCount++;
					imageLinks.add(shopEx.getShopPhoto3());
				}
			}
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		/**
		 * Each page is inflated without a parent and added to the container itself. The view is
		 * returned as the page key, which is why isViewFromObject compares identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View rootView = mLayoutInflater.inflate(R.layout.general_about_the_link, null);
			String imageLink = imageLinks.get(position);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view);
			ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imageLink), imageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ImageUtils.displayNoImageView((ImageView) view, getActivity());
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Only the first photo resizes the pager and its shadow, so the pager
							// takes that image's aspect ratio and the other photos fit into that
							// height.
							if (position == 0) {
								if (loadedImage != null) {
									int viewWidth = shopImageWidth;
									// Scales the height to keep the bitmap's aspect ratio at full
									// screen width. On a 1080-pixel screen, an 800x600 bitmap
									// gives 1080*600/800 = 810.
									int viewHeight = (shopImageWidth * loadedImage.getHeight()) / loadedImage.getWidth();
									ImageUtils.setViewWidthAndHeight(shopImgViewPager, viewWidth, viewHeight);
									ImageUtils.setViewWidthAndHeight(itemShadowView, viewWidth, viewHeight);
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			container.addView(rootView);
			return rootView;
		}

		/**
		 * Removes exactly the view that instantiateItem added, because that view is the object
		 * key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Posts the detail request through the fragment's request queue. A JSON parse failure or a
	 * network error shows the retry layout, and a good reply posts config() to the handler.
	 */
	public void getShopDetail(final int shopId) {
		// Hides the content while loading, so old data is not shown during a refresh or retry.
		containerSv.setVisibility(View.GONE);
		RequestQueue requestQueue = getRequestQueue();

		String postfix = "/api/shop/detail";
		String API = TheLinkApiConfig.API_DOMAIN + postfix;
		StringRequest request = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DebugLogger.d("[Sam][ShopFragment]Respone:" + response);
				if (getActivity() != null) {
					JSONObject jsonResponse = null;
					// On a parse failure jsonResponse stays null, so only the retry view is shown
					// and the lines that follow are skipped.
					try {
						jsonResponse = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
						showShopDetailRetry(shopId);
					}
					if (jsonResponse != null) {
						// If "data" or "shop" is missing, shopDetail keeps its earlier value,
						// which is null on first load. config() then either redraws old data or
						// does nothing.
						JSONObject dataJO = jsonResponse.optJSONObject("data");
						JSONObject shopJO = dataJO != null ? dataJO.optJSONObject("shop") : null;
						if (shopJO != null) {
							shopDetail = ShopDetail.parseFrom(shopJO);
						}
						// The first type picks the analytics screen: 1 for shopping, 2 for dining.
						// Any other value, or an empty list, sends no screen view.
						if (shopDetail != null) {
							if (shopDetail.getTypeList() != null && !shopDetail.getTypeList().isEmpty()) {
							if (shopDetail.getTypeList().get(0) == 1) {
								GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Tenant Detail (Shopping)",  GAManager.getGADataList(jsonResponse));
							} else if (shopDetail.getTypeList().get(0) == 2) {
								GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Tenant Detail (Dining)",  GAManager.getGADataList(jsonResponse));
							}
						}
						}
						
						gaDataList = GAManager.getGADataList(jsonResponse);
						// config() runs only if the fragment is still attached when the posted
						// task executes, because it uses the activity and resources.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (getActivity() != null) {
									config();
								}
							}
						});
					}
					DebugLogger.i(getClass().getSimpleName(), "API::" + response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error is treated as no network, and the retry view is shown only if
				// the fragment is still attached.
				DebugLogger.i(getClass().getSimpleName(), "No Internet");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							showShopDetailRetry(shopId);
						}
					}
				});
			}
		}) {
			// Builds the POST form when Volley sends the request. The shop id is left out when it
			// is -1, and the access token is sent only when one is stored.
			@Override
			protected Map<String, String> getParams() {

				HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
				if (shopId != -1) {
					params.put("shopId", Integer.toString(shopId));
				}
				String token = LoginUtils.getAccessToken(getActivity());
				if (!TextUtils.isEmpty(token)) {
					params.put("accessToken", token);
				}
				return params;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Shows the no-network view, whose retry requests the same shop detail again.
	 */
	private void showShopDetailRetry(final int shopId) {
		showNoNetworkLayout(getView(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideNoNetworkLayout(getView());
				getShopDetail(shopId);

			}
		});
	}

	/**
	 * Shows a one-button alert whose button only dismisses it.
	 */
	private void promptErrorDialog(String message) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setContent(message);
		alertDialogFragment.setLeftButton(getString(R.string.ok));
		alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
	}
	
	/**
	 * Prompts after the meal list reply returns the status "9004". Cancel clears the progress
	 * overlay that callMealList left up. The other button cancels the ticket using the queuing
	 * shop's code, and CancelTicketListener clears the overlay afterwards.
	 */
	private void promptGetNewEQueuingDialog(){
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setContent(getString(R.string.e_queuingalready_have_e_ticket));
		alertDialogFragment.setLeftButton(getString(R.string.cancel));
		alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				hideProgress();
				dialogInterface.dismiss();
			}
		});
		alertDialogFragment.setRightButton(getString(R.string.e_queuing_get_new_ticket));
		alertDialogFragment.setRightButtonOnClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callCancelTicket(shopDetail.getQueuingShop().code);
					}
				});
		alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
	}
	
	private void showProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
			// The listener consumes every touch, so the views behind the overlay cannot be tapped
			// while a request runs.
			progressLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
		}
	}

	private void hideProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The argument only decides whether shopId is sent. The value sent is always shopDetail's id,
	 * so shopDetail must be loaded first. The overlay shown here is cleared by GetMealListListener
	 * or by the dialog it opens.
	 */
	public void callMealList(String shopId) {
		GetMealListListener getMealListListener = new GetMealListListener();
		HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
		if (!TextUtils.isEmpty(shopId)) {
			params.put("shopId", Integer.toString(shopDetail.getId()));
		}
		showProgress();
		VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/mealList", params, -1,
				getMealListListener, getMealListListener);
	}
	
	/**
	 * The parameter named shopId receives the queuing shop code and is sent as the shopId field.
	 */
	public void callCancelTicket(String shopId) {
		CancelTicketListener cancelTicketListener = new CancelTicketListener();
		HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
		if (!TextUtils.isEmpty(shopId)) {
			params.put("shopId", shopId);
		}
		VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/cancelTicket", params, -1,
				cancelTicketListener, cancelTicketListener);
	}

	/**
	 * Handles the meal list reply. Callbacks after the fragment is detached are ignored, because
	 * they use views and the activity.
	 */
	private class GetMealListListener implements Response.Listener<String>, Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failure shows the no-network layout but gives it no retry action here.
			if (isAdded()) {
				hideProgress();
				noNetworkLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResponse(String response) {
			if (isAdded()) {
				DebugLogger.d("[Sam][ShopFragment][GetMealListListener]Response:" + response);
				// The parsed meal list is kept in the field, so a later cancel-ticket reply can
				// pass it to the input screen.
				mealList= VolleyUtil.DataWrapper(response, MealList.class);
				DebugLogger.d("[Sam][ShopFragment][GetMealListListener]Object:" + mealList.toString());
				// "9004" leaves the overlay up and asks through the dialog. Any other status that
				// is not the normal one shows the server's error message. The last branch runs
				// only with the normal status and opens the queue input screen, titled with the
				// detail name.
				if ("9004".equals(mealList.status)) {
					// progress stays until the dialog is answered
					promptGetNewEQueuingDialog();
				} else if (!TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(mealList.status)) {
					hideProgress();
					promptErrorDialog(mealList.errorMsg);
				} else if(TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(mealList.status)) {
					hideProgress();
					Fragment f = EqueuingInputFragment.newInstance(shopDetail.getName());
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("mealList", mealList);
					f.setArguments(mBundle);
					((BaseActivity) getActivity()).goFragment(f);
				}
			}
		}
	}
	
	/**
	 * Handles the cancel-ticket reply. Callbacks after the fragment is detached are ignored.
	 */
	private class CancelTicketListener implements Response.Listener<String>, Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (isAdded()) {
				hideProgress();
				noNetworkLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResponse(String response) {
			if (isAdded()) {
				hideProgress();
				DebugLogger.d("[Sam][ShopFragment][CancelTicketListener]Response:" + response);
				// The reply is parsed and stored, but the next screen is opened whatever status it
				// carries, using the meal list already fetched.
				cancelTicket = VolleyUtil.DataWrapper(response, CancelUserRequestedTicket.class);
				DebugLogger.d("[Sam][ShopFragment][CancelTicketListener]Object:" + cancelTicket.toString());
				String apiShopName;
				// The title follows the same rule as the header: the passed-in name if set,
				// otherwise the detail name.
				if (shopName == null) {
					apiShopName = shopDetail.getName();
				} else {
					apiShopName = shopName;
				}
				Fragment f = EqueuingInputFragment.newInstance(apiShopName);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mealList", mealList);
				f.setArguments(mBundle);
				((BaseActivity) getActivity()).goFragment(f);
			}
		}
	}
}
