/*
 * Shows a paged list of shops for one category, which the user can narrow with a district or area
 * drop-down and a mall drop-down. onCreateView binds the views and calls config, which requests
 * the category's mall list. Each mall list response rebuilds the mall drop-down, resets the mall
 * to all malls and starts a fresh shop list through dropDownBarClickCallAPI. getShopListApi
 * fetches pages of GET_SEARCHING_RESULT_SIZE shops, and the scroll listener asks for the next page
 * at the end of the list. The filter lives in the districtId, areaCode and mallId fields, and
 * Volley results are applied to the adapter through handler.post.
 */
package hk.com.cyroren.link.fragment.other.category_shop_list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.fragment.other.shop_dine_directory.ShopDineAdapter;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryShopListFragment extends DropDownFragment {

    /**
     * Category whose malls and shops are requested. Set it with setCategoryId before onCreateView:
     * config hands it to the adapter, and every request sends it as categoryId.
     */
    public int categoryId;
    private String categoryName;
    /**
     * Picks the analytics screen names: true gives the Shopping Directory names, false gives the
     * Dining Directory names.
     */
    public boolean isShoppingDirectoryIn = false;

    public boolean isShoppingDirectoryIn() {
        return isShoppingDirectoryIn;
    }

    public void setIsShoppingDirectoryIn(boolean isShoppingDirectoryIn) {
        this.isShoppingDirectoryIn = isShoppingDirectoryIn;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    // main view
    private View mainLayout, rootLayout;
    // district bar
    private View dropDownBar;
    // mall bar and list
    private View mallDropDownBar, mallDropDownListView;
    // list
    private ListView shopListView;
    private TextView noResultTv;

    /**
     * Page size for shop requests, and also the threshold the scroll listener compares resultCount
     * against. It is static and not final, so a change affects every instance.
     */
    public static int GET_SEARCHING_RESULT_SIZE = 20;

    // adapter
    private ShopDineAdapter shopDineAdapter;
    /**
     * -1 means no district is chosen. Together with areaCode (null or empty for none) and mallId
     * (-1 for all malls), it forms the current shop filter. The shop request, the scroll listener
     * and the item click all read this filter.
     */
    private int districtId = -1;
    private String areaCode;
    private int mallId;

    /**
     * isLoadMore is true while the adapter holds fewer shops than resultCount. isLoading is true
     * from the start of a shop request until its result is applied or it fails, which stops the
     * scroll listener from sending overlapping page requests. resultCount is the server's shopSize
     * total for the current filter.
     */
    private boolean isLoadMore = false;
    private boolean isLoading = false;
    private int resultCount = 0;
    /**
     * Counts filter changes, so that a shop list response sent before the latest change is
     * ignored.
     */
    private int shopListRequestId = 0;

    /**
     * Sets fragmentId to the class name and stores the title. The category and the
     * shopping-directory flag are not set here and must be given through their setters afterwards.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        CategoryShopListFragment f = new CategoryShopListFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    public CategoryShopListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters here. findDistrictDropDownView assigns the inherited drop-down fields so
        // they are set when configDropDownLayout runs. findView must come before config, which
        // uses the mall bar, rootLayout and the shop list view.
        mainLayout = inflater.inflate(R.layout.fragment_category_shop_list,
                container, false);
        findDistrictDropDownView(mainLayout);
        configDropDownLayout(mainLayout, false);
        findView(mainLayout);
        config();
        return mainLayout;
    }

    /**
     * Runs once for each created view. It requests the unfiltered mall list, shows an empty mall
     * drop-down with no listener until that list arrives, and wires the district drop-down, the
     * shop adapter, item clicks and paging.
     */
    private void config() {
        // get all mall
        getMallListApi(null, -1);
        // set mall
        setDropDownList(mallDropDownBar, mallDropDownListView,
                R.drawable.general_dropdown_icon_mall, R.string.all_malls,
                new ArrayList<String>(), null);
        // Each district choice stores its id and area code in the fields and reloads the mall
        // list. A row with id -1 and no area code means all districts. Otherwise the district id
        // is passed when set, or else only the area code, so each mall request filters by one of
        // the two at most.
        setDropDownOnClickListener(new DropDownOnClickListener() {

            @Override
            public void onDropDownClick(int position) {
                if (districtsList != null) {
                    districtId = districtsList.get(position).getId();
                    areaCode = districtsList.get(position).getAreaCode();
                    if (districtId == -1
                            && TextUtils.isEmpty(districtsList.get(position)
                                    .getAreaCode())) {
                        getMallListApi(null, -1);
                    } else {
                        if (districtId != -1) {
                            getMallListApi(null,
                                    districtsList.get(position).getId());
                        } else {
                            getMallListApi(districtsList.get(position)
                                    .getAreaCode(), -1);
                        }
                    }
                }

            }
        });

        // config shop list
        shopDineAdapter = new ShopDineAdapter(getActivity(),
                new ArrayList<Shop>());
        // The adapter gets the same category id used in the requests.
        shopDineAdapter.setShopCategoryTypeId(categoryId);
        shopListView.setAdapter(shopDineAdapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (shopDineAdapter != null) {
                    // The click position indexes straight into the adapter's list. With no mall
                    // chosen (mallId -1), the shop opens a shop-selection screen scoped by the
                    // current district and area; otherwise it opens the shop page of the chosen
                    // mall.
                    int shopId = shopDineAdapter.getShopList().get(position)
                            .getId();
                    String shopName = shopDineAdapter.getShopList()
                            .get(position).getName();
                    if (mallId == -1) {
                        IntentUtils.goSelectShopActivity(shopId, shopName,
                                getActivity(), districtId, areaCode);
                    } else {
                        IntentUtils.goShopActivity(shopId, shopName,
                                getActivity(), mallId);
                    }
                    }

            }
        });

        shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible and the list is not empty, and the next page
                // starts at the current adapter size. Example with resultCount 45: the first page
                // holds 20, so isLoadMore is set. Scrolling to the end requests offset 20, then
                // offset 40, which returns 5. With 45 held, isLoadMore turns false and loading
                // stops. A total of 20 or less never pages, because resultCount must exceed the
                // page size.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != 0) {
                    if (isLoadMore && !isLoading) {
                        if (resultCount > GET_SEARCHING_RESULT_SIZE) {
                            getShopListApi(mallId, categoryId, areaCode,
                                    districtId, shopDineAdapter.getShopList()
                                            .size(),
                                    GET_SEARCHING_RESULT_SIZE);
                        }

                    }
                }

            }
        });

    }

    /**
     * Looks up the mall bar, its pop-up list, the shop list and the no-result text inside the
     * inflated layout. rootLayout is made visible once a mall list response is handled.
     */
    private void findView(View mainLayout) {
        rootLayout = mainLayout.findViewById(R.id.root_layout);
        mallDropDownBar = mainLayout.findViewById(R.id.mall_drop_down_bar);
        mallDropDownListView = mainLayout.findViewById(R.id.mall_down_list_view);
        // shop list
        shopListView = (ListView) mainLayout.findViewById(R.id.shop_list_view);
        // no result text
        noResultTv = (TextView) mainLayout.findViewById(R.id.no_result_text);

    }

    /* find view */
    private void findDistrictDropDownView(View mainLayout) {
        // Binds the district bar and its pop-up list into the inherited fields. selectRegionLayout
        // is the bar itself, while the area layout and the district list view come from inside the
        // pop-up layout.
        dropDownBar = mainLayout
                .findViewById(R.id.district_drop_down_bar);
        View dropDownListViewLayout = mainLayout
                .findViewById(R.id.district_drop_down_list_view);
        selectRegionTv = (TextView) dropDownBar.findViewById(R.id.region_item);
        selectRegionLayout = dropDownBar;
        dropDownViewLayout = dropDownListViewLayout;
        triangleIv = (ImageView) dropDownBar
                .findViewById(R.id.triangle_indicator);
        areaLayout = (LinearLayout) dropDownListViewLayout
                .findViewById(R.id.area_layout);
        districtListView = (ListView) dropDownListViewLayout
                .findViewById(R.id.district_list_view);
    }

    // mall names for the mall drop-down list
    private ArrayList<String> convertToStringList(
            ArrayList<ShoppingMall> shoppingMallList) {
        // Keeps the order of the mall list, so a drop-down position indexes the same mall in
        // shoppingMallList.
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<>();
        for (int i = 0; i < shoppingMallList.size(); i++) {
            shopCategoryTypeStringList.add(shoppingMallList.get(i)
                    .getMallName());
        }
        return shopCategoryTypeStringList;
    }

    // get the shopping malls, filtered by district or area if given

    public void getMallListApi(final String areaCode, final int districtId) {
        // The request sends only the base parameters and categoryId. The areaCode and districtId
        // arguments filter the returned malls on the device, and they are kept so the retry path
        // can repeat the same filter. These parameters shadow the fields of the same names.
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN
                + "/api/shopCentre/listByCategory";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(
                TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            // A body that is not JSON shows the retry layout, and the null check
                            // below then skips the rest.
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMallListRetry(areaCode, districtId);
                        }
                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse
                                    .optJSONObject("data");
                            final ArrayList<ShoppingMall> shoppingMallList = new ArrayList<>();
                            JSONArray shopCenterHighlightJA = dataJO != null ? dataJO
                                    .optJSONArray("shopCentres") : null;
                            if (shopCenterHighlightJA != null) {
                                int length = shopCenterHighlightJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject shopCenterHighlightJO = shopCenterHighlightJA
                                            .optJSONObject(i);
                                    if (shopCenterHighlightJO != null) {
                                        ShoppingMall shoppingMall = ShoppingMall
                                                .parseFrom(shopCenterHighlightJO);
                                        if (shoppingMall != null) {
                                            // With neither filter, every parsed mall is kept.
                                            // Otherwise a mall is kept when its district id equals
                                            // districtId, or when its district's area code equals
                                            // areaCode ignoring case. For example, districtId 5
                                            // with no area code keeps only malls whose district id
                                            // is 5.
                                            if (districtId == -1
                                                    && TextUtils.isEmpty(areaCode)) {
                                                shoppingMallList
                                                        .add(shoppingMall);
                                            } else {
                                                if (districtId != -1) {
                                                    if (districtId == shoppingMall
                                                            .getMallDistrict()
                                                            .getId()) {
                                                        shoppingMallList
                                                                .add(shoppingMall);

                                                    }
                                                }
                                                if (!TextUtils
                                                        .isEmpty(areaCode)) {
                                                    if (areaCode
                                                            .equalsIgnoreCase(shoppingMall
                                                                    .getMallDistrict()
                                                                    .getArea()
                                                                    .getCode())) {
                                                        shoppingMallList
                                                                .add(shoppingMall);
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }
                            }

                            // UI changes run through handler.post, and only while the fragment is
                            // attached. A new mall list always resets mallId to -1 and reloads the
                            // shops, so any previously chosen mall is dropped whenever the
                            // district changes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        rootLayout.setVisibility(View.VISIBLE);
                                        mallId = -1;
                                        dropDownBarClickCallAPI();
                                        setDropDownList(
                                                mallDropDownBar,
                                                mallDropDownListView,
                                                R.drawable.general_dropdown_icon_mall,
                                                R.string.all_malls,
                                                convertToStringList(shoppingMallList),
                                                new DropDownOnClickListener() {

                                                    @Override
                                                    public void onDropDownClick(
                                                            int position) {
                                                        // Position -1 stands for the all-malls entry. Any
                                                        // other position indexes the shoppingMallList
                                                        // captured by this listener, so it stays in step
                                                        // with the names shown.
                                                        if (position == -1) {
                                                            mallId = -1;
                                                        } else {
                                                            mallId = shoppingMallList
                                                                    .get(position)
                                                                    .getMallId();
                                                        }

                                                        dropDownBarClickCallAPI();
                                                    }
                                                });
                                    }
                                }
                            });

                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::"
                                + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures take the same retry path as an unparsable body, keeping the
                // current area and district arguments.
                showMallListRetry(areaCode, districtId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getBaseParams supplies the shared request parameters, and categoryId is read
                // when Volley asks for the parameters, not when the request is built.
                HashMap<String, String> params = TheLinkApiConfig
                        .getBaseParams(getActivity());
                params.put("categoryId",
                        Integer.toString(categoryId));

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Shows the no-network layout, whose retry repeats the mall list request with the same
     * filter.
     */
    private void showMallListRetry(final String areaCode, final int districtId) {

        showNoNetworkLayout(mainLayout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry runs configDropDownLayout again before repeating the mall request with
                // the same filter.
                configDropDownLayout(mainLayout, false);
                getMallListApi(areaCode, districtId);
            }
        });
        // While the no-network layout is shown, both bars lose their click listeners, so neither
        // drop-down can be opened until a retry.
        mallDropDownBar.setOnClickListener(null);
        dropDownBar.setOnClickListener(null);
    }

    /**
     * Starts a fresh search for the current filter. Bumping shopListRequestId makes in-flight
     * responses stale, and clearing isLoadMore makes the next response replace the list instead of
     * appending. The adapter is emptied at once so old shops don't linger, and the request always
     * starts at offset 0.
     */
    public void dropDownBarClickCallAPI() {
        shopListRequestId++;
        isLoadMore = false;
        shopDineAdapter.setShopList(new ArrayList<Shop>());
        shopDineAdapter.notifyDataSetChanged();
        getShopListApi(mallId, categoryId, areaCode, districtId, 0,
                GET_SEARCHING_RESULT_SIZE);
    }

    public void getShopListApi(final int shoppingMallId,
                               final int shopCategoryId, final String areaCode, final int districtId,
                               final int offset, final int size) {
        // Hides the no-result text, marks a load in progress and captures the current request id.
        // Both the listener and the posted runnable compare this id with shopListRequestId before
        // touching any state.
        noResultTv.setVisibility(View.GONE);
        isLoading = true;
        final int requestId = shopListRequestId;
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN
                + "/api/shopCentre/shopListByCategory";
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: shoppingMallId" + shoppingMallId);
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: areaCode" + areaCode);
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: districtId" + districtId);
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: offset" + offset);
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(
                TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && requestId == shopListRequestId) {
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isLoading = false;
                            }
                            // Analytics is sent only when a category is given. The screen name
                            // depends on whether a mall is selected and on isShoppingDirectoryIn,
                            // and it is sent for every accepted response, including later pages.
                            if (shopCategoryId != -1) {
                                if (shoppingMallId == -1) {
                                    if (isShoppingDirectoryIn) {
                                            GAManager
                                                    .sendScreenViewWithCustomDimension(
                                                            getActivity().getApplication(),
                                                            "Shopping Directory (Category selected)",
                                                            GAManager.getGADataList(jsonResponse));
                                    } else {
                                            GAManager
                                                    .sendScreenViewWithCustomDimension(
                                                            getActivity().getApplication(),
                                                            "Dining Directory (Category selected)",
                                                            GAManager.getGADataList(jsonResponse));

                                    }
                                } else {
                                    if (isShoppingDirectoryIn) {
                                        GAManager
                                                .sendScreenViewWithCustomDimension(
                                                        getActivity().getApplication(),
                                                        "Shopping Directory (Mall & Category selected)",
                                                        GAManager.getGADataList(jsonResponse));
                                    } else {
                                                GAManager
                                                        .sendScreenViewWithCustomDimension(
                                                                getActivity().getApplication(),
                                                                "Dining Directory (Mall & Category selected)",
                                                                GAManager.getGADataList(jsonResponse));
                                    }
                                }
                            }
                            if (jsonResponse != null) {
                                JSONObject dataJO = jsonResponse
                                        .optJSONObject("data");
                                // shopSize is the server's total for the filter, not the size of
                                // this page. If data is missing, the total counts as 0.
                                resultCount = dataJO != null ? dataJO.optInt("shopSize") : 0;
                                final ArrayList<Shop> shopList = new ArrayList<Shop>();
                                JSONArray shopJA = dataJO != null ? dataJO.optJSONArray("shops") : null;
                                if (shopJA != null) {
                                    int length = shopJA.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject shopJO = shopJA
                                                .optJSONObject(i);
                                        if (shopJO != null) {
                                            Shop shop = Shop
                                                    .parseFrom(shopJO);
                                            if (shop != null) {
                                                shopList.add(shop);
                                            }

                                        }
                                    }
                                }
                                // The id and attachment checks are repeated here because the
                                // runnable runs later, when the filter may already have changed.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getActivity() != null && requestId == shopListRequestId) {
                                            // isLoadMore false means this is the first page for
                                            // the filter, so the list is replaced and the
                                            // no-result text is shown if it is empty. Otherwise
                                            // the page is appended to what the adapter already
                                            // holds.
                                            if (!isLoadMore) {
                                                if (shopList.size() == 0) {
                                                    noResultTv
                                                            .setVisibility(View.VISIBLE);
                                                }
                                                shopDineAdapter
                                                        .setShopList(shopList);
                                            } else {
                                                shopDineAdapter
                                                        .addShopList(shopList);
                                            }
                                            shopDineAdapter
                                                    .notifyDataSetChanged();
                                            // Paging stays enabled only while fewer shops are held
                                            // than resultCount, and isLoading is cleared last so
                                            // the scroll listener sees the updated isLoadMore.
                                            if (shopDineAdapter.getShopList()
                                                    .size() < resultCount) {
                                                isLoadMore = true;
                                            } else {
                                                isLoadMore = false;
                                            }
                                            isLoading = false;

                                        }
                                    }
                                });
                            }
                            DebugLogger.i(getClass().getSimpleName(), "API::"
                                    + response);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // allow another load attempt after a failed request
                isLoading = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig
                        .getBaseParams(getActivity());
                // A chosen mall overrides district and area. With no mall chosen, districtId and
                // areaCode are each sent only when set, and both can be sent together.
                if (shoppingMallId != -1) {
                    params.put("shopCentreId",
                            Integer.toString(shoppingMallId));
                } else {
                    if (districtId != -1) {
                        params.put("districtId",
                                Integer.toString(districtId));
                    }
                    if (!TextUtils.isEmpty(areaCode)) {
                        params.put("areaCode", areaCode);
                    }
                }
                // offset, size and categoryId are sent with every shop request, whichever filter
                // is active.
                params.put("offset", Integer.toString(offset));
                params.put("size", Integer.toString(size));
                params.put("categoryId",
                        Integer.toString(shopCategoryId));
                return params;
            }
        };
        requestQueue.add(request);
    }

}
