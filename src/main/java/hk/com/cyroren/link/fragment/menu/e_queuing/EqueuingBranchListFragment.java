/*
 * Loads the shops that take e-queuing for one merchant code and lists them with one row per
 * shopping centre. onActivityCreated reads the arguments, builds the adapter and its click
 * handler, then calls getShopList. getShopList sends a Volley request, and GetShopListListener
 * parses the reply into shopList. filterShopList then collapses that reply into the paired lists
 * branchList and isMultiShopList, which are passed to the adapter. Tapping a row opens a dialog of
 * every shop in that centre, or a ShopFragment when the centre has only one shop, and the retry
 * view sends the same request again.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.BaseActivity;
import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.equeuing.EqueuingBranchDialogFragment;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShopList;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.IntentUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EqueuingBranchListFragment extends BaseFragment{

    private RecyclerView recyclerView;
    private View progressLayout;
    private View noNetworkLayout;
    private View retryButton;
    private EqueuingBranchListAdapter adapter;
    private ShopList shopList;
    private String code;
    private String areaCode;
    private String districtId;
    private String shopCategoryId;
    /**
     * branchList and isMultiShopList are parallel lists: flag i is true when the centre of
     * branchList entry i had more than one shop in the last response, and adapter row i maps to
     * index i of both.
     */
    private List<ShopList.Data.QueuingShop> branchList = new ArrayList<>();
    private List<Boolean> isMultiShopList = new ArrayList<>();

    /**
     * Sets no arguments, so the caller must attach a Bundle holding "code" before the fragment is
     * created, because onActivityCreated calls getArguments() without a null check.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        EqueuingBranchListFragment f = new EqueuingBranchListFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equeuing_branch_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_equeuing_breach_list_recyclerview);
        progressLayout = view.findViewById(R.id.progress_layout);
        noNetworkLayout = view.findViewById(R.id.no_network_layout);
        retryButton = view.findViewById(R.id.again_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        code = getArguments().getString("code");
        // The filter values default to an empty string, and getShopList leaves empty filters out
        // of the request.
        areaCode = getArguments().getString("areaCode", "");
        districtId = getArguments().getString("districtId", "");
        shopCategoryId = getArguments().getString("shopCategoryId","");
        DebugLogger.d("EqueuingBranchListFragment", "[onActivityCreated]code:" + code);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter starts empty and is filled only when a successful response reaches
        // setAllList.
        adapter = new EqueuingBranchListAdapter(new ArrayList<ShopList.Data.QueuingShop>(), new ArrayList<Boolean>(), new EqueuingBranchListListener() {
            @Override
            public void onItemClick(int position) {

                // The row position indexes both parallel lists directly, so the lists must stay
                // aligned with what the adapter shows.
                if (isMultiShopList.get(position)){

                    ArrayList<ShopList.Data.QueuingShop> multiShopList = new ArrayList<>();
                    // Searches the full response rather than branchList, so the tapped shop itself
                    // is included; with centres A=5, B=7, C=5, tapping row 0 collects A and C.
                    for (int i = 0; i < shopList.data.queuingShopList.size(); i++) {
                        if (shopList.data.queuingShopList.get(i).shop.shopCentre.id.equals(branchList.get(position).shop.shopCentre.id)) {
                            multiShopList.add(shopList.data.queuingShopList.get(i));
                        }
                    }
                    EqueuingBranchDialogFragment equeuingBranchDialogFragment = EqueuingBranchDialogFragment.newInstance();
                    equeuingBranchDialogFragment.setShopList(multiShopList);
                    // The dialog gets this fragment as its parent.
                    equeuingBranchDialogFragment.setParentFragment(EqueuingBranchListFragment.this);
                    equeuingBranchDialogFragment.show(getFragmentManager(), EqueuingBranchDialogFragment.class.getSimpleName());

                } else {
                    // The cast below assumes the host activity is an EqueuingDetailsActivity,
                    // which pushes the shop page through goFragment.
                    ShopFragment shopFragment = (ShopFragment) ShopFragment.newInstance(ShopFragment.class.getName());
                    shopFragment.setShopId(branchList.get(position).shop.id);
                    shopFragment.setShopName(branchList.get(position).shop.name);
                    ((EqueuingDetailsActivity) getActivity()).goFragment(shopFragment);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Each call to onActivityCreated triggers one initial load, and the retry view repeats it
        // with the same stored filters.
        getShopList(areaCode, districtId, shopCategoryId, code);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShopList(areaCode, districtId, shopCategoryId, code);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).hideRightTopButton();
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // Returning true consumes every touch, so views under the progress overlay cannot be
            // tapped while a request is running.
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

    // Keeps one entry per shopping centre and flags centres that have several shops.
    public void filterShopList(List<ShopList.Data.QueuingShop> shopList) {

        // Both lists are cleared first so that a repeated response, such as after a retry,
        // rebuilds the rows instead of appending to them.
        branchList.clear();
        isMultiShopList.clear();
        List<Integer> shoppingCenterList = new ArrayList<>();
        for (int i = 0; i < shopList.size(); i++) {

            // Example: centre ids [5, 7, 5] give branchList [shop0, shop1] and flags [true,
            // false], because the third shop only marks centre 5 as multi-shop and adds no row.
            if (shoppingCenterList.contains(shopList.get(i).shop.shopCentreId)) {
                for (int j = 0; j < shoppingCenterList.size(); j++) {
                    if (shoppingCenterList.get(j).equals(shopList.get(i).shop.shopCentreId)) {
                        // Index j in shoppingCenterList is also the index of that centre's row,
                        // because all three lists are appended together in the branch below.
                        isMultiShopList.set(j, true);
                        break;
                    }
                }
            } else {
                branchList.add(shopList.get(i));
                isMultiShopList.add(false);
                shoppingCenterList.add(shopList.get(i).shop.shopCentreId);
            }
        }
    }

    /**
     * Shows a shop picker titled with the select_multi_shop string, and picking a row opens the
     * single-shop activity with that shop's id and name.
     */
    public static void showDialog(ArrayList<Shop> shopList, Activity activity) {

        DialogUtils.showGeneralShopDialog(activity.getFragmentManager(), shopList, activity.getResources().getString(R.string.select_multi_shop), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DebugLogger.i(getClass().getSimpleName(), "stringList index:" + position);
                IntentUtils.goOnlyOneShopActivity(shopList.get(position).getId(), shopList.get(position).getName(), activity);
            }
        });

    }

    private void getShopList(String areaCode, String districtId, String shopCategoryId, String code) {

        // The progress overlay stays up until one of the GetShopListListener callbacks hides it.
        showProgress();
        GetShopListListener getMealListListener = new GetShopListListener();
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(areaCode))
            params.put("areaCode", areaCode);
        if (!TextUtils.isEmpty(districtId))
            params.put("districtId", districtId);
        if (!TextUtils.isEmpty(shopCategoryId))
            params.put("shopCategoryId", shopCategoryId);
        // The merchant code is always sent, unlike the three optional filters above.
        params.put("queuingMerchantCode", code);

        // A single listener object serves as both the success and the error callback.
        VolleyUtil.requestJson(
                TheLinkApiConfig.REQUEST_METHOD,
                TheLinkApiConfig.API_DOMAIN + "/api/queuing/shopList",
                params, -1, getMealListListener, getMealListListener);
    }

    public interface EqueuingBranchListListener {
        void onItemClick(int position);
    }

    private class GetShopListListener implements Response.Listener<String>, Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError error) {

            // The callback can arrive after the fragment is detached, so views are touched only
            // while isAdded() is true.
            if (isAdded()) {

                hideProgress();
                // The no-network layout stays visible until a later success hides it.
                noNetworkLayout.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onResponse(String response) {

            if (isAdded()) {
                hideProgress();
                noNetworkLayout.setVisibility(View.GONE);
                DebugLogger.d("EqueuingBranchListFragment", "[GetShopListListener]Response:" + response);
                // The parsed result is kept in the field because the row click handler searches
                // its full queuingShopList again.
                shopList = VolleyUtil.DataWrapper(response, ShopList.class);
                DebugLogger.d("EqueuingBranchListFragment", "[GetShopListListener]Object:" + shopList.toString());

                filterShopList(shopList.data.queuingShopList);
                // Passes the rebuilt parallel lists, so the adapter rows match the indexes the
                // click handler uses.
                adapter.setAllList(branchList, isMultiShopList);
            }
        }
    }
}
