/*
 * Shows a swipeable list of shop coupons, filtered by mall, district or area, and category, loaded
 * from the backend with Volley requests. On activity creation, config reads the global shop and
 * dining category lists and requests the mall list; that response fills the mall drop-down and,
 * through setCategoryDropDownList, starts a coupon request. Picking a mall fetches that mall's
 * shop and dining categories as two parallel requests, and the category drop-down is rebuilt and
 * coupons reloaded only once both have answered. The fields mallId, categoryTypeId, categoryId,
 * districtId and areaCode hold the current filters, with -1 or an empty code meaning no filter.
 * Parsed results are applied to views through the handler, and only while the fragment still has
 * an activity.
 */
package hk.com.cyroren.link.fragment.menu.e_coupon;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.custom.CategoryOnItemClickListener;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogListener;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionViewPagerTransformer;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.pojo.ShopPromotionShopCentre;
import hk.com.cyroren.link.pojo.ShopType;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.IntentUtils;
import hk.com.cyroren.link.utils.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on DropDownFragment for the district drop-down, the handler, the request queue and the
 * no-network layout, and fills those inherited parts from its own layout.
 */
public class EcouponFragment extends DropDownFragment {

    /**
     * Root view inflated in onCreateView; onActivityCreated hands it back to configDropDownLayout.
     */
    private View mainLayout;

    private View mallDropDownBar;
    private View mallDropDownListView;
    private View categoryDropDownBar;
    private View categoryDropDownListView;
    private ViewPager viewPager;
    /**
     * couponStatusTextView tells the user what to do with the coupon on the current page, and is
     * rewritten on each page change.
     */
    private TextView couponStatusTextView, eventNameTv, couponDescriptionTv, eventTimeTv;

    /**
     * Created once in config; each coupon response replaces its image list and click listeners.
     */
    private EcouponAdapter eventAdapter;

    /**
     * Each coupon result shows either eventLayout or noFunctionLayout, and progressLayout stays
     * visible while a coupon request is pending.
     */
    private View rootLayout, eventLayout, noFunctionLayout, progressLayout;
    private ArrayList<ShopType> shopTypeList;
    /**
     * shopCategoryTypeList and dineCategoryTypeList hold the categories fetched for the selected
     * mall, while the all* lists hold the global categories that are used when no mall is chosen.
     */
    private ArrayList<ShopCategoryType> shopCategoryTypeList, allShopCategoryTypeList
            , dineCategoryTypeList, allDineCategoryTypeList;

    private View dropDownBar;

    /**
     * Filter values sent with coupon requests; -1 means the filter is not applied.
     */
    private int mallId = -1;
    private int categoryId = -1;
    private int categoryTypeId = -1;
    private int districtId = -1;
    /**
     * Area filter from the district drop-down; null or empty means it is not applied.
     */
    private String areaCode;

    /**
     * Both flags are reset to false when a mall is picked and set to true by their own category
     * response, so the category drop-down is rebuilt only after both lists have arrived, whichever
     * returns first.
     */
    private boolean isGetShopTypeDone = false;
    private boolean isGetDineTypeDone = false;

    /**
     * Dialog currently on screen, kept so that opening another coupon first dismisses it.
     */
    private ShopCouponPopUpDialogFragment shopCouponDialogFragment = null;


    // Incremented for every coupon list request, so only the latest response is applied.
    private int couponRequestSeq = 0;

