/*
 * Shows a paged list of shops or restaurants in one mall, with a drop-down that filters by
 * category; isShop chooses between the two and must be set before the view is created.
 * onCreateView builds the drop-down from cached version settings, then requests the category list
 * and the first page of shops through Volley. A category pick clears the list and restarts from
 * offset zero, while scrolling to the end requests the next page, using the current list size as
 * the offset. The scroll listener, the click handler and the response callbacks share isLoading,
 * isLoadMore, resultCount and shopListRequestId.
 */
package hk.com.cyroren.link.fragment.other.shop_dine_directory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopType;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDineDirectoryFragment extends DropDownFragment {

    private View dropDownBar, dropDownListView;
    private View rootLayout;
    private int dropDownBarStringResId;
    private int dropDownBarImageResId;
    private ArrayList<ShopType> shopTypeList;

    private String shoppingMallName;
    /**
     * Sent as shopCentreId in both requests, and passed along when a shop is opened.
     */
    public int shoppingMallId = 7;
    private ArrayList<ShopCategoryType> shopCategoryTypeList;

    private ShopDineAdapter shopDineAdapter;
    private ListView shopListView;
    private int shopImageWidth, shopImageHeight;
    private int mainColor, mainColor2;

    //Following variables are used by loading shop related API
    public static int GET_SEARCHING_RESULT_SIZE = 20;
    /**
     * Set after each applied response when the server total is larger than the rows held; while it
     * is true, the next response is appended to the list instead of replacing it.
     */
    private boolean isLoadMore = false;
    /**
     * Keeps the scroll listener from starting a second page request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Total number of shops the server reports as shopSize for the current query.
     */
    private int resultCount = 0;
    /**
     * -1 means no category filter: the request then leaves out categoryId, and the adapter shows
     * each shop's own first category.
     */
    public int shopCategoryId = -1;
    private boolean isShop;

    /**
     * Counts category picks, so that a shop list response sent before the latest pick is ignored.
     */
    private int shopListRequestId = 0;


    /**
     * Factory method for the screen; fragmentId is set to the class name, so every instance of
     * this screen gets the same id.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        ShopDineDirectoryFragment f = new ShopDineDirectoryFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.shopImageWidth = GeneralUtils.getScreenWidth(getActivity());
        // Multiplied before dividing so rounding happens only once; for example, a 1092 px screen
        // gives 1092 * 205 / 273 = 820 px.
        this.shopImageHeight = shopImageWidth * 205 / 273;
        this.mainColor = getActivity().getResources().getColor(R.color.main_color);
        this.mainColor2 = getActivity().getResources().getColor(R.color.menu_item_clicked_color);
    }

    public int getShoppingMallId() {
        return shoppingMallId;
    }

    public void setShoppingMallId(int shoppingMallId) {
        this.shoppingMallId = shoppingMallId;
    }

    public String getShoppingMallName() {
        return shoppingMallName;
    }

    public void setShoppingMallName(String shoppingMallName) {
        this.shoppingMallName = shoppingMallName;
    }


    public boolean isShop() {
        return isShop;
    }

    /**
     * Must be called before onCreateView, because this flag picks the category type id, the
     * endpoint, the drop-down labels, the screen name and the shopTypeId used there and by later
     * requests.
     */
    public void setIsShop(boolean isShop) {
        this.isShop = isShop;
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
        View mainLayout = inflater.inflate(R.layout.fragment_shop_dine_directory, container, false);
        // Views are found first because config hands them to the drop-down and the list; the first
        // shop list request then has no category filter and starts at offset 0.
        findView(mainLayout);
        config();
        getShopCategoryTypeApi();
        getShopListApi(-1, 0, GET_SEARCHING_RESULT_SIZE);
        return mainLayout;
    }

    private void config() {
        if (TheLinkApiConfig.globalVersionSettings == null) {
            //Redirect to splash when version settings are missing
            IntentUtils.goSplashScreen(getActivity());
        } else {
            configHasVersionSettingList();
        }
    }

    /**
     * Builds the drop-down and the list from cached version settings before the category request
     * returns, so filter options appear at once.
     */
    private void configHasVersionSettingList() {
        //get the list of shop Category and cuisine
        shopTypeList = TheLinkApiConfig.globalVersionSettings.getShopTypeList();
        shopCategoryTypeList = new ArrayList<>();
        int id;
        // Shop type id 1 is used for shops and 2 for dining; getShopListApi sends the same ids as
        // shopTypeId.
        if (isShop) {
            id = 1;
            dropDownBarStringResId = R.string.all_categories;
            dropDownBarImageResId = R.drawable.general_dropdown_icon_all;
        } else {
            id = 2;
            dropDownBarImageResId = R.drawable.general_dropdown_icon_dining;
            dropDownBarStringResId = R.string.all_cuisines;
        }
        DebugLogger.i(getClass().getSimpleName(), "isShop:" + isShop);
        // Keeps the category list of the last matching type; if no type matches, the empty list
        // made above stays and the drop-down has no entries.
        for (int i = 0; i < shopTypeList.size(); i++) {
            if (shopTypeList.get(i).getId() == id) {
                shopCategoryTypeList = shopTypeList.get(i).getShopCategoryTypeList();
            }
        }

        setDropDownList(dropDownBar, dropDownListView,
                dropDownBarImageResId,
                dropDownBarStringResId,
                convertToStringList(shopCategoryTypeList),
                new DropDownOnClickListener() {
                    @Override
                    public void onDropDownClick(int position) {
                        DebugLogger.i(getClass().getName(), "position:" + position);
                        // Positions index shopCategoryTypeList, which the category request may
                        // later replace along with the drop-down.
                        dropDownListItemOnClick(position);
                    }
                });

        // Starts empty; the first shop list response fills it.
        shopDineAdapter = new ShopDineAdapter(getActivity(), new ArrayList<Shop>());
        shopListView.setAdapter(shopDineAdapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                if (shopDineAdapter != null) {
                    int id = shopDineAdapter.getShopList().get(position).getId();
                    String shopName = shopDineAdapter.getShopList().get(position).getName();
                    // Opens the tapped shop using its id, its name and the current mall id.
                    IntentUtils.goShopActivity(id, shopName, getActivity(), shoppingMallId);
                }
            }
        });
        shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the last row is visible, at least one row exists, the last
                // response reported more rows and no request is pending.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && isLoadMore && !isLoading) {
                    // Paging runs only when the server total is larger than one page; the next
                    // offset is the number of rows already held, for example 20 after the first
                    // page.
                    if (resultCount > GET_SEARCHING_RESULT_SIZE) {
                        getShopListApi(shopCategoryId, shopDineAdapter.getShopList().size(), GET_SEARCHING_RESULT_SIZE);
                    }
                }
            }
        });
    }

    private void findView(View view) {
        dropDownBar = view.findViewById(R.id.drop_down_bar);
        dropDownListView = view.findViewById(R.id.drop_down_list_view);
        shopListView = (ListView) view.findViewById(R.id.shop_list_view);
        rootLayout = view.findViewById(R.id.root_layout);
    }

    private ArrayList<String> convertToStringList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<>();
        // Keeps the order, so drop-down position i maps to entry i of shopCategoryTypeList.
        for (int i = 0; i < shopCategoryTypeList.size(); i++) {
            shopCategoryTypeStringList
                    .add(shopCategoryTypeList.get(i).getName());
        }
        return shopCategoryTypeStringList;
    }

    /**
     * dropDownListItem onClick
     */
    public void dropDownListItemOnClick(int position) {
        // -1 clears the category filter; any other position selects that entry's id.
        if (position == -1) {
            this.shopCategoryId = -1;
        } else {
            this.shopCategoryId = shopCategoryTypeList.get(position).getId();
        }
        // Bumping the id makes any shop list response still in flight fail its requestId check, so
        // it is dropped.
        shopListRequestId++;
        // Reset so that the next response replaces the list rather than appending to it.
        isLoadMore = false;
        shopDineAdapter.setShopCategoryTypeId(this.shopCategoryId);
        // Clears the rows at once, so old results are not shown while the filtered page loads.
        shopDineAdapter.setShopList(new ArrayList<Shop>());
        shopDineAdapter.notifyDataSetChanged();
        getShopListApi(shopCategoryId, 0, GET_SEARCHING_RESULT_SIZE);
        DebugLogger.i(getClass().getName(), "shopCategoryId:" + shopCategoryId);
    }

    /**
     * Fetches the shop or dining category list for the mall and rebuilds the drop-down from it; if
     * the request fails, the drop-down keeps the list built from version settings.
     */
    public void getShopCategoryTypeApi() {
        // One request queue is made on first use and shared by later calls.
        RequestQueue requestQueue = getRequestQueue();
        String API ;
        if (isShop) {
            API = TheLinkApiConfig.API_DOMAIN
                    + "/api/shopCentre/shopCategoryList";
        } else {
            API = TheLinkApiConfig.API_DOMAIN
                    + "/api/shopCentre/diningCategoryList";
        }
        DebugLogger.i(getClass().getSimpleName(), "Api=:"
                + API);
        StringRequest request = new StringRequest(
                TheLinkApiConfig.REQUEST_METHOD, API,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Invalid JSON leaves everything unchanged, but a response without data or
                        // shopCategories still yields an empty list that replaces the current one.
                        if (jsonResponse != null) {
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            //Get shop category list
                            final ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<>();
                            JSONArray shopCategoryTypeJA = null;
                            shopCategoryTypeJA = dataJO != null ? dataJO.optJSONArray("shopCategories") : null;

                            if (shopCategoryTypeJA != null) {
                                int length = shopCategoryTypeJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject shopCategoryTypeJO = shopCategoryTypeJA.optJSONObject(i);
                                    if (shopCategoryTypeJO != null) {
                                        ShopCategoryType shopCategoryType = ShopCategoryType.parseFrom(shopCategoryTypeJO);

                                        // Entries that parseFrom returns as null are skipped.
                                        if (shopCategoryType != null) {
                                            shopCategoryTypeList.add(shopCategoryType);
                                        }
                                    }
                                }
                            }
                            // Stored before the drop-down is rebuilt, so click positions index the
                            // same list that the new drop-down shows.
                            ShopDineDirectoryFragment.this.shopCategoryTypeList = shopCategoryTypeList;
                            // The drop-down is rebuilt through handler, and only while the
                            // fragment is still attached to an activity.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        setDropDownList(dropDownBar, dropDownListView,
                                                dropDownBarImageResId,
                                                dropDownBarStringResId,
                                                convertToStringList(shopCategoryTypeList),
                                                new DropDownOnClickListener() {
                                                    @Override
                                                    public void onDropDownClick(int position) {
                                                        DebugLogger.i(getClass().getName(), "position:" + position);
                                                        dropDownListItemOnClick(position);
                                                    }
                                                });
                                    }
                                }
                            });
                            }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }


                }
                , new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley calls this when it builds the request body, so the mall id is read at that
            // moment rather than when the request was created.
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig
                        .getBaseParams(getActivity());

                params.put("shopCentreId", Integer.toString(shoppingMallId));

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Requests size shops starting at offset, optionally filtered by category, and then either
     * replaces or extends the adapter's list.
     */
    public void getShopListApi(final int shopCategoryId,final int offset,final int size) {
        // Cleared after a successful response has been applied to the adapter, or when the
        // response is not valid JSON.
        isLoading = true;
        // Captured so the callbacks can tell whether a category was picked after this request was
        // sent.
        final int requestId = shopListRequestId;
        RequestQueue requestQueue = getRequestQueue();
        String API = TheLinkApiConfig.API_DOMAIN
                + "/api/shopCentre/shopListByCategory";
        DebugLogger.i(getClass().getSimpleName(), "Api=:"
                + API);
        StringRequest request = new StringRequest(
                TheLinkApiConfig.REQUEST_METHOD,
                API,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Checked here and again in the posted runnable, so a pick made between
                        // the two checks still drops the response.
                        if(getActivity()!=null && requestId == shopListRequestId){
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isLoading = false;
                            }
                            // The screen view is reported for every response that passes the check
                            // above, even when the body did not parse.
                            if (isShop) {
                                GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(),"Shopping Directory (Mall selected)", GAManager.getGADataList(jsonResponse));
                            }else {
                                GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(),"Dining Directory (Mall selected)", GAManager.getGADataList(jsonResponse));
                            }

                            if (jsonResponse != null) {
                                JSONObject dataJO = jsonResponse.optJSONObject("data");
                                // A missing data object counts as zero shops, and that ends paging
                                // below.
                                resultCount = dataJO != null ? dataJO.optInt("shopSize") : 0;
                                //Get shop list
                                final ArrayList<Shop> shopList = new ArrayList<>();
                                JSONArray shopJA = null;
                                shopJA = dataJO != null ? dataJO.optJSONArray("shops") : null;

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
                                // Parsing runs in the callback; only the adapter update and the
                                // paging flags are posted through handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && requestId == shopListRequestId) {
                                            // The root layout becomes visible when the first
                                            // response is applied.
                                            rootLayout.setVisibility(View.VISIBLE);

                                            //Check whether it is add Load more
                                            if (!isLoadMore) {
                                                // isLoadMore still holds the value from the previous
                                                // response here, so a first page, or the first page
                                                // after a category pick, replaces the list and later
                                                // pages append.
                                                shopDineAdapter.setShopList(shopList);
                                            } else {
                                                shopDineAdapter.addShopList(shopList);
                                            }
                                            shopDineAdapter.notifyDataSetChanged();
                                            //Check whether there are more shops to load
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


                }
                , new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure a no-network view offers a retry that repeats this page request with
                // the same arguments and also reloads the categories.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            showNoNetworkLayout(
                                    getView(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShopDineDirectoryFragment.this
                                                    .hideNoNetworkLayout(getView());
                                            getShopListApi(shopCategoryId,offset,size);
                                            getShopCategoryTypeApi();
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        }) {
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig
                        .getBaseParams(getActivity());

                params.put("shopCentreId", Integer.toString(shoppingMallId));
                params.put("offset", Integer.toString(offset));
                params.put("size", Integer.toString(size));
                // Without a category filter, the categoryId parameter is left out entirely.
                if (shopCategoryId != -1) {
                    params.put("categoryId", Integer.toString(shopCategoryId));
                }
                // Uses the same type ids, 1 for shops and 2 for dining, as the lookup of the
                // category list in version settings.
                if (isShop) {
                    params.put("shopTypeId", Integer.toString(1));
                } else {
                    params.put("shopTypeId", Integer.toString(2));
                }
                return params;
            }
        };

        requestQueue.add(request);
    }
}
