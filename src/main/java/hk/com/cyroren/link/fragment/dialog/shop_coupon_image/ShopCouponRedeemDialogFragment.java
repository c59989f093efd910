/*
 * Shows a full-screen, transparent, untitled dialog for redeeming one shop promotion, which must
 * be passed to setShopPromotion before the dialog is shown. The view shows a plain coupon layout,
 * or a layout that loads the merchant barcode image when the promotion has one. Pressing redeem
 * sends the promotion id, access token and language to the redeem endpoint through the queue from
 * VolleyUtil. A reply with the success status and a data object is parsed into a promotion, handed
 * to the parent fragment or the host activity to show a popup, and this dialog closes. Any other
 * status, or a network error, shows a one-button alert whose button closes this dialog.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCouponRedeemDialogFragment extends DialogFragment {
    /** Dialog buttons **/
    private Button cancelButton;
    private Button redeemButton;
    /**
     * Container that receives whichever coupon sub-layout onCreateView inflates.
     */
    private LinearLayout contextLinearlayout;
    /**
     * Promotion to redeem; null until setShopPromotion is called, and while null the dialog builds
     * no view.
     */
    private ShopPromotion shopPromotion;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_QRCODE = 1;
    public static final int TYPE_BARCODE = 2;
    /**
     * Receives the redeemed promotion when set; while null, the host activity receives it instead.
     */
    private Fragment parentFragment;

    /**
     * The framework re-creates fragments through this public no-argument constructor, and that
     * path sets no promotion.
     */
    public ShopCouponRedeemDialogFragment() {
    }

    /**
     * The returned dialog has no promotion, so setShopPromotion must follow before it is shown.
     */
    public static ShopCouponRedeemDialogFragment newInstance() {
        return new ShopCouponRedeemDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Placeholder content; DialogFragment puts the view returned by onCreateView into the
        // dialog in its place.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dialog = new Dialog(getActivity());
        // A window feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent background and the full-screen window size let the inflated layout draw
        // its own frame over the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog the system re-creates has no promotion: it builds no view, and
        // onActivityCreated closes it.
        if (shopPromotion == null) {
            return null;
        }
        View mainLayout = inflater.inflate(R.layout.dialog_fragment_redeem, null);

        cancelButton = (Button)mainLayout.findViewById(R.id.dialog_fragment_redeem_cancel_button);
        redeemButton = (Button)mainLayout.findViewById(R.id.dialog_fragment_redeem_redeem_button);

        contextLinearlayout = (LinearLayout)mainLayout.findViewById(R.id.dialog_fragment_redeem_main_linearlayout);

        // TextUtils.isEmpty treats null like "", so a promotion with no barcode image value gets
        // the plain coupon layout.
        if (TextUtils.isEmpty(shopPromotion.getMerchantBarcodeImage())) {
            // Inflated with the container as parent but not attached, so its layout params suit
            // the container before addView adds it.
            LinearLayout subView = (LinearLayout)inflater.inflate(R.layout.dialog_coupon, contextLinearlayout, false);
            contextLinearlayout.addView(subView);
        } else {
            LinearLayout subView = (LinearLayout)inflater.inflate(R.layout.dialog_coupon_with_code, contextLinearlayout, false);

            ImageView codeImageView = (ImageView)subView.findViewById(R.id.dialog_coupon_with_qrcode_imageview);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The ImageLoader singleton loads the image asynchronously, so the view can appear
            // before the code image does.
            imageLoader.displayImage(ImageUtils.getImageLink(shopPromotion.getMerchantBarcodeImage()), codeImageView);

            contextLinearlayout.addView(subView);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog even after the activity has saved its state, where a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap queues a separate request, and the button stays enabled while one is in
                // flight.
                redeemApi(shopPromotion.getId());
            }
        });

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pairs with the null return in onCreateView: a dialog without a promotion closes as soon
        // as its activity exists.
        if (shopPromotion == null) {
            dismissAllowingStateLoss();
        }
    }

    public void setShopPromotion(ShopPromotion shopPromotion) {
        this.shopPromotion = shopPromotion;
    }

    /**
     * Builds and queues the request and returns at once; the reply arrives later through the
     * listeners below.
     */
    public void redeemApi(final int promotionId) {
        RequestQueue queue = VolleyUtil.getQueue();
        // Endpoint is the configured domain plus a fixed path, sent with the configured request
        // method.
        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopPromotion/redeem";
        DebugLogger.d(getClass().getSimpleName(), "Api=:" + API);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLogger.d("[ShopCouponRedeemDialogFragment][redeemApi]response:" + response);
                        // If the reply is not valid JSON, jsonObject stays null and nothing
                        // follows: no alert appears and the dialog stays open.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {

                            JSONObject data = jsonObject.optJSONObject("data");
                            String status = jsonObject.optString("status");

                            // Both are needed: a reply that has the success status but lacks a
                            // "data" object goes to the alert branch.
                            if (status != null && status.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)
                                    && data != null) {
                                JSONObject promotionJo = data.optJSONObject("shopPromotion");
                                ShopPromotion mShopPromotion = ShopPromotion.parseFrom(promotionJo);
                                // The cast needs the parent to be a BaseFragment. With no parent
                                // set, the host activity must be a QRScanActivity, or a
                                // ClassCastException is thrown. Once this dialog has closed,
                                // only a parent still hears of the redeem.
                                if (parentFragment != null) {
                                    ((BaseFragment)parentFragment).showCouponPopUp(mShopPromotion);
                                } else if (isAdded()) {
                                    ((QRScanActivity)getActivity()).showCouponPopUp(mShopPromotion);
                                }
                                // Closes only after the redeemed promotion has been handed on.
                                ShopCouponRedeemDialogFragment.this.dismissAllowingStateLoss();
                            } else if (isAdded()) {
                                // A failure status shows the same message as a network error,
                                // unless this dialog has closed meanwhile.
                                String message = ShopCouponRedeemDialogFragment.this.getString(R.string.alert_no_network);
                                AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(message, ShopCouponRedeemDialogFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ShopCouponRedeemDialogFragment.this.dismissAllowingStateLoss();
                                    }
                                });
                                // Back presses and outside touches cannot close the alert, so OK
                                // is the only way out, and it also closes this dialog.
                                mDialog.setCancelable(false);
                                // The alert goes through the activity's framework FragmentManager,
                                // not this fragment's support manager.
                                mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString and getActivity need the fragment to be attached; a detached dialog
                // ignores the error.
                if (!isAdded()) {
                    return;
                }
                String message = ShopCouponRedeemDialogFragment.this.getString(R.string.alert_no_network);
                AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(message, ShopCouponRedeemDialogFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShopCouponRedeemDialogFragment.this.dismissAllowingStateLoss();
                    }
                });
                mDialog.setCancelable(false);
                mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
            }
        }) {
            @Override
            protected Map<String,String> getParams() {
                // Volley calls getParams when it builds the request body, after redeemApi has
                // returned, so the token and language are read then, not when the button was
                // pressed.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                String accessToken = LoginUtils.getAccessToken(getActivity());
                // Only "***" or null reaches the log, never the token itself.
                DebugLogger.d("[ShopCouponRedeemDialogFragment][redeemApi][getParams]accessToken =:" + (accessToken != null ? "***" : null));
                DebugLogger.d("[ShopCouponRedeemDialogFragment][redeemApi][getParams]promotionId =:" + promotionId);
                DebugLogger.d("[ShopCouponRedeemDialogFragment][redeemApi][getParams]accessToken =:" + (accessToken != null ? "***" : null));
                // Without a login token, the request is sent with no accessToken field.
                if (accessToken != null) {
                    params.put("accessToken", accessToken);
                }
                // The id is sent as a decimal string, so 42 becomes "42".
                params.put("id", Integer.toString(promotionId));
                params.put("language", LocaleManager.getCurrentLanguageForApi(getActivity()));

                return params;
            }
        };
        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }


    /**
     * The success path casts this to BaseFragment, so only a BaseFragment may be passed here.
     */
    public void setParentFragment(Fragment couponFragment) {
        this.parentFragment = couponFragment;
    }
}