    /**
     * Sets fragmentId to the class name, so every instance shares the same identifier, together
     * with the given title.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        EcouponFragment f = new EcouponFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already looked up all views, so both calls here can use the fields it
        // filled.
        configDropDownLayout(mainLayout, false);
        config();
        GAManager.sendScreenView(getActivity().getApplication(), "Coupon List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_e_coupon, container, false);
        // Fills the fields of this class first, then the inherited district drop-down fields.
        findView(mainLayout);
        findDistrictDropDownView(mainLayout);
        return mainLayout;
    }

    /**
     * Points the inherited district drop-down fields at the views in this layout, so the base
     * class can drive the district list from them.
     */
    private void findDistrictDropDownView(
            View mainLayout) {
        dropDownBar = mainLayout.findViewById(R.id.district_drop_down_bar);
        View dropDownListViewLayout = mainLayout.findViewById(R.id.district_drop_down_list_view);

        selectRegionTv = (TextView) dropDownBar.findViewById(R.id.region_item);
        selectRegionLayout = dropDownBar;
        dropDownViewLayout = dropDownListViewLayout;
        triangleIv = (ImageView) dropDownBar.findViewById(R.id.triangle_indicator);

        areaLayout = (LinearLayout) dropDownListViewLayout.findViewById(R.id.area_layout);
        districtListView = (ListView) dropDownListViewLayout.findViewById(R.id.district_list_view);
    }

    private void findView(View mainLayout) {
        mallDropDownBar = mainLayout.findViewById(R.id.mall_drop_down_bar);
        mallDropDownListView = mainLayout.findViewById(R.id.mall_drop_down_list_view);
        categoryDropDownBar = mainLayout.findViewById(R.id.category_drop_down_bar);
        categoryDropDownListView = mainLayout.findViewById(R.id.category_down_list_view);

        viewPager = (ViewPager) mainLayout.findViewById(R.id.view_pager);
        eventNameTv = (TextView) mainLayout.findViewById(R.id.coupon_name);
        couponDescriptionTv = (TextView) mainLayout.findViewById(R.id.coupon_description);
        eventTimeTv = (TextView) mainLayout.findViewById(R.id.coupon_time);
        eventLayout = mainLayout.findViewById(R.id.event_layout);

        rootLayout = mainLayout.findViewById(R.id.root_layout);
        noFunctionLayout = mainLayout.findViewById(R.id.no_service_text);
        progressLayout = mainLayout.findViewById(R.id.progress_layout);

        couponStatusTextView = (TextView) mainLayout.findViewById(R.id.coupon_status);
    }


