/*
 * Shows one shopping mall's detail screen: a header image, the address, hotlines, a paged strip of
 * events or e-coupons, and links to the shop, dining and car park screens. onCreateView finds the
 * views and requests the mall detail. The response is parsed into shopCentreDetail, and on the
 * first load config() fills every view and attaches the click handlers. setTabCurrentIndex reads
 * shopCentreDetail to rebuild the pager adapter, page listener and title whenever the tab changes.
 * Closing or redeeming a coupon requests the detail again without rebuilding the views, so only
 * the stored shopCentreDetail is replaced; a failed or unparsable response shows the no-network
 * layout, whose retry repeats the first load.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.activity.ShopDineDirectoryActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.SingleLocationMapActivity;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogListener;
import hk.com.cyroren.link.fragment.menu.e_coupon.EcouponAdapter;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionViewPagerTransformer;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.Promotion;
import hk.com.cyroren.link.pojo.ShopCentreDetail;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;
import hk.com.cyroren.link.utils.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingMallFragment extends BaseFragment {
    private View rootLayout;
    /**
     * Default mall id. onCreate replaces it with the host's id when the host is a
     * ShoppingMallActivity, and it is sent as shopCentreId in every detail request.
     */
    public int shoppingMallId = 7;
    private String shoppingMallName;
    /**
     * Parsed mall detail. It is null until a response carries data.shopCentre and is replaced on
     * each later such response, so click handlers that read it see the latest data.
     */
    private ShopCentreDetail shopCentreDetail;
    private View itemShadowView;
    private ImageView mallIv;
    /**
     * Header size in pixels: the screen width and a height from the mall image ratio constants,
     * used until the real bitmap arrives.
     */
    private int mallImageWidth;
    private int mallImageHeight;
    private TextView mallNameTv;
    private TextView addressTv;
    private TextView customerHotlineTv;
    private TextView carParkHotlineTv;
    private View carParkHotlineLayout;
    private TextView rentHotlineTv;
    private View rentHotlineLayout;
    private ImageView mallInfoBtnIv;

    private ViewPager viewPager;
    private TextView eventTv;
    private TextView shoppingTv;
    private TextView dinningTv;
    private TextView parkingTv;

    private View noFunctionLayout;
    private TextView noFunctionTv;

    private EventAdapter eventAdapter;
    private EcouponAdapter ecouponAdapter;
    private LinearLayout tabLayout;
    /**
     * Selected tab. 0 shows latest events and any other value shows e-coupons, matching the order
     * of the tab labels built in config().
     */
    private int tabIndex = 0;
    private int mainColor;
    private int mainColor2;
    private LinearLayout promotionLayout;
    private int viewPagerCurrentPosition;
    /**
     * Kept so the previous listener can be removed before a new one is added; otherwise each tab
     * switch would leave an extra listener holding old lists.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * fragmentId is the class name, so every instance carries the same id.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        ShoppingMallFragment f = new ShoppingMallFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside a ShoppingMallActivity the default id stays and shoppingMallName stays null, so
        // the name view shows no text.
        if (getActivity() instanceof ShoppingMallActivity) {
            shoppingMallId = ((ShoppingMallActivity) getActivity()).shoppingMallId;
            shoppingMallName = ((ShoppingMallActivity) getActivity()).shoppingMallName;
        }

        mallImageWidth = GeneralUtils.getScreenWidth(getActivity());
        // Multiplying before dividing keeps integer precision; with a 1080-pixel screen and, for
        // example, ratio constants of 16 wide and 9 high, the height is 1080 * 9 / 16 = 607.
        mallImageHeight = mallImageWidth * TheLinkConstant.MALL_IMAGE_HEIGHT / TheLinkConstant.MALL_IMAGE_WIDTH;

        mainColor = getActivity().getResources().getColor(R.color.main_color);
        mainColor2 = getActivity().getResources().getColor(R.color.menu_item_clicked_color);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mainLayout = inflater.inflate(R.layout.fragment_shopping_mall, container, false);
        findView(mainLayout);

        // The request is sent each time the view is created. isInitCall is true, so the response
        // runs config() once the views found above exist.
        getMallDataApi(shoppingMallId, true);

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the views from shopCentreDetail and attaches all click handlers. It does nothing while
     * the detail is null, so rootLayout keeps its layout visibility until data arrives.
     */
    private void config() {
        if (shopCentreDetail != null) {
            rootLayout.setVisibility(View.VISIBLE);
            DebugLogger.i(getClass().getSimpleName(), "shopCentreDetail address:" + shopCentreDetail.getAddress());
            String imageUrl = shopCentreDetail.getThumbnailPath();
            // The placeholder size reserves space for the header before the bitmap loads. The
            // shadow view gets the same size so it stays behind the image.
            ImageUtils.setViewWidthAndHeight(mallIv, mallImageWidth, mallImageHeight);
            ImageUtils.setViewWidthAndHeight(itemShadowView, mallImageWidth, mallImageHeight);
            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imageUrl), mallIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On a failed load the image view shows the no-image view instead.
                    if (mallIv != null) {
                        ImageUtils.displayNoImageView(mallIv, getActivity());
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (mallIv != null) {
                        int viewWidth = mallImageWidth;
                        // The height follows the bitmap's ratio at full width; for a 1080-pixel
                        // screen and an 800 by 600 bitmap, 1080 * 600 / 800 = 810.
                        int viewHeight = (mallImageWidth * loadedImage.getHeight()) / loadedImage.getWidth();

                        // keep the image's aspect ratio at full screen width
                        ImageUtils.setViewWidthAndHeight(mallIv, viewWidth, viewHeight);
                        ImageUtils.setViewWidthAndHeight(itemShadowView, viewWidth, viewHeight);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            mallNameTv.setText(shoppingMallName);
            addressTv.setText(shopCentreDetail.getAddress());
            addressTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shopCentreDetail != null) {
                        // A position of exactly 0,0 counts as no location, so tapping the address
                        // opens the map only when either coordinate is non-zero.
                        if (shopCentreDetail.getLatitude() != 0 || shopCentreDetail.getLongitude() != 0) {
                            Intent mIntent = new Intent(getActivity(), SingleLocationMapActivity.class);
                            mIntent.putExtra("EXTRA_TEXT_TITLE", shopCentreDetail.getName());
                            mIntent.putExtra("EXTRA_TEXT_LINE1", shopCentreDetail.getName());
                            mIntent.putExtra("EXTRA_TEXT_LINE2", shopCentreDetail.getAddress());
                            mIntent.putExtra("EXTRA_MARKER_LAT", shopCentreDetail.getLatitude());
                            mIntent.putExtra("EXTRA_MARKER_LNG", shopCentreDetail.getLongitude());
                            startActivity(mIntent);
                        }
                    }
                }
            });

            customerHotlineTv.setText(shopCentreDetail.getCustomerHotLine());
            customerHotlineTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.dial(getActivity(), customerHotlineTv.getText().toString());
                }
            });

            // With no car parks the hotline row is hidden. Otherwise each distinct telephone is
            // kept once, in first-seen order, since contains compares with equals.
            if (shopCentreDetail.getCarParkList().size() == 0) {
                carParkHotlineLayout.setVisibility(View.GONE);
            } else {
                String carParkHotLineText = "";
                ArrayList<CarPark> carParkList = shopCentreDetail.getCarParkList();

                ArrayList<String> carParkPhoneList = new ArrayList<>();
                for (int i = 0; i < carParkList.size(); i++) {
                    if (!carParkPhoneList.contains(carParkList.get(i).getTelephone())) {
                        carParkPhoneList.add(carParkList.get(i).getTelephone());
                    }
                }

                // Several numbers are joined with " / ", with a line break after every second one;
                // for A, B and C the text is "A / B / \nC", and for only A and B it is "A / B\n".
                if (carParkPhoneList.size() == 1) {
                    carParkHotlineTv.setText(carParkPhoneList.get(0));
                } else {
                    for (int i = 0; i < carParkPhoneList.size(); i++) {
                        if (i == carParkPhoneList.size() - 1) {
                            carParkHotLineText += carParkPhoneList.get(i);
                        } else {
                            carParkHotLineText += carParkPhoneList.get(i) + " / ";
                        }

                        if (i % 2 != 0) {
                            carParkHotLineText += "\n";
                        }
                    }
                    carParkHotlineTv.setText(carParkHotLineText);
                }
            }

            // The dial receives whatever text the view shows, which may be several joined numbers.
            carParkHotlineTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.dial(getActivity(), carParkHotlineTv.getText().toString());
                }
            });

            // TextUtils.isEmpty covers both a null and an empty leasing enquiry and hides the row
            // in either case.
            if (TextUtils.isEmpty(shopCentreDetail.getLeasingEnquiry())) {
                rentHotlineLayout.setVisibility(View.GONE);
            } else {
                rentHotlineTv.setText(shopCentreDetail.getLeasingEnquiry());
            }

            rentHotlineTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.dial(getActivity(), rentHotlineTv.getText().toString());
                }
            });

            // Each side's padding is a quarter of the screen, so the centred page takes half the
            // width; on a 1080-pixel screen that is 270 pixels per side and a 540-pixel page. With
            // clipping off, neighbouring pages draw into the padding and show beside the current
            // one.
            int vpPadding = (int) (GeneralUtils.getScreenWidth(getActivity()) * 0.25f);
            // These empty adapters are replaced at once by setTabCurrentIndex, which builds new
            // ones from the mall's lists.
            eventAdapter = new EventAdapter(getFragmentManager(), new ArrayList<String>());
            eventAdapter.setIsShowZoomIcon(true);
            ecouponAdapter = new EcouponAdapter(getFragmentManager(), new ArrayList<String>());


            viewPager.setPadding(vpPadding, 0, vpPadding, 0);
            viewPager.setClipToPadding(false);
            viewPager.setPageMargin(0);
            // Keeps up to ten pages on each side alive, so swiping does not rebuild them.
            viewPager.setOffscreenPageLimit(10);
            viewPager.setAdapter(eventAdapter);
            viewPager.setPageTransformer(true, new ShoppingMallEventViewPagerTransformer());

            ArrayList<Integer> tabStringList = new ArrayList<>();
            tabStringList.add(R.string.latest_events);
            tabStringList.add(R.string.e_coupons);
            // Runs before the tabs are built and fills the pager for the current tab. It reads
            // shopCentreDetail, which config() has already checked is not null.
            setTabCurrentIndex(tabIndex);
            setDataToTab(tabLayout, tabStringList, tabIndex, 0, new CustomOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The field is set first because setTabCurrentIndex reads this.tabIndex as
                    // well as its argument.
                    tabIndex = position;
                    setTabCurrentIndex(tabIndex);
                }
            });

            shoppingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goShopAndDineActivity(true);
                }
            });

            dinningTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goShopAndDineActivity(false);
                }
            });

            parkingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No car parks shows a one-button notice, exactly one opens its detail
                    // directly, and more than one opens a chooser.
                    DebugLogger.i(getClass().getSimpleName(), "getCarParkFacilityList size:" + shopCentreDetail.getCarParkList().size());
                    final ArrayList<CarPark> carParkList = shopCentreDetail.getCarParkList();

                    if (carParkList != null) {
                        if (carParkList.size() == 0) {
                            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(getString(R.string.no_car_park_mall), getString(R.string.ok), null);
                            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                        }
                        else if (carParkList.size() == 1) {
                            goCarParkDetail(carParkList.get(0));
                        } else {
                            ArrayList<String> stringList = carParFacilityConvertToString(carParkList);
                            DialogUtils.showGeneralDialog(getActivity().getFragmentManager(), stringList, getResources().getString(R.string.select_car_park), true, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The chooser's row index matches carParkList because the name
                                    // list is built in the same order.
                                    goCarParkDetail(carParkList.get(i));
                                }
                            });
                        }
                    }
                }
            });

            // Both the service-type list and the description must be empty. A host that is not a
            // BaseActivity keeps its button unchanged.
            if (shopCentreDetail.getServiceTypeList().size() == 0 && TextUtils.isEmpty(shopCentreDetail.getDescription())){
                if (getActivity() instanceof BaseActivity){
                    // no mall info to show, so the top right button does nothing
                    ((BaseActivity) getActivity()).hideRightTopButton();
                    ((BaseActivity) getActivity()).setRightTopActionClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns one name per car park in list order, so a position in the result indexes the same
     * car park; an empty input gives an empty result.
     */
    public ArrayList<String> carParFacilityConvertToString(ArrayList<CarPark> carParkList) {
        ArrayList<String> stringList = new ArrayList<>();
        for (int i = 0; i < carParkList.size(); i++) {
            stringList.add(carParkList.get(i).getName());
        }

        return stringList;
    }

    /**
     * The car park's districts object must be present, since its name is read directly for the
     * region extra.
     */
    public void goCarParkDetail(CarPark mCarPark) {
        Intent mIntent = new Intent(getActivity(), ParkingPerkMapActivity.class);
        mIntent.putExtra("EXTRA_CARPARK_ID", mCarPark.getId());
        mIntent.putExtra("EXTRA_REGION_NAME", mCarPark.getDistricts().getName());
        startActivity(mIntent);
    }

    /**
     * Shows the service types and description of the current detail, and does nothing before the
     * first response has been parsed.
     */
    public void showDescriptionDialog() {
        if (shopCentreDetail != null) {
            DialogUtils.showServiceType(getActivity().getFragmentManager(), shopCentreDetail.getServiceTypeList(), shopCentreDetail.getDescription());
        }
    }

    /**
     * isShop true opens the shop directory and false the dining directory, both scoped by this
     * mall's id and name.
     */
    public void goShopAndDineActivity(boolean isShop) {
        Intent intent = new Intent(getActivity(), ShopDineDirectoryActivity.class);
        intent.putExtra(ShopDineDirectoryActivity.SHOPPING_MALL_NAME, shoppingMallName);
        intent.putExtra(ShopDineDirectoryActivity.SHOPPING_MALL_ID, shoppingMallId);
        intent.putExtra(ShopDineDirectoryActivity.IS_SHOP_CATE, isShop);
        startActivity(intent);
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space, so the layout does not shift when a tab
     * is empty.
     */
    public void showNoFunctionLayout(String text) {
        noFunctionLayout.setVisibility(View.VISIBLE);
        noFunctionTv.setText(text);
        eventTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the pager for the selected tab. It collects one image per event or coupon, creates
     * a fresh adapter with a click handler, swaps the page listener and sets the title of page 0.
     * It needs shopCentreDetail and the views found by findView.
     */
    private void setTabCurrentIndex(int tabIndex) {
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<Promotion> promotionList = new ArrayList<Promotion>();
        ArrayList<ShopPromotion> shopPromotionList = new ArrayList<ShopPromotion>();

        // Resets the empty-state layout, so switching from an empty tab to a filled one hides the
        // message again.
        noFunctionLayout.setVisibility(View.GONE);
        eventTv.setVisibility(View.VISIBLE);
        if (this.tabIndex == 0) {
            promotionList = shopCentreDetail.getPromotionList();
            for (int i = 0; i < promotionList.size(); i++) {
                imageList.add(promotionList.get(i).getThumbnailPath());
            }

            if (promotionList.size() == 0) {
                showNoFunctionLayout(getString(R.string.no_event));
            }
        } else {
            shopPromotionList = shopCentreDetail.getShopPromotionList();
            for (int i = 0; i < shopPromotionList.size(); i++) {
                imageList.add(shopPromotionList.get(i).getImagePath());
            }

            if (shopPromotionList.size() == 0) {
                showNoFunctionLayout(getString(R.string.no_ecoupon_available));
            }
        }
        // Final copies let the click and page handlers keep the lists this adapter was built from,
        // so page positions match list positions.
        final ArrayList<Promotion> finalPromotionList = promotionList;
        final ArrayList<ShopPromotion> finalShopPromotionList = shopPromotionList;

        for (int i = 0; i < imageList.size(); i++) {
            DebugLogger.i(getClass().getSimpleName(), "imageList:" + imageList.get(i));
        }

        // Both callers pass the field itself, so this argument and this.tabIndex agree here.
        if (tabIndex == 0) {
            eventAdapter = new EventAdapter(getFragmentManager(), imageList);
            eventAdapter.setItemOnClick(new CustomOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    DebugLogger.i(getClass().getSimpleName(), "viewPager go event detail Activity:" + position);
                    IntentUtils.goPromotionDetail(getActivity(), finalPromotionList.get(position).getId(), "");
                }
            });
            // Events and coupons use different page transformers, so the transformer is set each
            // time together with the adapter.
            viewPager.setPageTransformer(true, new ShoppingMallEventViewPagerTransformer());
            viewPager.setAdapter(eventAdapter);
        } else {
            ecouponAdapter = new EcouponAdapter(getFragmentManager(), imageList);
            ecouponAdapter.setItemOnClick(new CustomOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The page's coupon comes from the list captured when the adapter was built,
                    // so positions match the pages shown. A refresh replaces shopCentreDetail, so
                    // its copy of that coupon, found by id, carries the current state.
                    ShopPromotion shopPromotion = finalShopPromotionList.get(position);
                    for (ShopPromotion refreshed : shopCentreDetail.getShopPromotionList()) {
                        if (refreshed.getId() == shopPromotion.getId()) {
                            shopPromotion = refreshed;
                            break;
                        }
                    }
                    showCouponPopUp(shopPromotion);
                }
            });
            viewPager.setPageTransformer(true, new EventPromotionViewPagerTransformer(0.8f));
            viewPager.setAdapter(ecouponAdapter);
        }

        // Removing the old listener first leaves one listener from this method, tied to the
        // current tab's lists.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions index the captured lists, which hold one entry per page, so the title
                // follows the visible page.
                viewPagerCurrentPosition = position;
                if (ShoppingMallFragment.this.tabIndex == 0) {
                    if (finalPromotionList.size() > 0) {
                        Promotion promotion = finalPromotionList.get(position);
                        eventTv.setText(promotion.getTitle());
                    }
                } else {
                    if (finalShopPromotionList.size() > 0){
                        ShopPromotion shopPromotion = finalShopPromotionList.get(position);
                        eventTv.setText(shopPromotion.getTitle());
                    }
                }
                DebugLogger.d(ShoppingMallFragment.this.getClass().getSimpleName(), "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Setting an adapter does not report page 0 as selected, so the first title is set here by
        // hand.
        viewPagerCurrentPosition = 0;
        if (imageList.size() == 0) {
            eventTv.setVisibility(View.INVISIBLE);
        } else {
            eventTv.setVisibility(View.VISIBLE);
            if (this.tabIndex == 0){
                // imageList holds one entry per promotion, so on the events tab a non-empty list
                // means index 0 exists.
                Promotion promotion = shopCentreDetail.getPromotionList().get(0);
                eventTv.setText(promotion.getTitle());
            }else if (shopCentreDetail.getShopPromotionList().size() > 0) {
                ShopPromotion shopPromotion = shopCentreDetail.getShopPromotionList().get(0);
                eventTv.setText(shopPromotion.getTitle());
            }
        }
    }

    @Override
    public void showCouponPopUp(ShopPromotion couponDetail) {

        DebugLogger.d("[Sam][ShoppingMallFragment][showCouponPopUp]showCouponPopUp:"+couponDetail.toString());

        DebugLogger.d("[Sam][ShoppingMallFragment][showCouponPopUp]shopCouponDialogFragment:"+shopCouponDialogFragment);
        if (shopCouponDialogFragment !=null){
            shopCouponDialogFragment.dismissAllowingStateLoss();
            shopCouponDialogFragment =null;
        }
        shopCouponDialogFragment = DialogUtils.showShopCoupon(this, couponDetail, null, new ShopCouponPopUpDialogListener() {
            @Override
            public void closeBtnOnClick() {
                // Closing and redeeming both reload the detail with isInitCall false, so only
                // shopCentreDetail changes and the coupon click handler picks up the new state.
                getMallDataApi(shoppingMallId, false);
            }

            @Override
            public void couponOnRedeemed() {
                getMallDataApi(shoppingMallId, false);
            }
        });
    }

    /**
     * Must run before config() and setTabCurrentIndex, which use these views without checking for
     * null.
     */
    private void findView(View v) {
        rootLayout = v.findViewById(R.id.root_layout);
        itemShadowView = v.findViewById(R.id.item_shadow_background);
        mallIv = (ImageView) v.findViewById(R.id.item_image_view);
        mallNameTv = (TextView) v.findViewById(R.id.item_name);
        addressTv = (TextView) v.findViewById(R.id.address_text);
        customerHotlineTv = (TextView) v.findViewById(R.id.customer_hotline);
        carParkHotlineTv = (TextView) v.findViewById(R.id.car_park_hotline);
        carParkHotlineLayout = v.findViewById(R.id.car_park_hotline_layout);
        rentHotlineTv = (TextView) v.findViewById(R.id.rent_hotline);
        rentHotlineLayout = v.findViewById(R.id.rent_hotline_layout);
        mallInfoBtnIv = (ImageView) v.findViewById(R.id.mall_info_btn);
        tabLayout = (LinearLayout) v.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        eventTv = (TextView) v.findViewById(R.id.event_text);
        shoppingTv = (TextView) v.findViewById(R.id.shopping);
        dinningTv = (TextView) v.findViewById(R.id.dinning);
        parkingTv = (TextView) v.findViewById(R.id.parking);

        noFunctionLayout = v.findViewById(R.id.no_service_layout);
        noFunctionTv = (TextView) v.findViewById(R.id.no_service_text);
    }

    /**
     * Posts the mall detail request. A response whose JSON parses may replace shopCentreDetail,
     * and the views are rebuilt only when isInitCall is true. Errors and unparsable responses lead
     * to the retry layout.
     */
    public void getMallDataApi(final int shopCentreId, final boolean isInitCall) {
        // One request queue is created on first use and reused until the fragment is destroyed.
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/detail";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        // get shop centre detail api
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has left its activity is ignored.
                if (getActivity() != null) {
                    JSONObject jsonResponse = null;
                    try {
                        // If parsing fails, jsonResponse stays null. The analytics screen view
                        // below is still sent, and the no-network layout is shown with a retry.
                        jsonResponse = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMallDataRetry(shopCentreId);
                    }
                    GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Mall Detail", GAManager.getGADataList(jsonResponse));
                    if (jsonResponse != null) {
                        JSONObject dataJO = jsonResponse.optJSONObject("data");
                        // The detail lives under data.shopCentre. If either object is missing, the
                        // previous detail is kept, or it stays null on the first load.
                        JSONObject shopCentreJO = dataJO != null ? dataJO.optJSONObject("shopCentre") : null;
                        if (shopCentreJO != null) {
                            shopCentreDetail = ShopCentreDetail.parseFrom(shopCentreJO);
                        }
                        // Posted to handler, so config() runs in a later message. The activity is
                        // checked again because the fragment may detach in between.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    if(isInitCall){
                                        ShoppingMallFragment.this.config();
                                    }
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
                showMallDataRetry(shopCentreId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Base parameters plus the mall id. The access token is added only when one is
                // stored; otherwise the request goes without it.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("shopCentreId", Integer.toString(shopCentreId));

                String accessToken = LoginUtils.getAccessToken(getActivity());
                if (accessToken != null) {
                    params.put("accessToken", accessToken);
                }

                return params;
            }
        };

        // Volley sends the request asynchronously, and this method returns at once.
        requestQueue.add(request);
    }

    /**
     * Shows the no-network layout, whose retry loads the mall detail again. Skipped once the
     * fragment is detached.
     */
    private void showMallDataRetry(final int shopCentreId) {
        // Posted to handler so the layout changes happen in a later message, and checked for a
        // live activity because it may run after detachment. The retry passes isInitCall true, so
        // a successful response rebuilds every view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    showNoNetworkLayout(getView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The no-network layout is hidden before the new request, so a second
                            // failure shows it again from a clean state.
                            hideNoNetworkLayout(getView());
                            getMallDataApi(shopCentreId, true);
                        }
                    });
                }
            }
        });
    }

}
