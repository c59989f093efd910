/*
 * Shows a paged list of dining shops that the user filters by district or area, by mall and by
 * cuisine category, each list coming from a Volley request. onCreateView binds the views and
 * config() starts the mall list request. Its response rebuilds the mall drop-down, resets the
 * category, keeps or clears the chosen mall, then requests the first shop page and the category
 * list. Choosing a district requests the mall list again, choosing a mall reloads shops and
 * categories, and choosing a category reloads shops. The filter fields and paging flags are shared
 * by every callback, and a request counter drops shop responses that a newer request has replaced.
 */
package hk.com.cyroren.link.fragment.menu.dining_directory;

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
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopType;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiningDirectoryFragment extends DropDownFragment {
    // Layout Main
    private View mainLayout;
    // Drop Down Layout
    private View dropDownBar;
    private View mallDropDownBar;
    private View cateDropDownBar;
    private View mallDropDownListView;
    private View cateDropDownListView;
    private ShopDineAdapter shopDineAdapter;
    private ListView shopListView;
    private View rootLayout;
    private TextView noResultTv;

    /**
     * -1 stands for all cuisines and is the value the category drop-down's 'All' entry sets.
     */
    private int categoryId = -1;
    /**
     * -1 stands for all malls. The field stays 0 until the first mall list response sets it,
     * unless setMallId was called with a mall to preselect.
     */
    private int mallId;
    /**
     * -1 stands for no district. districtId and areaCode are copied from the district drop-down
     * and sent with mall and shop list requests.
     */
    private int districtId = -1;
    private String areaCode;
    private String categoryName;

    // to distinguish which page user selected and put mallId as mallId for calling api to get restaurant list
    private boolean isPutExtraValue = false;

    /**
     * True while the adapter holds fewer shops than the server's total. It decides whether a shop
     * response replaces or extends the list, and gates scroll paging.
     */
    private boolean isLoadMore = false;
    /**
     * Set when a shop list request starts and cleared when it finishes or fails, so repeated
     * onScroll calls don't queue duplicate page requests.
     */
    private boolean isLoading = false;
    /**
     * Total number of matching shops reported by the server in shopSize, not the number loaded so
     * far.
     */
    private int resultCount = 0;
    // Incremented for every shop list request, so only the latest response is applied.
    private int shopListRequestSeq = 0;

    /**
     * Page size sent as "size" with every shop list request, and the total a search must exceed
     * before scroll paging runs.
     */
    public static int GET_SEARCHING_RESULT_SIZE = 20;

    public int getMallId() {
        return mallId;
    }

    /**
     * Used together with setIsPutExtraValue(true) before the mall list loads, so its response
     * keeps this mall selected instead of resetting to all malls.
     */
    public void setMallId(int mallId) {
        this.mallId = mallId;
    }

    public boolean isPutExtraValue() {
        return isPutExtraValue;
    }

    /**
     * Read once by the next mall list response, which clears it after use.
     */
    public void setIsPutExtraValue(boolean isPutExtraValue) {
        this.isPutExtraValue = isPutExtraValue;
    }

    /**
     * Sets the inherited fragmentId to the class name and stores the title. No filter is set here.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        DiningDirectoryFragment f = new DiningDirectoryFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    public DiningDirectoryFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is held in a local that shadows the mainLayout field. It is passed to
        // every lookup below and returned.
        View mainLayout = inflater.inflate(R.layout.fragment_dining_directory, container, false);
        // Fills the inherited district drop-down fields from this layout before
        // configDropDownLayout is called on the same layout.
        findDistrictDropDownView(mainLayout);
        configDropDownLayout(mainLayout, false);

        // findView must run before config(), which uses shopListView, mallDropDownBar and
        // rootLayout and would fail on null views.
        findView(mainLayout);
        config();

        GAManager.sendScreenView(getActivity().getApplication(), "Dining Directory (All)");
        return mainLayout;
    }

    /**
     * Starts an unfiltered mall list request, then wires the district, list click and scroll
     * listeners. The mall drop-down is first set with an empty list until that response rebuilds
     * it.
     */
    private void config() {
        getMallListApi(null, -1);

        // Set Mall drop down bar
        setDropDownList(mallDropDownBar, mallDropDownListView, R.drawable.general_dropdown_icon_mall,
                R.string.all_malls, new ArrayList<String>(), null);
        // A district choice only refetches malls. The shop list and categories reload when that
        // response arrives, since its handler calls dropDownBarClickCallAPI and
        // getShopCategoryTypeApi.
        setDropDownOnClickListener(new DropDownOnClickListener() {
            @Override
            public void onDropDownClick(int position) {
                if (districtsList != null) {
                    // Both values are stored on the fragment so later shop requests and shop
                    // clicks use the same district filter.
                    districtId = districtsList.get(position).getId();
                    areaCode = districtsList.get(position).getAreaCode();
                    // The district id wins over the area code. An entry with id 5 sends
                    // districtId=5 only, while an entry with id -1 and a non-empty area code sends
                    // only areaCode.
                    if (districtId == -1 && TextUtils.isEmpty(areaCode)) {
                        // 'All'
                        getMallListApi(null, -1);
                    } else if (districtId != -1) {
                        getMallListApi(null, districtId);
                    } else {
                        getMallListApi(areaCode, -1);
                    }
                }
            }
        });

        // Init shop list
        shopDineAdapter = new ShopDineAdapter(getActivity(), new ArrayList<Shop>());
        shopListView.setAdapter(shopDineAdapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (shopDineAdapter != null) {
                    // Position i indexes the adapter's current list, which was replaced or
                    // extended by the latest shop response.
                    int id = shopDineAdapter.getShopList().get(i).getId();
                    String shopName = shopDineAdapter.getShopList().get(i).getName();
                    // With no mall chosen, the shop is opened with the district and area filters.
                    // Otherwise it opens with the selected mall id.
                    if (mallId == -1) {
                        IntentUtils.goSelectShopActivity(id, shopName, getActivity(), districtId, areaCode);
                    } else {
                        IntentUtils.goShopActivity(id, shopName, getActivity(), mallId);
                    }
                }
            }
        });
        shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fetches the next page once the last row is visible, the list is not empty, the
                // server reported more shops, no request is running, and the total exceeds one
                // page. With shopSize 45, pages are requested at offsets 0, 20 and 40. After 45
                // shops are loaded isLoadMore becomes false and scrolling stops fetching.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && (totalItemCount != 0) && (isLoadMore) && (!isLoading) && (resultCount > GET_SEARCHING_RESULT_SIZE)) {
                    // The offset is the number of shops already held, so pages follow on without
                    // gaps as long as each earlier page was appended.
                    getShopListApi(mallId, categoryId, areaCode, districtId, shopDineAdapter.getShopList().size(), GET_SEARCHING_RESULT_SIZE);
                }
            }
        });
    }

    /**
     * Assigns the inherited district drop-down fields. The bar itself doubles as
     * selectRegionLayout, and the list container doubles as dropDownViewLayout.
     */
    private void findDistrictDropDownView(View mainLayout) {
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
        mallDropDownListView = mainLayout.findViewById(R.id.mall_down_list_view);

        rootLayout = mainLayout.findViewById(R.id.root_layout);

        cateDropDownBar = mainLayout.findViewById(R.id.category_drop_down_bar);
        cateDropDownListView = mainLayout.findViewById(R.id.category_down_list_view);
        shopListView = (ListView) mainLayout.findViewById(R.id.shop_list_view);
        noResultTv = (TextView) mainLayout.findViewById(R.id.no_result_text);
    }

    /**
     * Keeps the same order as the input, so a drop-down position maps straight back to an index in
     * shoppingMallList.
     */
    private ArrayList<String> convertShoppingMallToStringList(final ArrayList<ShoppingMall> shoppingMallList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<String>();

        for (int i = 0; i < shoppingMallList.size(); i++) {
            shopCategoryTypeStringList.add(shoppingMallList.get(i).getMallName());

        }

        return shopCategoryTypeStringList;
    }

    // get index of the mall with the given id, -1 if not found
    private int getIndexByMallId(ArrayList<ShoppingMall> shoppingMallList, int mallId) {
        int selectIndex = -1;
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<String>();

        for (int i = 0; i < shoppingMallList.size(); i++) {
            if (shoppingMallList.get(i).getMallId() == mallId) {
                selectIndex = i;
            }
        }
        return selectIndex;
    }

    /**
     * Names are kept in list order, so a drop-down position is also the index into
     * shopCategoryTypeList.
     */
    private ArrayList<String> convertCategoryTypeToStringList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<String>();
        for (int i = 0; i < shopCategoryTypeList.size(); i++) {
            shopCategoryTypeStringList.add(shopCategoryTypeList.get(i).getName());
        }

        return shopCategoryTypeStringList;
    }

    /**
     * Rebuilds the category drop-down. Any pick reloads the first shop page with the new category
     * and the current mall and district.
     */
    public void setCateDropDownList(final ArrayList<ShopCategoryType> shopCategoryTypeList) {
        setDropDownList(cateDropDownBar, cateDropDownListView,
                R.drawable.general_dropdown_icon_dining, R.string.all_cuisines,
                convertCategoryTypeToStringList(shopCategoryTypeList), new DropDownOnClickListener() {
                    @Override
                    public void onDropDownClick(int position) {
                        // -1 is the drop-down's 'All cuisines' entry. Any other position indexes
                        // the list this listener captured.
                        if (position == -1) {
                            categoryId = -1;
                        } else {
                            categoryId = shopCategoryTypeList.get(position).getId();
                        }
                        dropDownBarClickCallAPI();
                    }
                });
    }

    /**
     * Resets paging and empties the adapter at once, so the old rows disappear before the first
     * page of the new filter arrives.
     */
    public void dropDownBarClickCallAPI() {
        // With isLoadMore false, the response replaces the list instead of appending to rows from
        // the previous filter.
        isLoadMore = false;
        shopDineAdapter.setShopList(new ArrayList<Shop>());
        // Tells the adapter which category is active.
        shopDineAdapter.setShopCategoryTypeId(categoryId);
        shopDineAdapter.notifyDataSetChanged();
        // Always asks for the first page at offset 0 with the current mall, category, area and
        // district.
        getShopListApi(mallId, categoryId, areaCode, districtId, 0, GET_SEARCHING_RESULT_SIZE);
    }

    /**
     * Requests the malls matching the given area or district. Passing null and -1 asks for all
     * malls. On success it rebuilds the mall drop-down and reloads shops and categories. On a
     * parse error or a network error it shows the retry layout.
     */
    public void getMallListApi(final String areaCode, final int districtId) {
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/list";
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // jsonResponse stays null after this, so the success path below is
                            // skipped and only the retry layout appears.
                            showMallListRetry(areaCode, districtId);
                        }

                        if (jsonResponse != null) {
                            // A missing "data" object or "shopCentres" array yields an empty mall
                            // list rather than an error. Non-object or unparseable entries are
                            // skipped.
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            final ArrayList<ShoppingMall> shoppingMallList = new ArrayList<ShoppingMall>();
                            JSONArray shopCenterHighlightJA = dataJO != null ? dataJO.optJSONArray("shopCentres") : null;
                            if (shopCenterHighlightJA != null) {
                                int length = shopCenterHighlightJA.length();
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

                            // UI changes run through handler and are skipped if the fragment has
                            // lost its activity.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        rootLayout.setVisibility(View.VISIBLE);

                                        // The listener captures this response's mall list, so
                                        // positions always index the malls shown in the drop-down.
                                        setDropDownList(mallDropDownBar, mallDropDownListView,
                                                R.drawable.general_dropdown_icon_mall,
                                                R.string.all_malls,
                                                convertShoppingMallToStringList(shoppingMallList), new DropDownOnClickListener() {
                                                    @Override
                                                    public void onDropDownClick(int position) {
                                                        // A mall choice resets the category to all cuisines
                                                        // and reloads both the shop list and the category
                                                        // list for that mall.
                                                        if (position == -1) {
                                                            mallId = -1;
                                                        } else {
                                                            mallId = shoppingMallList.get(position).getMallId();
                                                        }

                                                        // call shop list api
                                                        categoryId = -1;
                                                        dropDownBarClickCallAPI();
                                                        getShopCategoryTypeApi(mallId);
                                                    }
                                                });

                                        // Every mall list refresh, for example after a district
                                        // change, clears the category.
                                        categoryId = -1;
                                        // Without a preselected mall, the filter resets to all
                                        // malls.
                                        if (!isPutExtraValue) {
                                            mallId = -1;
                                        } else {
                                            // preselect the mall passed in from another page
                                            int selectMallIndex = getIndexByMallId(shoppingMallList, mallId);
                                            DebugLogger.i(getClass().getSimpleName(), "selectMallIndex:" + selectMallIndex);
                                            if (selectMallIndex != -1) {
                                                updateDropDownBarColor(mallDropDownBar, mallDropDownListView, getIndexByMallId(shoppingMallList, mallId));
                                            }
                                            // Cleared so that the next mall list refresh resets to
                                            // all malls.
                                            isPutExtraValue = false;
                                        }
                                        // Loads the first shop page and then the categories for
                                        // the mall now in mallId.
                                        dropDownBarClickCallAPI();
                                        // call shop category Api
                                        getShopCategoryTypeApi(mallId);
                                    }
                                }
                            });
                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMallListRetry(areaCode, districtId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these as the request parameters. Each filter is added only when
                // set, so null and -1 send just the base parameters.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                if (districtId != -1) {
                    params.put("districtId", Integer.toString(districtId));
                }
                if (!TextUtils.isEmpty(areaCode)) {
                    params.put("areaCode", areaCode);
                }

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Shows the no-network layout, whose retry repeats the mall list request with the same
     * filters. Skipped once the fragment has lost its activity.
     */
    private void showMallListRetry(final String areaCode, final int districtId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    showNoNetworkLayout(getView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            configDropDownLayout(getView(), false);
                            getMallListApi(areaCode, districtId);
                        }
                    });
                    // Detaches the mall and district bar click handlers so neither drop-down opens
                    // while the no-network layout is shown.
                    mallDropDownBar.setOnClickListener(null);
                    dropDownBar.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * For -1 the categories come from the cached global settings, with no request. For a real mall
     * they are requested from the server. Either way setCateDropDownList rebuilds the drop-down.
     */
    public void getShopCategoryTypeApi(final int shoppingMallId) {
        if (shoppingMallId == -1) {
            //Get from global setting cache
            ArrayList<ShopType> shopTypeList = TheLinkApiConfig.globalVersionSettings.getShopTypeList();
            // Only the shop type with id 2 supplies categories. If several entries have that id,
            // each call rebuilds the drop-down and the last one stays.
            for (int i = 0; i < shopTypeList.size(); i++) {
                if (shopTypeList.get(i).getId() == 2) {
                    final ArrayList<ShopCategoryType> shopCategoryTypeList = shopTypeList.get(i).getShopCategoryTypeList();
                    setCateDropDownList(shopCategoryTypeList);
                }
            }
        } else {
            RequestQueue requestQueue = getRequestQueue();
            String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/diningCategoryList";
            DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
            StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (JSONException e) {
                                // The exception is only logged. With jsonResponse null nothing is
                                // posted, so the drop-down keeps its earlier categories.
                                e.printStackTrace();
                            }
                            if (jsonResponse != null) {
                                JSONObject dataJO = jsonResponse.optJSONObject("data");
                                final ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<ShopCategoryType>();
                                // A missing array gives an empty list, which still rebuilds the
                                // drop-down with nothing but its 'All' entry.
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
                                            setCateDropDownList(shopCategoryTypeList);
                                        }
                                    }
                                });
                            }
                            DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored, so the category drop-down keeps whatever it showed before.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                    // The mall id is always sent here, because this branch runs only for ids other
                    // than -1.
                    params.put("shopCentreId", Integer.toString(shoppingMallId));
                    return params;
                }
            };

            requestQueue.add(request);
        }
    }

    /**
     * @param shopCategoryId -1 presents that user select 'All' category
     */
    public void getShopListApi(final int shoppingMallId, final int shopCategoryId, final String areaCode, final int districtId, final int offset, final int size) {
        // Hides the no-result text and marks loading before the request, so the scroll listener
        // won't start another page meanwhile.
        noResultTv.setVisibility(View.GONE);
        isLoading = true;
        // Each call takes a new number. Only the response whose number still matches
        // shopListRequestSeq is applied below.
        final int requestSeq = ++shopListRequestSeq;
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopCentre/shopListByCategory";
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: shoppingMallId" + shoppingMallId);
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: areaCode" + areaCode);
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: districtId" + districtId);
        DebugLogger.i(getClass().getSimpleName(), "getShopListApi: shopCategoryTypeId" + shopCategoryId);
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the activity is gone is ignored entirely,
                        // isLoading included.
                        if (getActivity() != null) {
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Clears the loading flag, then falls through. Analytics may still
                                // get a null response, but the list is not touched.
                                isLoading = false;
                            }

                            // Analytics are sent only when a specific category is chosen, with a
                            // screen name that depends on whether a mall is also chosen.
                            if (shopCategoryId != -1) {
                                // send GA with custom dimension
                                if (shoppingMallId == -1) {
                                    GAManager.sendScreenViewWithCustomDimension(
                                            getActivity().getApplication(),
                                            "Dining Directory (Category selected)",
                                            GAManager.getGADataList(jsonResponse));
                                } else {
                                    GAManager.sendScreenViewWithCustomDimension(
                                            getActivity().getApplication(),
                                            "Dining Directory (Mall & Category selected)",
                                            GAManager.getGADataList(jsonResponse));
                                }
                            }

                            if (jsonResponse != null) {
                                JSONObject dataJO = jsonResponse.optJSONObject("data");
                                // No data object means no change to the list, and paging may be
                                // tried again later.
                                if (dataJO == null) {
                                    isLoading = false;
                                    return;
                                }
                                // Total count of matching shops on the server, or 0 if missing,
                                // which turns paging off once applied.
                                final int shopSize = dataJO.optInt("shopSize");
                                final ArrayList<Shop> shopList = new ArrayList<Shop>();
                                JSONArray shopJA = dataJO.optJSONArray("shops");
                                if (shopJA != null) {
                                    int length = shopJA.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject shopJO = shopJA.optJSONObject(i);
                                        if (shopJO != null) {
                                            Shop shop = Shop.parseFrom(shopJO);
                                            if (shop != null) {
                                                shopList.add(shop);
                                            }
                                        }
                                    }
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops stale pages. If a mall is picked while request 1
                                        // is pending, request 2 is sent and request 1's late
                                        // response fails 1 == 2 and is discarded.
                                        if (getActivity() != null && requestSeq == shopListRequestSeq) {
                                            resultCount = shopSize;
                                            // isLoadMore false marks a first page, which replaces
                                            // the list and shows the no-result text when empty. A
                                            // later page is appended.
                                            if (!isLoadMore) {
                                                if (shopList.size() == 0) {
                                                    noResultTv.setVisibility(View.VISIBLE);
                                                }

                                                shopDineAdapter.setShopList(shopList);
                                            } else {
                                                shopDineAdapter.addShopList(shopList);
                                            }
                                            shopDineAdapter.notifyDataSetChanged();

                                            // For example, 20 shops held with a total of 45 keeps
                                            // paging on, while 45 of 45 turns it off.
                                            if (shopDineAdapter.getShopList().size() < resultCount) {
                                                isLoadMore = true;
                                            } else {
                                                isLoadMore = false;
                                            }
                                            isLoading = false;
                                        }
                                    }
                                });
                            }
                            DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures only clear the loading flag. The list stays as it was, and scrolling to
                // the end can request the same page again.
                isLoading = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                // areaCode and districtId are only sent when no mall is selected
                if (shoppingMallId != -1) {
                    params.put("shopCentreId", Integer.toString(shoppingMallId));
                } else {
                    if (districtId != -1) {
                        params.put("districtId", Integer.toString(districtId));
                    }
                    if (!TextUtils.isEmpty(areaCode)) {
                        params.put("areaCode", areaCode);
                    }
                }

                // offset and size page the results. dropDownBarClickCallAPI sends 0, and the
                // scroll listener sends the number of shops already held.
                params.put("offset", Integer.toString(offset));
                params.put("size", Integer.toString(size));
                // With no category chosen, categoryId is left out, so the server filters only by
                // mall or district and by shopTypeId.
                if (shopCategoryId != -1) {
                    params.put("categoryId", Integer.toString(shopCategoryId));
                }
                // Fixed at 2, the same shop type id used to pick the cached categories in
                // getShopCategoryTypeApi.
                params.put("shopTypeId", Integer.toString(2));

                return params;
            }
        };
        requestQueue.add(request);
    }
}
