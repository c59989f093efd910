/*
 * Shows a full-screen dialog that lists a shop's coupons. When a coupon is tapped, it fetches that
 * coupon's details and hands them to whoever opened the list. Before the dialog is shown, the
 * caller fills the list through setPromotionList and may set a parent fragment; onActivityCreated
 * then logs a screen view and attaches the adapter, which calls back onItemClick with a position.
 * A parsed coupon closes this dialog and goes to the parent fragment's showCouponPopUp, or to the
 * host QRScanActivity's when no parent was set. A network error shows an alert whose button closes
 * this dialog.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.GaData;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCouponListPopUpDialogFragment extends DialogFragment implements ShopCouponListListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Starts empty and is replaced through setPromotionList; the adapter gets whichever list is
     * set when onActivityCreated runs.
     */
    private List<ShopPromotion> promotionList = new ArrayList<>();
    private ImageView closeButton;
    private Fragment parentFragment;
    private List<GaData> gaDataList = new ArrayList<>();

    public static ShopCouponListPopUpDialogFragment newInstance() {
        return new ShopCouponListPopUpDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // the content
        RelativeLayout root = new RelativeLayout(getActivity());
        // This bare layout is only a placeholder, because DialogFragment swaps in the view
        // returned by onCreateView once the activity is created.
        root.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        // A transparent window background and a match-parent window size let the inflated layout
        // fill the screen with no dialog frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.dialog_fragment_shop_coupon_list, null);

        recyclerView = mainLayout.findViewById(R.id.dialog_fragment_shop_coupon_list_recyclerview);
        closeButton = mainLayout.findViewById(R.id.btn_close);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // At least one promotion must be set before the dialog is shown, because the first entry
        // is read here. When that entry's GA list holds more than four items, its fifth item goes
        // out as custom dimension 1; otherwise the screen view is sent with no dimension.
        ArrayList<GaData> dataList = new ArrayList<>();
        if (promotionList.get(0).getGaDataList() != null) {
            if (promotionList.get(0).getGaDataList().size() > 4) {
                dataList.add(new GaData(1, promotionList.get(0).getGaDataList().get(4) .toString()));
            }
        }

        GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon Selection Page", dataList);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows closing even after the host has saved its state, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Passing this fragment as the listener routes every row tap to onItemClick.
        ShopCouponListAdapter couponListAdapter = new ShopCouponListAdapter(promotionList, this);
        recyclerView.setAdapter(couponListAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs on any teardown, including the dismiss after a coupon loads or after an error, so
        // the scan activity's flag is set back to true however this dialog closed.
        if (getActivity() instanceof QRScanActivity) {
            ((QRScanActivity)getActivity()).isHandleCallback = true;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Maps the row position to the promotion's id, which is the only value the detail request
        // takes from the row.
        getCouponDetailApi(promotionList.get(position).getId());
    }

    public void getCouponDetailApi(final int promotionId) {
        // Each tap sends its request on the app's shared queue.
        RequestQueue requestQueue = VolleyUtil.getQueue();
        final String API = TheLinkApiConfig.API_DOMAIN + "/api/shopPromotion/detail";

        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLogger.i("[ShopCouponListPopUpDialogFragment][getCouponDetailApi]response:" + response);
                // A reply that comes after this dialog closed is dropped.
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response that fails to parse or has no data or no coupon is ignored, and this
                // dialog stays open.
                if (jsonResponse != null && jsonResponse.optJSONObject("data") != null
                        && jsonResponse.optJSONObject("data").optJSONObject("shopPromotion") != null) {
                    JSONObject promotionJO = jsonResponse.optJSONObject("data").optJSONObject("shopPromotion");
                    ShopPromotion mShopPromotion = ShopPromotion.parseFrom(promotionJO);

                    // The list is closed before the detail pop-up is shown, so it does not stay
                    // behind the pop-up.
                    dismissAllowingStateLoss();

                    // With a parent fragment set, that fragment must be a BaseFragment; without
                    // one, the host activity must be a QRScanActivity for the cast below.
                    if (parentFragment != null){
                        ((BaseFragment)parentFragment).showCouponPopUp(mShopPromotion);
                    }
                    else {
                        ((QRScanActivity)getActivity()).showCouponPopUp(mShopPromotion);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, whether a timeout, no connection or an HTTP error status,
                // shows the same no-network alert.
                if (!isAdded()) {
                    return;
                }
                String message = getString(R.string.alert_no_network);
                AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(message, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissAllowingStateLoss();
                    }
                });
                // The alert is not cancelable, so the OK button is the only way out, and it also
                // closes this list.
                mDialog.setCancelable(false);
                mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Starts from the app's base parameters and adds this request's own on top, so a
                // key with the same name here replaces the base one.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());

                String accessToken = LoginUtils.getAccessToken(getActivity());

                DebugLogger.d("[ShopCouponListPopUpDialogFragment][getCouponDetailApi][getParams]accessToken:" + (accessToken != null ? "***" : null));
                DebugLogger.d("[ShopCouponListPopUpDialogFragment][getCouponDetailApi][getParams]promotionId:" + promotionId);
                DebugLogger.d("[ShopCouponListPopUpDialogFragment][getCouponDetailApi][getParams]accessToken:" + (accessToken != null ? "***" : null));
                // A logged-out user with no token still sends the request, just without the
                // accessToken key.
                if (accessToken != null) {
                    params.put("accessToken", accessToken);
                }
                // For example, a tap on promotion 42 sends id=42 together with the current API
                // language.
                params.put("id", Integer.toString(promotionId));
                params.put("language", LocaleManager.getCurrentLanguageForApi(getActivity()));

                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Optional; when set, the loaded coupon goes to this fragment instead of the host activity.
     */
    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public List<ShopPromotion> getPromotionList() {
        return promotionList;
    }

    /**
     * Must be called before the dialog's activity is created for the list to show up, because the
     * adapter keeps the list that is set at that moment.
     */
    public void setPromotionList(List<ShopPromotion> promotionList) {
        this.promotionList = promotionList;
    }

    public List<GaData> getGaDataList() {
        return gaDataList;
    }

    public void setGaDataList(List<GaData> gaDataList) {
        this.gaDataList = gaDataList;
    }
}
