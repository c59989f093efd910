/*
 * Shows a list of shopping mall names fetched from the server, optionally narrowed by the district
 * or area picked in the inherited drop-down, and opens a mall's own screen when a row is tapped.
 * onCreateView looks up the views, then config issues an unfiltered request, attaches an empty
 * adapter and installs the drop-down and row listeners. Each parsed response replaces the
 * shoppingMallList field, and a posted Runnable pushes the mall names into the adapter in the same
 * order, so a row position indexes that field. Network or JSON failures show the no-network
 * layout, whose retry repeats the same filtered request.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall_list;

import android.content.Intent;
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
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingMallListFragment extends DropDownFragment {

    private ListView listView;
    private ShoppingMallListAdapter shoppingMallListAdapter;
    private ArrayList<String> list;
    /**
     * Malls from the latest parsed response, in the same order as the adapter's names; null until
     * a response parses, so row taps do nothing before then.
     */
    private ArrayList<ShoppingMall> shoppingMallList;
    /**
     * Made visible each time a response is parsed and applied to the adapter.
     */
    private View rootLayout;
    /**
     * Read only once, in config, so it must be set before onCreateView for the drop-down to open
     * as soon as the view is built.
     */
    boolean isShowDropDownMenu = false;
    /**
     * Sets the identifiers inherited from the base class directly on the new instance; no
     * arguments bundle is used.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        ShoppingMallListFragment f = new ShoppingMallListFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }
    public boolean isShowDropDownMenu() {
        return isShowDropDownMenu;
    }

    public void setIsShowDropDownMenu(boolean showDropDownMenu) {
        isShowDropDownMenu = showDropDownMenu;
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
        View mainLayout = inflater.inflate(R.layout.fragment_shopping_mall_list, container, false);
        findDropDownView(mainLayout);
        // findView must run before config, which dereferences listView to attach the adapter and
        // the row listener.
        findView(mainLayout);
        configDropDownLayout(mainLayout, false);
        config();
        GAManager.sendScreenView(getActivity().getApplication(),"Mall Directory");
        return mainLayout;
    }

    private void config() {
        // Load the unfiltered mall list
        getMallListApi(null, -1);
         // The adapter starts with no rows; rows appear only when a response's posted Runnable
         // replaces its string list. The request above only queues work, and its result is applied
         // through that Runnable, which reads this adapter field.
         shoppingMallListAdapter = new ShoppingMallListAdapter(getActivity(), new ArrayList<String>());
        listView.setAdapter(shoppingMallListAdapter);
        setDropDownOnClickListener(new DropDownOnClickListener() {
            @Override
            public void onDropDownClick(int size) {
                // size is the index of the picked entry in districtsList, and a null list ignores
                // the click. An id of -1 with an empty area code is the no-filter entry; otherwise
                // a district id wins over the area code, so an entry with id 5 sends districtId=5
                // and no areaCode, while an entry with id -1 and a non-empty code filters by area
                // only.
                if(districtsList != null) {
                    int districtId = districtsList.get(size).getId();
                    String areaCode = districtsList.get(size).getAreaCode();
                    if (districtId == -1 && TextUtils.isEmpty(areaCode)) {
                        getMallListApi(null, -1);
                    } else if (districtId != -1) {
                        getMallListApi(null, districtId);
                    } else {
                        getMallListApi(areaCode, -1);
                    }
                }
            }
        });

        // Opens the drop-down once at setup; changing the flag later has no effect on this view.
        if(isShowDropDownMenu) {
            openDropDownView();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DebugLogger.i(this.getClass().getSimpleName(),"position:"+position);
                // The position maps straight into shoppingMallList because the adapter's rows were
                // built from that list in the same order.
                if(shoppingMallList != null) {
                    DebugLogger.i(this.getClass().getSimpleName(),"mall id:"+shoppingMallList.get(position).getMallId());
                    ShoppingMall shoppingMall = shoppingMallList.get(position);
                    // Passes the mall's name and id to ShoppingMallActivity under its public extra
                    // keys.
                    Intent intent = new Intent(getActivity(), ShoppingMallActivity.class);
                    intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_NAME, shoppingMall.getMallName());
                    intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_ID, shoppingMall.getMallId());
                    startActivity(intent);
                }
            }
        });
    }

    private void findView(View mainLayout) {
        listView = (ListView) mainLayout.findViewById(R.id.shopping_mall_list_view);
        rootLayout = mainLayout.findViewById(R.id.root_layout);
    }

    /**
     * Builds size placeholder strings made of "abcde" plus the index; size 3 gives abcde0, abcde1,
     * abcde2, and zero or a negative size gives an empty list.
     */
    public ArrayList<String> getLocalList(int size){
        ArrayList<String> arrayList = new ArrayList<String>();
        for(int i=0 ; i<size ; i++) {
            arrayList.add("abcde"+i);
        }
        return arrayList;
    }

    /**
     * A null or empty areaCode and a districtId of -1 each mean "don't filter on this". All calls
     * share one request queue, created on first use.
     */
    public void getMallListApi(final String areaCode, final int districtId) {
        RequestQueue requestQueue = getRequestQueue();
        // The filters are not part of the URL; they are added as request params in getParams
        // below.
        String API = TheLinkApiConfig.API_DOMAIN+"/api/shopCentre/list";
        DebugLogger.i(this.getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Responses that arrive after the fragment has left its activity are
                        // dropped entirely.
                        if (getActivity() != null) {
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMallListRetry(areaCode, districtId);
                            }
                            // Only district-filtered requests send the filtered screen view;
                            // area-code and unfiltered requests send none here.
                            if (districtId != -1) {
                                GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Mall Directory (District filtered)", GAManager.getGADataList(jsonResponse));
                            }
                            // If the body isn't valid JSON, the current list stays and the
                            // no-network layout is shown with a retry.
                            if (jsonResponse != null) {
                                // A missing data object or shopCentres array yields an empty list,
                                // which still replaces the shown list and so clears it.
                                JSONObject dataJO = jsonResponse.optJSONObject("data");
                                final ArrayList<ShoppingMall> shoppingMallList = new ArrayList<>();
                                JSONArray shopCenterHighlightJA = dataJO != null ? dataJO.optJSONArray("shopCentres") : null;
                                if (shopCenterHighlightJA != null) {
                                    int length = shopCenterHighlightJA.length();
                                    for (int i = 0; i < length; i++) {
                                        // Non-object entries and entries that
                                        // ShoppingMall.parseFrom returns null for are skipped, so
                                        // the list can be shorter than the array.
                                        JSONObject shopCenterHighlightJO = shopCenterHighlightJA.optJSONObject(i);
                                        if (shopCenterHighlightJO != null) {
                                            ShoppingMall shoppingMall = ShoppingMall.parseFrom(shopCenterHighlightJO);
                                            if (shoppingMall != null) {
                                                shoppingMallList.add(shoppingMall);
                                            }
                                        }
                                    }
                                }
                                // Replaces the whole list rather than appending, so each response,
                                // filtered or not, fully defines what is shown.
                                ShoppingMallListFragment.this.shoppingMallList = shoppingMallList;
                                // The Runnable rechecks getActivity because the fragment may leave
                                // its activity before the post runs.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            rootLayout.setVisibility(View.VISIBLE);
                                            // Names are copied in list order so adapter row i is
                                            // mall i, which the row click handler relies on.
                                            ArrayList<String> stringList = new ArrayList<>();
                                            for (int i = 0; i < shoppingMallList.size(); i++) {
                                                stringList.add(shoppingMallList.get(i).getMallName());
                                            }
                                            shoppingMallListAdapter.setShoppingMallStringList(stringList);
                                            shoppingMallListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            DebugLogger.i(this.getClass().getSimpleName(), "API::" + response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors offer the same retry, carrying this call's
                        // filters.
                        showMallListRetry(areaCode, districtId);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Base params come first and the filters are added on top. Both keys would be sent
                // if both were set, though the calls shown here pass at most one filter.
                Map<String,String> params = TheLinkApiConfig.getBaseParams(getActivity());
                // return params that is generated from base parameters from base api
                if (districtId!=-1)
                    params.put("districtId", Integer.toString(districtId));
                if(!TextUtils.isEmpty(areaCode))
                    params.put("areaCode", areaCode);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Shows the no-network layout, whose retry repeats the mall list request. Skipped once the
     * fragment has left its activity.
     */
    private void showMallListRetry(final String areaCode, final int districtId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The listener captures this call's filters, so a tap repeats the same
                    // request; the layout is hidden first, before the new request is queued.
                    showNoNetworkLayout(getView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideNoNetworkLayout(getView());
                            getMallListApi(areaCode, districtId);
                        }
                    });
                }
            }
        });
    }



}