    private void config() {
        // The shop type with id 1 supplies the shopping categories and the one with id 2 the
        // dining categories; any other ids are ignored.
        shopTypeList = TheLinkApiConfig.globalVersionSettings.getShopTypeList();

        // Starts as an empty list in case no shop type with id 1 exists. No such default is set
        // for the dining list, so it stays null when there is no id 2, and setCategoryDropDownList
        // then does nothing for the all-malls case.
        allShopCategoryTypeList = new ArrayList<ShopCategoryType>();

        final int shopId = 1, dineId = 2;

        for (int i = 0; i < shopTypeList.size(); i++) {
            if (shopTypeList.get(i).getId() == shopId) {
                allShopCategoryTypeList = shopTypeList.get(i).getShopCategoryTypeList();
            } else if (shopTypeList.get(i).getId() == dineId) {
                allDineCategoryTypeList = shopTypeList.get(i).getShopCategoryTypeList();
            }
        }

        // The mall drop-down starts with no entries and no listener; the mall list response
        // replaces both.
        setDropDownList(mallDropDownBar, mallDropDownListView, R.drawable.general_dropdown_icon_mall, R.string.all_malls
                , new ArrayList<String>(), null);
        getMallListApi(null, -1);

        // districtsList is inherited and holds the entries of the district drop-down. A district
        // id takes priority over an area code; for example, district 5 with area code "K" requests
        // malls for district 5 only. When neither is set, all malls are requested.
        setDropDownOnClickListener(new DropDownOnClickListener() {
            @Override
            public void onDropDownClick(int size) {
                if (districtsList != null) {
                    districtId = districtsList.get(size).getId();
                    areaCode = districtsList.get(size).getAreaCode();

                    if (districtId == -1 && TextUtils.isEmpty(areaCode)) {
                        getMallListApi(null, -1);
                    } else {
                        if (districtId != -1) {
                            getMallListApi(null, districtId);
                        } else {
                            getMallListApi(areaCode, -1);
                        }
                    }
                }
            }
        });

        // The adapter starts empty and is attached to the pager only once a non-empty coupon list
        // arrives in afterCalledApi.
        eventAdapter = new EcouponAdapter(getFragmentManager(), new ArrayList<>());
        eventAdapter.setIsShowZoomIcon(true);

        // Pads each side by 12% of the screen width, for example 129 px on a 1080 px screen (129.6
        // truncated). Turning off padding clipping lets neighbouring pages show in that padding,
        // scaled by the transformer.
        int margin = (int) (GeneralUtils.getScreenWidth(getActivity()) * 0.12f);
        viewPager.setPadding(margin, 0, margin, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(0);
        viewPager.setPageTransformer(true, new EventPromotionViewPagerTransformer(0.8f));
    }

    /**
     * Runs on the handler after a coupon response that passed the sequence check. A non-empty list
     * fills the pager, its listeners and the status line; an empty list hides the pager and shows
     * noFunctionLayout. The listeners capture this exact list, so page positions index into it
     * until the next response replaces them.
     */
    public void afterCalledApi(final ArrayList<ShopPromotion> shopPromotionList) {
        DebugLogger.i(getClass().getSimpleName(), "afterCalledApi shopPromotionList" + shopPromotionList.size());
        ArrayList<String> imageList = new ArrayList<>();

        // Image paths are kept in the same order as the promotions, so a pager position indexes
        // both lists.
        for (int i = 0; i < shopPromotionList.size(); i++) {
            imageList.add(shopPromotionList.get(i).getImagePath());
        }

        if (imageList.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            couponStatusTextView.setVisibility(View.VISIBLE);

            // Details of the first coupon are shown straight away instead of waiting for the page
            // listener below.
            updateShopPromotionDataToView(shopPromotionList.get(0));

            eventAdapter.setImagePathList(imageList);
            eventAdapter.notifyDataSetChanged();
            // A tap on a page opens the coupon dialog for that page's promotion, whether or not it
            // lists any shop centres.
            eventAdapter.setItemOnClick(new CustomOnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    DebugLogger.i(getClass().getSimpleName(), "eventAdapter onclick mallId:" + mallId);
                    ShopPromotion shopPromotion = shopPromotionList.get(position);
                    ArrayList<ShopPromotionShopCentre> shopCenterList = shopPromotion.getShopPromotionShopCentreList();

                    if (shopCenterList.size() > 0) {
                        showCouponPopUp(shopPromotion);
                    } else {
                        if (shopPromotion.getUserShopPromotionId() != 0) {
                        }
                        showCouponPopUp(shopPromotion);
                    }
                }
            });

            // The extend tap opens a full image preview, taking the path from the adapter's list
            // at the same position.
            eventAdapter.setItemExtendOnClick(new CustomOnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    IntentUtils.goImagePreview(getActivity(), eventAdapter.getImagePathList().get(position));
                }
            });

            viewPager.setAdapter(eventAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (!shopPromotionList.get(position).isInventoryAvailable()) {
                        couponStatusTextView.setText(getString(R.string.please_scan_qr_code_and_get_ecoupon));
                    } else {
                        if (!shopPromotionList.get(position).isUserShopPromotionActivated()) {
                            couponStatusTextView.setText(getString(R.string.please_scan_qr_code_and_get_ecoupon));
                        } else {
                            if (shopPromotionList.get(position).isUserShopPromotionRedeemed()) {
                                couponStatusTextView.setText(getString(R.string.already_activated));
                            } else {
                                couponStatusTextView.setText(getString(R.string.present_barcode_to_staff));
                            }
                        }
                    }
                    updateShopPromotionDataToView(shopPromotionList.get(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            noFunctionLayout.setVisibility(View.GONE);
            eventLayout.setVisibility(View.VISIBLE);

            // Applies the same status rules as onPageSelected to the first coupon, which is the
            // page shown when the adapter is attached.
            if (!shopPromotionList.get(0).isInventoryAvailable()) {
                couponStatusTextView.setText(getString(R.string.please_scan_qr_code_and_get_ecoupon));
            } else {
                if (!shopPromotionList.get(0).isUserShopPromotionActivated()) {
                    couponStatusTextView.setText(getString(R.string.please_scan_qr_code_and_get_ecoupon));
                } else {
                    if (shopPromotionList.get(0).isUserShopPromotionRedeemed()) {
                        couponStatusTextView.setText(getString(R.string.already_activated));
                    } else {
                        couponStatusTextView.setText(getString(R.string.present_barcode_to_staff));
                    }

                }
            }
        } else {
            // An empty result hides the pager and the status line and shows noFunctionLayout
            // instead.
            couponStatusTextView.setVisibility(View.GONE);
            eventLayout.setVisibility(View.INVISIBLE);
            noFunctionLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Maps each shop centre to its name and keeps the order of the list.
     */
    private ArrayList<String> shopCenterListConvertToStringList(
            ArrayList<ShopPromotionShopCentre> shopCenterList) {
        ArrayList<String> stringList = new ArrayList<String>();
        for (int i = 0; i < shopCenterList.size(); i++) {
            stringList.add(shopCenterList.get(i).getName());
        }
        return stringList;
    }

    /**
     * Dismissing with state loss allowed means an earlier dialog can be removed even after the
     * activity has saved its state. Closing the dialog and redeeming a coupon both reload the
     * coupon list with the current filters, so the status text follows the change.
     */
    @Override
    public void showCouponPopUp(final ShopPromotion shopPromotion) {
        DebugLogger.d("[EcouponFragment][shopCouponPopUp]" + shopPromotion.toString());

        if (shopCouponDialogFragment != null) {
            shopCouponDialogFragment.dismissAllowingStateLoss();
            shopCouponDialogFragment = null;
        }

        shopCouponDialogFragment = DialogUtils.showShopCoupon(this, shopPromotion, null, new ShopCouponPopUpDialogListener() {
            @Override
            public void closeBtnOnClick() {
                getCouponApi(mallId, categoryTypeId, categoryId, areaCode, districtId);
            }

            @Override
            public void couponOnRedeemed() {
                getCouponApi(mallId, categoryTypeId, categoryId, areaCode, districtId);
            }
        });
    }


    /**
     * A shop centre entry counts as scanned when its user promotion id is non-zero.
     */
    private boolean isScannedCoupon(ShopPromotionShopCentre shopPromotionShopCentre) {
        boolean isScannedCoupon = false;
        if (shopPromotionShopCentre.getUserShopPromotionId() != 0) {
            isScannedCoupon = true;
        }
        return isScannedCoupon;
    }

    /**
     * Each of the three text views is hidden when the promotion field tested for it is empty, and
     * otherwise shown with its text.
     */
    private void updateShopPromotionDataToView(ShopPromotion promotion) {
        if (TextUtils.isEmpty(promotion.getMerchantName())) {
            eventNameTv.setVisibility(View.GONE);
        } else {
            eventNameTv.setVisibility(View.VISIBLE);
            eventNameTv.setText(promotion.getTitle());
        }

        if (TextUtils.isEmpty(promotion.getTitle())) {
            couponDescriptionTv.setVisibility(View.GONE);
        } else {
            couponDescriptionTv.setVisibility(View.VISIBLE);
            couponDescriptionTv.setText(promotion.getContext());
        }

        if (TextUtils.isEmpty(promotion.getStartEndDate())) {
            eventTimeTv.setVisibility(View.GONE);
        } else {
            eventTimeTv.setVisibility(View.VISIBLE);
            eventTimeTv.setText(promotion.getStartEndDate());
        }
    }

    /**
     * Goes ahead only when both flags are true and the lists pass the null check; otherwise it
     * returns quietly and waits for the other category response to call it again. Each time it
     * goes ahead it clears the category type, reloads coupons and rebuilds the drop-down with a
     * shopping section and a dining section.
     */
    public void setCategoryDropDownList(boolean isGetShopTypeApiDone, ArrayList<ShopCategoryType> shopCategoryTypeList
            , boolean isGetDineTypeApiDone, ArrayList<ShopCategoryType> dineCategoryTypeList) {
        if (dineCategoryTypeList != null && dineCategoryTypeList != null && isGetShopTypeApiDone && isGetDineTypeApiDone) {

            categoryTypeId = -1;
            // categoryId is not reset here; the callers that rebuild for a new mall list or mall
            // choice set it to -1 beforehand.
            getCouponApi(mallId, -1, categoryId, areaCode, districtId);

            setCategoryDropDownList(categoryDropDownBar, categoryDropDownListView, R.drawable.general_dropdown_icon_all
                    , R.string.all_categories, R.string.shopping_jetso, shopCategoryTypeList, R.string.dining_jetso
                    , dineCategoryTypeList, new CategoryOnItemClickListener() {
                        @Override
                        public void onItemClick(int categoryTypeId, int categoryId) {
                            EcouponFragment.this.categoryId = categoryId;
                            EcouponFragment.this.mallId = mallId;
                            EcouponFragment.this.categoryTypeId = categoryTypeId;
                            getCouponApi(mallId, categoryTypeId, categoryId, areaCode, districtId);
                            DebugLogger.i(getClass().getSimpleName(), "setCategoryDropDownList categoryTypeId:" + categoryTypeId);
                            DebugLogger.i(getClass().getSimpleName(), "setCategoryDropDownList categoryId:" + categoryId);
                        }
                    });
        }
    }

    /**
     * Returns count copies of one of two fixed image addresses, chosen by whether count is even;
     * for example, count 3 is odd and gives three copies of the second address.
     */
    public ArrayList<String> getLocalImageList(int count) {
        String link;
        if (count % 2 == 0) {
            link = "http://www.mall-operator.example/tc/promotions/PublishingImages/Poster/Youngster/studentprogram_A5leaflet_front_final%202.jpg";
        } else {
            link = "http://www.mall-operator.example/en/promotions/PublishingImages/Poster/Special%20Focus/840x1260dpi.jpg";
        }

        ArrayList<String> imageList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            imageList.add(link);
        }

        return imageList;
    }


    /**
     * Maps each category to its name and keeps the order of the list.
     */
    private ArrayList<String> shopCategoryTypeConvertToStringList(
            ArrayList<ShopCategoryType> shopCategoryTypeList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<String>();
        for (int i = 0; i < shopCategoryTypeList.size(); i++) {
            shopCategoryTypeStringList.add(shopCategoryTypeList.get(i).getName());
        }
        return shopCategoryTypeStringList;
    }

    /**
     * Maps each mall to its display name in list order, so a drop-down position can index back
     * into the mall list.
     */
    private ArrayList<String> shopppingMallConvertToStringList(ArrayList<ShoppingMall> shoppingMallList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<String>();
        for (int i = 0; i < shoppingMallList.size(); i++) {
            shopCategoryTypeStringList.add(shoppingMallList.get(i).getMallName());
        }
        return shopCategoryTypeStringList;
    }

    /**
     * Requests the malls for the given filters. When the response arrives, the mall drop-down is
     * rebuilt, the mall and category filters are reset, and a fresh coupon list is loaded.
     * Failures at the network or JSON level show the retry layout with the same filters.
     */
    public void getMallListApi(final String areaCode, final int districtId) {
        RequestQueue requestQueue = getRequestQueue();

        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/list";

        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);

        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                // A body that is not JSON leaves jsonResponse null. The no-network layout is
                // then shown with a retry, as on a network error.
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMallListRetry(areaCode, districtId);
                }

                if (jsonResponse != null) {
                    // A missing data object or shopCentres array gives an empty mall list instead
                    // of an error; entries that fail to parse are skipped.
                    JSONObject dataJO = jsonResponse.optJSONObject("data");
                    final ArrayList<ShoppingMall> shoppingMallList = new ArrayList<ShoppingMall>();

                    JSONArray shopCenterHighlightJA = dataJO != null ? dataJO.optJSONArray("shopCentres") : null;

                    if (shopCenterHighlightJA != null) {
                        final int length = shopCenterHighlightJA.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject shopCenterHighlightJO = shopCenterHighlightJA.optJSONObject(i);
                            if (shopCenterHighlightJO != null) {
                                ShoppingMall shoppingMall = ShoppingMall.parseFrom(shopCenterHighlightJO);
                                if (shoppingMall != null) {
                                    shoppingMallList.add(shoppingMall);
                                }
                            }
                        }
                    }

                    // Parsing happens in the response callback, while view changes are posted to
                    // the handler and skipped once the fragment has lost its activity.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                rootLayout.setVisibility(View.VISIBLE);

                                // A new mall list drops any earlier mall and category choice, so
                                // the coupon request started by setCategoryDropDownList uses only
                                // the district or area filter.
                                mallId = -1;
                                categoryId = -1;
                                setCategoryDropDownList(true, allShopCategoryTypeList, true, allDineCategoryTypeList);

                                setDropDownList(mallDropDownBar, mallDropDownListView,
                                        R.drawable.general_dropdown_icon_mall, R.string.all_malls,
                                        shopppingMallConvertToStringList(shoppingMallList),
                                        new DropDownOnClickListener() {

                                            @Override
                                            public void onDropDownClick(int position) {
                                                categoryId = -1;
                                                // Position -1 is the all-malls entry, which restores
                                                // the global category lists. Any other position
                                                // fetches that mall's shop and dining categories,
                                                // clearing both flags first so the category
                                                // drop-down waits for both answers.
                                                if (position == -1) {
                                                    mallId = -1;
                                                    setCategoryDropDownList(true, allShopCategoryTypeList, true, allDineCategoryTypeList);
                                                } else {
                                                    mallId = shoppingMallList.get(position).getMallId();
                                                    isGetShopTypeDone = false;
                                                    isGetDineTypeDone = false;
                                                    getShopCategoryTypeApi(mallId);
                                                    getDineCategoryTypeApi(mallId);
                                                }
                                            }
                                        });
                            }
                        }

                    });
                }

                DebugLogger.i(getClass().getSimpleName(), "API::" + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showMallListRetry(areaCode, districtId);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, using the districtId and
                // areaCode passed to this method, so both can be sent together.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                if (districtId != -1) {
                    params.put("districtId", Integer.toString(districtId));
                }

                if (!TextUtils.isEmpty(areaCode)) {
                    params.put("areaCode", areaCode);
                }

                return params;
            }

            ;

        };
        requestQueue.add(request);
    }

    /**
     * Shows the no-network layout, whose retry repeats the mall list request with the same
     * filters.
     */
    private void showMallListRetry(final String areaCode, final int districtId) {
        showNoNetworkLayout(getView(), new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                configDropDownLayout(getView(), false);
                getMallListApi(areaCode, districtId);
            }
        });
        mallDropDownBar.setOnClickListener(null);
        if (dropDownBar != null) {
            dropDownBar.setOnClickListener(null);
        }
    }

    /**
     * Fetches the shopping categories of one mall. A body that is not JSON posts nothing, so
     * isGetShopTypeDone stays false and the category drop-down is not rebuilt. A network error
     * shows the mall list retry using the current areaCode and districtId fields.
     */
    public void getShopCategoryTypeApi(final int shoppingMallId) {
        isGetShopTypeDone = false;
        RequestQueue requestQueue = getRequestQueue();

        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/shopCategoryList";

        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);

        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonResponse != null) {
                    JSONObject dataJO = jsonResponse.optJSONObject("data");

                    final ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<>();
                    JSONArray shopCategoryTypeJA = dataJO != null ? dataJO.optJSONArray("shopCategories") : null;

                    if (shopCategoryTypeJA != null) {
                        int length = shopCategoryTypeJA.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject shopCategoryTypeJO = shopCategoryTypeJA.optJSONObject(i);
                            if (shopCategoryTypeJO != null) {
                                ShopCategoryType shopCategoryType = ShopCategoryType.parseFrom(shopCategoryTypeJO);
                                if (shopCategoryType != null) {
                                    shopCategoryTypeList.add(shopCategoryType);
                                }
                            }
                        }
                    }

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {

                                isGetShopTypeDone = true;
                                // Stored in the field so that the dining response, if it arrives
                                // second, can pass this list along.
                                EcouponFragment.this.shopCategoryTypeList = shopCategoryTypeList;
                                setCategoryDropDownList(isGetShopTypeDone, EcouponFragment.this.shopCategoryTypeList
                                        , isGetDineTypeDone, dineCategoryTypeList);
                            }
                        }

                    });
                }

                DebugLogger.i(getClass().getSimpleName(), "API::" + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showMallListRetry(areaCode, districtId);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("shopCentreId", Integer.toString(shoppingMallId));
                return params;
            }

            ;

        };
        requestQueue.add(request);
    }

    /**
     * Works like getShopCategoryTypeApi, but calls the dining category endpoint, reads the same
     * shopCategories key and sets the dining flag and list.
     */
    public void getDineCategoryTypeApi(final int shoppingMallId) {
        isGetDineTypeDone = false;
        RequestQueue requestQueue = getRequestQueue();

        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/diningCategoryList";

        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);

        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonResponse != null) {
                    JSONObject dataJO = jsonResponse.optJSONObject("data");

                    final ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<>();
                    JSONArray shopCategoryTypeJA = dataJO != null ? dataJO.optJSONArray("shopCategories") : null;

                    if (shopCategoryTypeJA != null) {
                        int length = shopCategoryTypeJA.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject shopCategoryTypeJO = shopCategoryTypeJA.optJSONObject(i);
                            if (shopCategoryTypeJO != null) {
                                ShopCategoryType shopCategoryType = ShopCategoryType.parseFrom(shopCategoryTypeJO);
                                if (shopCategoryType != null) {
                                    shopCategoryTypeList.add(shopCategoryType);
                                }
                            }
                        }
                    }

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                isGetDineTypeDone = true;
                                dineCategoryTypeList = shopCategoryTypeList;
                                setCategoryDropDownList(isGetShopTypeDone, EcouponFragment.this.shopCategoryTypeList, isGetDineTypeDone
                                        , dineCategoryTypeList);
                            }
                        }

                    });
                }

                DebugLogger.i(getClass().getSimpleName(), "API::" + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showMallListRetry(areaCode, districtId);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("shopCentreId", Integer.toString(shoppingMallId));
                return params;
            }

            ;

        };
        requestQueue.add(request);
    }

    /**
     * Loads coupons for the given filters. The sequence number taken here lets responses to older
     * requests be dropped; for example, if request 1 answers after request 2 was sent,
     * couponRequestSeq is 2, so the first response is ignored.
     */
    private void getCouponApi(final int mallId, final int categoryTypeId, final int categoryId
            , final String areaCode, final int districtId) {
        final int requestSeq = ++couponRequestSeq;

        progressLayout.setVisibility(View.VISIBLE);

        DebugLogger.i(getClass().getSimpleName(), "ecoupon areaCode:" + areaCode);
        DebugLogger.i(getClass().getSimpleName(), "ecoupon districtId:" + districtId);
        DebugLogger.i(getClass().getSimpleName(), "ecoupon mallId:" + mallId);
        DebugLogger.i(getClass().getSimpleName(), "ecoupon categoryTypeId:" + categoryTypeId);
        DebugLogger.i(getClass().getSimpleName(), "ecoupon categoryId:" + categoryId);

        // Analytics screen views: any category choice sends one, and a mall together with a
        // category sends a second one as well.
        if (categoryTypeId != -1) {
            GAManager.sendScreenView(getActivity().getApplication(), "Coupon List (Category selected)");
        }

        if (mallId != -1 && categoryTypeId != -1) {
            GAManager.sendScreenView(getActivity().getApplication(), "Coupon List (Mall & Category selected)");
        }

        RequestQueue requestQueue = getRequestQueue();

        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopPromotion/list";

        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);

        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                // The whole response is ignored once the fragment has no activity or a newer
                // request was sent.
                if (getActivity() != null && requestSeq == couponRequestSeq) {

                    JSONObject jsonResponse = null;
                    try {
                        jsonResponse = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sent even when the body failed to parse, in which case jsonResponse is null.
                    GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon List", GAManager.getGADataList(jsonResponse));

                    if (jsonResponse != null) {
                        JSONObject dataJO = jsonResponse.optJSONObject("data");

                        final ArrayList<ShopPromotion> shopPromotionList = new ArrayList<>();
                        JSONArray shopPromotionsJA = dataJO != null ? dataJO.optJSONArray("shopPromotions") : null;

                        if (shopPromotionsJA != null) {
                            int length = shopPromotionsJA.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject shopPromotionsJO = shopPromotionsJA.optJSONObject(i);
                                if (shopPromotionsJO != null) {
                                    ShopPromotion promotion = ShopPromotion.parseFrom(shopPromotionsJO);
                                    if (promotion != null) {
                                        shopPromotionList.add(promotion);
                                    }
                                }
                            }
                        }

                        DebugLogger.i(getClass().getSimpleName(), "getPromotionListApi api:" + dataJO);

                        // The sequence is checked again on the handler, because a newer request
                        // can be sent between the check above and the time this runnable runs.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() != null && requestSeq == couponRequestSeq) {
                                    progressLayout.setVisibility(View.GONE);
                                    afterCalledApi(shopPromotionList);
                                }
                            }

                        });
                    } else {
                        // A body that is not JSON only hides the progress layout, and the coupons
                        // already shown stay on screen.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    progressLayout.setVisibility(View.GONE);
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
                // Network errors hide the progress layout without checking the sequence, leaving
                // the current coupons on screen.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }

                });
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The access token is added only when LoginUtils returns one. A chosen mall
                // replaces the district and area filters, so neither is sent with shopCentreId.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                String accessToken = LoginUtils.getAccessToken(getActivity());
                if (accessToken != null) {
                    params.put("accessToken", accessToken);
                }
                if (mallId != -1) {
                    params.put("shopCentreId", Integer.toString(mallId));
                } else {
                    if (districtId != -1) {
                        params.put("districtId", Integer.toString(districtId));
                    }

                    if (!TextUtils.isEmpty(areaCode)) {
                        params.put("areaCode", areaCode);
                    }
                }

                // A specific category overrides the category type. The type is sent only when it
                // is greater than 0; for example, categoryId -1 with categoryTypeId 2 sends
                // shopTypeId=2, while categoryTypeId -1 or 0 sends neither key.
                if (categoryId != -1) {
                    params.put("shopCategoryId", Integer.toString(categoryId));
                } else if (categoryTypeId > 0) {
                    params.put("shopTypeId", Integer.toString(categoryTypeId));
                }

                return params;
            }

            ;

        };
        requestQueue.add(request);
    }

}
