/*
 * Loads the shops linked to one shop id from a web API, groups them by shop centre and lists the
 * centres. Picking a centre opens its shop directly or, when the centre has several shops, opens a
 * dialog to choose one. onCreateView builds the list with an empty adapter and then config starts
 * the request. The callback stores the shop list, then either jumps straight to the shop detail
 * screen when at most one shop came back, or filters by area code or district and fills the
 * adapter. The stored shopList is the same list object that filtering shrinks, so lookups made on
 * item clicks see only the filtered shops. A failed request shows a no-network layout whose retry
 * repeats the same call.
 */
package hk.com.cyroren.link.fragment.other.select_shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.pojo.Districts;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShopShopCentre;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.IntentUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectShopFragment extends BaseFragment {
    private ListView listView;
    private SelectShopAdapter selectShopAdapter;

    /**
     * Null until a successful response arrives; item clicks read it.
     */
    private ArrayList<Shop> shopList;
    /**
     * Filters for the fetched shops: areaCode wins when not empty, and districtId is used only
     * when areaCode is empty and districtId is above zero. They must be set before onCreateView,
     * because config sends the request at once.
     */
    private int districtId;
    private String areaCode;
    /**
     * Sent as the request parameter, and used with shopName as the destination when no single shop
     * is chosen.
     */
    private int shopId;
    private String shopName;

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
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

    public static BaseFragment newInstance(String fragmentTitle) {
        SelectShopFragment f = new SelectShopFragment();
        // The id is the class's full name, so every instance shares it.
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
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
        View mainLayout = inflater.inflate(R.layout.fragment_select_shop, container, false);
        findView(mainLayout);
        config();
        return mainLayout;
    }

    private void findView(View mainLayout) {
        listView = (ListView) mainLayout.findViewById(R.id.shopping_mall_list_view);
    }


    public void config() {
        // Config shop adapter
        selectShopAdapter = new SelectShopAdapter(getActivity(), new ArrayList());
        listView.setAdapter(selectShopAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<ShopShopCentre> shopCentreList = selectShopAdapter.getShopShopCentreList();
                // Rows come from the adapter's current list, so position maps straight to a
                // centre; isMultiShop was set in convertToShopCentreList.
                if(!shopCentreList.get(position).isMultiShop){
                    // If no shop matches the centre id, a null shop makes goShopDetailActivity
                    // fall back to the fragment's own shopId and shopName.
                    goShopDetailActivity(getSingleShopItemByShopId(shopCentreList.get(position).getId()));
                }
                else {
                    // Let the user pick one of the shops in this centre
                    showDialog(getMultiShopItemByShopId(shopCentreList.get(position).getId(),shopList), getActivity());
                }
            }
        });
        // Fetch the shop list
        getShopListByApi(shopId,getActivity());

    }

    /**
     * Wraps the static request with this fragment's handling; shopId and activity are captured so
     * the retry listener can repeat the exact call.
     */
    public void getShopListByApi(int shopId,Activity activity) {
        getShopListByShopIdApi(shopId, activity,new SelectShopInterface() {
            @Override
            public void getShopList(boolean isNetworkSuccess, ArrayList<Shop> shopList) {
                if (isNetworkSuccess) {
                    // Stored before posting. This is the same list object that
                    // convertToShopCentreList later filters in place.
                    SelectShopFragment.this.shopList = shopList;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached by the time the post runs, so nothing
                            // is touched without an activity.
                            if (getActivity() != null) {
                                // The count is taken before any filtering. With zero or one shop
                                // the list is skipped, the detail screen opens with the fragment's
                                // own shopId and shopName, and the host activity is closed.
                                if (shopList.size() <= 1) {
                                    goShopDetailActivity(null);
                                    getActivity().finish();
                                } else {
                                    selectShopAdapter.setShopShopCentreList(convertToShopCentreList(shopList));
                                    selectShopAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } else {
                    if (getActivity() != null) {
                        // shopList is null on this path, so only the retry layout is shown.
                        showNoNetworkLayout(getView(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getShopListByApi(shopId, activity);
                            }
                        });
                    }
                }
            }

        });
    }

    /**
     * Returns the last shop whose centre id equals id, or null when none matches; shops without a
     * centre are skipped.
     */
    public Shop getSingleShopItemByShopId(int id) {
        Shop shop = null;
        for (int i = 0; i < shopList.size(); i++) {

            ShopShopCentre shopShopCentre = shopList.get(i).getShopShopCentre();
            if (shopShopCentre == null) {
                continue;
            }
            if (id == shopShopCentre.getId()) {
                shop =shopList.get(i);
            }

        }
        return shop;
    }

    /**
     * Collects, in list order, every shop whose centre id matches; the result feeds the choice
     * dialog.
     */
    public static ArrayList<Shop> getMultiShopItemByShopId(int shopCentreId, ArrayList<Shop> shopList) {

        ArrayList<Shop> localShopList = new ArrayList<>();
        for (int i = 0; i < shopList.size(); i++) {

            ShopShopCentre shopShopCentre = shopList.get(i).getShopShopCentre();
            if (shopShopCentre == null) {
                continue;
            }
            if (shopCentreId == shopShopCentre.getId()) {
                localShopList.add(shopList.get(i));
            }
        }
        return localShopList;
    }

    /**
     * A tap at a position opens the shop at the same position in shopList, so this relies on the
     * dialog listing the shops in list order.
     */
    public static void showDialog(final ArrayList<Shop> shopList, final Activity activity) {
        DialogUtils.showGeneralShopDialog(
                activity.getFragmentManager(),
                shopList,
                activity.getResources().getString(R.string.select_multi_shop),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        DebugLogger.i(this.getClass().getSimpleName(), "stringList index:" + position);
                        IntentUtils.goOnlyOneShopActivity(shopList.get(position).getId(),
                                shopList.get(position).getName(), activity);
                    }
                }
        );
    }

    /**
     * Removes shops in place, iterating from the end so that indexes not yet visited stay valid
     * after a removal. Shops with no centre or no district are kept. Example: with areaCode "abc",
     * a shop whose district code is "ABC" stays and one with any other code is removed, and
     * districtId is ignored.
     */
    public static void filterShopList(ArrayList<Shop> shopList,String areaCode,int districtId) {
        if (!TextUtils.isEmpty(areaCode)) {
            for (int i = shopList.size()-1; i >= 0; i--) {
                if (shopList.get(i).getShopShopCentre() == null) {
                    continue;
                }else{
                    Districts districts= shopList.get(i).getShopShopCentre().getDistricts();
                    if (districts != null) {
                        if (! districts.getAreaCode().equalsIgnoreCase(areaCode)) {
                            shopList.remove(i);
                        }
                    }
                }
            }
        } else if (districtId > 0) {
            // Reached only with an empty areaCode and a positive districtId; a zero or negative id
            // leaves the list untouched.
            for (int i = shopList.size()-1; i >= 0; i--) {
                if (shopList.get(i).getShopShopCentre() == null) {
                    continue;
                } else {
                    Districts districts = shopList.get(i).getShopShopCentre().getDistricts();
                    if (districts != null ) {
                        if (districts.getId() !=districtId) {
                            shopList.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Filters the list, then keeps the first centre object seen for each centre id and flags a
     * centre as multi-shop when its id turns up again. Example: shops on centres 5, 7, 5 give ids
     * [5, 7] and multi ids [5], so two centres are listed and only centre 5 is flagged. The flag
     * is set on the centre objects the shops themselves hold.
     */
    private ArrayList<ShopShopCentre> convertToShopCentreList(ArrayList<Shop> shopList) {

        filterShopList(shopList, areaCode, districtId);
        ArrayList<ShopShopCentre> shopCentreList = new ArrayList<>();
        ArrayList<Integer> shopCentreIdList = new ArrayList<>();
        ArrayList<Integer> multiShopIdList = new ArrayList<>();
        for (int i = 0; i < shopList.size(); i++) {
            ShopShopCentre shopShopCentre = shopList.get(i).getShopShopCentre();
            if (shopShopCentre == null) {
                continue;
            }
            if (!shopCentreIdList.contains(shopShopCentre.getId())) {
                shopCentreIdList.add(shopShopCentre.getId());
                shopCentreList.add(shopShopCentre);
            } else {
                multiShopIdList.add(shopShopCentre.getId());
            }
        }
        for (int i = 0; i < shopCentreList.size(); i++) {
            if (multiShopIdList.contains(shopCentreList.get(i).getId())) {
                shopCentreList.get(i).setIsMultiShop(true);
            }
        }
        return shopCentreList;
    }


    /**
     * Sends the request with the base parameters plus shopId and reports through the listener. A
     * body that parses as JSON gives true with a list that may be empty. A parse failure or a
     * request error gives false with null. A null listener just skips the callback.
     */
    public static void getShopListByShopIdApi(final int shopId, final Context context, final SelectShopInterface selectShopInterface) {
        // Get Volley RequestQueue
        RequestQueue requestQueue = VolleyUtil.getQueue();

        String API = TheLinkApiConfig.API_DOMAIN + "/api/shop/byName";
        DebugLogger.i("getShopListByShopIdApi", "Api=:" + API);

        // Do the request
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,


                // Successful response listener
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;

                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If the body is not valid JSON, the caller is notified as on a network
                        // failure.
                        if (jsonResponse != null) {
                            // A missing data object or shops array still counts as success and
                            // yields an empty list, which the fragment then treats as the
                            // zero-or-one-shop case.
                            JSONObject dataJO = jsonResponse.optJSONObject("data");

                            // Create shopList list
                            ArrayList<Shop> shopList = new ArrayList<>();
                            JSONArray shopJA = dataJO != null ? dataJO.optJSONArray("shops") : null;
                            if (shopJA != null) {
                                int length = shopJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject shopJO = shopJA.optJSONObject(i);
                                    if (shopJO != null) {
                                        // Entries that are not objects, or that parseFrom turns
                                        // into null, are dropped.
                                        Shop shop = Shop.parseFrom(shopJO);
                                        if (shop != null) {
                                            shopList.add(shop);
                                        }
                                    }
                                }
                            }

                            // Callback
                            if (selectShopInterface != null) {
                                selectShopInterface.getShopList(true, shopList);
                            }
                        } else if (selectShopInterface != null) {
                            selectShopInterface.getShopList(false, null);
                        }
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                },
                // Error listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (selectShopInterface != null) {
                            selectShopInterface.getShopList(false, null);
                        }
                    }
                }) {
            // Override the get param method
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(context);
                // Sent as a decimal string on top of the shared base parameters.
                params.put("shopId", Integer.toString(shopId));
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Falls back to the fragment's own shopId and shopName when shop is null, as in the
     * zero-or-one-shop case or when no shop matched a centre.
     */
    public void goShopDetailActivity(Shop shop) {
        // Go to the single shop activity
        int id = shopId;
        String shopName = this.shopName;
        if (shop != null) {
            id = shop.getId();
            shopName = shop.getName();
        }
        IntentUtils.goOnlyOneShopActivity(id, shopName, getActivity());
    }
}
