/*
 * Shows one shop promotion as a full-screen coupon pop-up and takes it through QR scanning and
 * redemption. Callers set the promotion, listener, image handler and parent fragment through
 * setters before showing it. onActivityCreated then runs configView, which loads the image, fills
 * the texts and picks one of four panels from the promotion's stock, activation and redemption
 * flags. The scan button starts QRScanActivity, and its result either fetches one promotion's
 * detail from the server or passes a scanned list on. Slide-to-unlock, scanned lists and a
 * different scanned promotion all go to parentFragment when it is set, otherwise to the host
 * QRScanActivity.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.LoginActivity;
import hk.com.cyroren.link.activity.QRScanActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.GaData;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.GsonUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;
import hk.com.cyroren.link.view.ExpandableBoxView;
import hk.com.cyroren.link.view.SlideToUnlock;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slide-to-unlock callbacks itself; findView registers this instance as the
 * slider's listener.
 */
public class ShopCouponPopUpDialogFragment extends DialogFragment implements SlideToUnlock.OnSlideToUnlockEventListener {

    /**
     * Read by configView, the click handlers and getCouponDetailApi, which compares its id with
     * the server's reply.
     */
    private ShopPromotion shopPromotion;

    private ImageView adIv;
    /**
     * Optional tap handler for the ad image; when set, a tap runs it and then closes the dialog.
     */
    private View.OnClickListener imageOnClickListenr;
    private View getCouponBtn;
    private TextView titleTv;
    private TextView dateTv;
    private TextView contextTv;
    private ExpandableBoxView couponTermView;
    private ExpandableBoxView moreInfoView;
    private ImageView lockIv;
    private SlideToUnlock slideToUnlockView;
    /**
     * Request code for the QR scan; onActivityResult acts only on this value.
     */
    private final int REQUEST_SCAN_QR = 10;
    /**
     * When set, redeem, list and pop-up requests go to it cast as a BaseFragment; when null they
     * go to the host activity cast as a QRScanActivity.
     */
    private Fragment parentFragment;
    private ScrollView scrollView;
    private LinearLayout outOfStockLinearLayout;
    private RelativeLayout scanRelativeLayout;
    private LinearLayout redeemLinearLayout;
    private RelativeLayout redeemedRelativeLayout;
    private ShopCouponPopUpDialogListener shopCouponPopUpDialogListener;
    private String imageUrl;
    private View closeBtn;
    /**
     * The image-resizing steps in the load callbacks run only when this is not -1.
     */
    private int dialogScreenWidth = -1;
    private View couponColorMask;
    /**
     * Only read and written through isRedeemed and setIsRedeemed.
     */
    private boolean isRedeemed = false;
    private View descriptionLayout;


    /**
     * Sets no arguments. Callers must call setShopPromotion before the view is created, because
     * configView reads shopPromotion without a null check. The promotion lives only in a field, so
     * it is not restored when the fragment is recreated, and the recreated dialog closes.
     */
    public static ShopCouponPopUpDialogFragment newInstance() {
        return new ShopCouponPopUpDialogFragment();
    }

    /**
     * Builds a title-less, transparent, full-screen dialog so the inflated coupon layout draws its
     * own frame.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Placeholder content; DialogFragment puts the view from onCreateView into the dialog
        // during onActivityCreated.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not applied; the
        // full-screen window decides the size.
        View mainLayout = inflater.inflate(R.layout.dialog_fragment_shop_coupon, null);
        findView(mainLayout);
        // Guarded because a re-created fragment has no promotion; onActivityCreated then closes
        // the dialog.
        if (shopPromotion != null) {
            GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon Detail", shopPromotion.getGaDataList());
        }
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call attaches the inflated view to the dialog before configView fills it.
        super.onActivityCreated(savedInstanceState);
        // A dialog the system re-creates has no promotion, so it closes.
        if (shopPromotion == null) {
            dismissAllowingStateLoss();
            return;
        }
        configView();
    }

    /**
     * Caches every view that configView and the callbacks use, so it must run before configView,
     * and makes this fragment the slider's listener so the slide callbacks start arriving.
     */
    private void findView(View mainLayout) {
        adIv = (ImageView) mainLayout.findViewById(R.id.ad_image);
        couponColorMask = mainLayout.findViewById(R.id.coupon_color_mask);
        lockIv = (ImageView) mainLayout.findViewById(R.id.lock_image);
        closeBtn = mainLayout.findViewById(R.id.btn_close);
        getCouponBtn = mainLayout.findViewById(R.id.get_coupon);
        descriptionLayout = mainLayout.findViewById(R.id.description_layout);
        outOfStockLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.out_of_stock_linearlayout);
        scanRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.scan_relativelayout);
        redeemLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.redeem_linearlayout);
        redeemedRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.redeemed_relativelayout);
        titleTv = (TextView) mainLayout.findViewById(R.id.title);
        dateTv = (TextView) mainLayout.findViewById(R.id.date);
        contextTv = (TextView) mainLayout.findViewById(R.id.context);
        couponTermView = (ExpandableBoxView) mainLayout.findViewById(R.id.tnc_expandable_box_view);
        moreInfoView = (ExpandableBoxView) mainLayout.findViewById(R.id.more_info_expandable_box_view);
        slideToUnlockView = (SlideToUnlock) mainLayout.findViewById(R.id.slide_to_unlock);
        slideToUnlockView.setExternalListener(this);
        scrollView = (ScrollView) mainLayout.findViewById(R.id.scroll_view);
    }

    /**
     * Assumes findView has run and shopPromotion is non-null; onActivityCreated checks the latter
     * before calling it.
     */
    private void configView() {
        // Overwrites any value given earlier through setImageUrl.
        imageUrl = shopPromotion.getImagePath();

        // An empty image path closes the dialog, but the rest of configView still runs on the
        // closing views.
        if (!TextUtils.isEmpty(imageUrl)) {
            DebugLogger.d("[Andy][URL]" + ImageUtils.getImageLink(imageUrl));
            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imageUrl), adIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // The description area is made visible once loading fails; onLoadingComplete
                    // does the same on success.
                    descriptionLayout.setVisibility(View.VISIBLE);
                    if (adIv != null && dialogScreenWidth != -1) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
                        adIv.getWidth();
                        // On failure the image slot gets a fixed 200 dp height and the no-image
                        // placeholder.
                        int height = GeneralUtils.convertDipToPixels(200);
                        params.height = height;
                        adIv.setLayoutParams(params);
                        ImageUtils.displayNoImageView(adIv, getActivity());
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    if (adIv != null && dialogScreenWidth != -1) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
                        int width = adIv.getWidth();
                        // keep the image's aspect ratio at the view's width
                        int height = bitmap.getHeight() * width / bitmap.getWidth();
                        params.height = height;
                        adIv.setLayoutParams(params);
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            dismissAllowingStateLoss();
        }
        titleTv.setText(shopPromotion.getTitle());
        dateTv.setText(shopPromotion.getStartEndDate());
        contextTv.setText(shopPromotion.getContext());
        // The terms and more-info boxes are hidden when their text is null or empty.
        if (TextUtils.isEmpty(shopPromotion.getContextTc())) {
            couponTermView.setVisibility(View.GONE);
        } else {
            couponTermView.setContextTextView(shopPromotion.getContextTc());
        }
        if (TextUtils.isEmpty(shopPromotion.getMoreInfo())) {
            moreInfoView.setVisibility(View.GONE);
        } else {
            moreInfoView.setContextTextView(shopPromotion.getMoreInfo());
        }
        // With no image listener set, taps on the image do nothing and the dialog stays open.
        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageOnClickListenr != null) {
                    imageOnClickListenr.onClick(v);
                    dismissAllowingStateLoss();
                }
            }
        });

        // Stock is checked first, so an out-of-stock coupon shows the out-of-stock panel even if
        // it is activated or redeemed; each branch also logs a screen view named after its state.
        if (!shopPromotion.isInventoryAvailable()) {
            couponColorMask.setBackgroundColor(Color.TRANSPARENT);
            outOfStockLinearLayout.setVisibility(View.VISIBLE);
            scanRelativeLayout.setVisibility(View.GONE);
            redeemLinearLayout.setVisibility(View.GONE);
            lockIv.setVisibility(View.GONE);
            redeemedRelativeLayout.setVisibility(View.GONE);

            GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon (out of stock)", shopPromotion.gaDataList);
        } else if (!shopPromotion.isUserShopPromotionActivated()) {
            // In stock but not activated: only the scan panel is visible.
            couponColorMask.setBackgroundColor(Color.TRANSPARENT);
            outOfStockLinearLayout.setVisibility(View.GONE);
            scanRelativeLayout.setVisibility(View.VISIBLE);
            redeemLinearLayout.setVisibility(View.GONE);
            lockIv.setVisibility(View.GONE);
            redeemedRelativeLayout.setVisibility(View.GONE);

            GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon (not activated)", shopPromotion.gaDataList);
        } else {
            // Activated coupons split on redemption: redeemed gets a black mask and the redeemed
            // panel, otherwise a white mask, the lock icon and the slide-to-unlock redeem panel.
            if (shopPromotion.isUserShopPromotionRedeemed()) {
                couponColorMask.setBackgroundColor(Color.BLACK);
                outOfStockLinearLayout.setVisibility(View.GONE);
                lockIv.setVisibility(View.GONE);
                scanRelativeLayout.setVisibility(View.GONE);
                redeemLinearLayout.setVisibility(View.GONE);
                redeemedRelativeLayout.setVisibility(View.VISIBLE);

                GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon (redeemed)", shopPromotion.gaDataList);
            } else {
                couponColorMask.setBackgroundColor(Color.WHITE);
                outOfStockLinearLayout.setVisibility(View.GONE);
                scanRelativeLayout.setVisibility(View.GONE);
                lockIv.setVisibility(View.VISIBLE);
                redeemLinearLayout.setVisibility(View.VISIBLE);
                redeemedRelativeLayout.setVisibility(View.GONE);

                GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Coupon (activated)", shopPromotion.gaDataList);
            }
        }

        // Sends the whole promotion to the scanner as JSON under EXTRA_LAST_PAGE_SHOP_PROMOTION;
        // the result comes back through onActivityResult with REQUEST_SCAN_QR.
        getCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopPromotion != null) {
                    Intent mIntent = new Intent(getActivity(), QRScanActivity.class);
                    mIntent.putExtra("EXTRA_LAST_PAGE_SHOP_PROMOTION", GsonUtils.getGson().toJson(shopPromotion));
                    startActivityForResult(mIntent, REQUEST_SCAN_QR);
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the listener runs after the close has been requested.
                dismissAllowingStateLoss();
                if (shopCouponPopUpDialogListener != null) {
                    shopCouponPopUpDialogListener.closeBtnOnClick();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLogger.d("ShopCouponPopUpDialogFragment.onActivityResult", "requestCode: " + requestCode);
        DebugLogger.d("ShopCouponPopUpDialogFragment.onActivityResult", "resultCode: " + resultCode);
        DebugLogger.d("ShopCouponPopUpDialogFragment.onActivityResult", "data: " + data);
        switch (requestCode) {
            case REQUEST_SCAN_QR:
                // Cancelled scans change nothing, and the single-promotion key is checked before
                // the list key, so if both are present only the single one is used.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("RESULT_KEY_SCANNED_PROMOTION")) {
                        String gsonPromotion = data.getStringExtra("RESULT_KEY_SCANNED_PROMOTION");
                        if (gsonPromotion != null) {
                            ShopPromotion scannedPromotion = GsonUtils.getGson().fromJson(gsonPromotion, ShopPromotion.class);
                            // Only the scanned id is used; getCouponDetailApi fetches the server
                            // copy and compares it with the shown promotion.
                            getCouponDetailApi(scannedPromotion.getId());
                        }
                    } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("RESULT_KEY_SCANNED_PROMOTION_LIST")) {

                        String stringPromotion = data.getStringExtra("RESULT_KEY_SCANNED_PROMOTION_LIST");
                        // The GA data list travels beside the promotion list and reaches only the
                        // activity path of showCouponListDialog.
                        String stringGaData = data.getStringExtra("RESULT_KEY_SCANNED_GADATA_LIST");

                        Gson gson = new Gson();
                        // Anonymous TypeToken subclasses keep the generic element types, which
                        // Gson needs to build ShopPromotion and GaData lists instead of untyped
                        // maps.
                        Type promotionType = new TypeToken<ArrayList<ShopPromotion>>() {
                        }.getType();
                        Type gaDataType = new TypeToken<ArrayList<GaData>>() {
                        }.getType();
                        ArrayList<ShopPromotion> scannedPromotionList = gson.fromJson(stringPromotion, promotionType);
                        ArrayList<GaData> gaList = gson.fromJson(stringGaData, gaDataType);
                        DebugLogger.d("[ShopCouponPopUpDialogFragment][onActivityResult]scannedPromotionList size"
                                + (scannedPromotionList != null ? scannedPromotionList.size() : null));
                        if (scannedPromotionList != null) {
                            // This dialog closes before the list is shown, so the list takes its
                            // place.
                            dismissAllowingStateLoss();
                            showCouponListDialog(scannedPromotionList, gaList);
                        }
                    }
                }
            default:
                break;
        }
    }

    public ShopCouponPopUpDialogListener getShopCouponPopUpDialogListener() {
        return shopCouponPopUpDialogListener;
    }

    public void setShopCouponPopUpDialogListener(ShopCouponPopUpDialogListener shopCouponPopUpDialogListener) {
        this.shopCouponPopUpDialogListener = shopCouponPopUpDialogListener;
    }


    public boolean isRedeemed() {
        return isRedeemed;
    }

    public void setIsRedeemed(boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }

    public ShopPromotion getShopPromotion() {
        return shopPromotion;
    }

    public void setShopPromotion(ShopPromotion shopPromotion) {
        this.shopPromotion = shopPromotion;
    }

    public View.OnClickListener getImageOnClickListenr() {
        return imageOnClickListenr;
    }

    public void setImageOnClickListenr(View.OnClickListener imageOnClickListenr) {
        this.imageOnClickListenr = imageOnClickListenr;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * configView resets this from the promotion's image path, so a value set before the view is
     * configured does not last.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onSlideToUnlockCanceled() {

    }

    @Override
    public void onSlideToUnlockDone() {
        // Either parentFragment is a BaseFragment or the host activity is a QRScanActivity; any
        // other setup throws ClassCastException here.
        if (parentFragment != null) {
            ((BaseFragment) parentFragment).callRedeemPopUp(shopPromotion);
        } else {
            ((QRScanActivity) getActivity()).callRedeemPopUp(shopPromotion);
        }
    }

    @Override
    public void onSliding(boolean isSliding) {
        // While the slider is dragged the scroll view may not intercept touches, so vertical
        // scrolling cannot take over the drag; releasing hands touches back to it.
        if (isSliding) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Routes like onSlideToUnlockDone; the parent fragment gets only the promotions, the activity
     * also gets the GA data.
     */
    public void showCouponListDialog(List<ShopPromotion> promotionList, List<GaData> gaDatas) {
        if (parentFragment != null) {
            ((BaseFragment) parentFragment).callCouponListPopUp(promotionList);
        } else {
            ((QRScanActivity)getActivity()).callCouponListPopUp(promotionList, gaDatas);
        }
    }

    /**
     * Sends on the app's shared queue. Status "0000" with data follows the success path;
     * any other status offers login; a network error shows an alert whose OK closes this dialog.
     */
    public void getCouponDetailApi(final int promotionId) {

        // Volley sends the request asynchronously and calls both listeners back on the main
        // thread.
        RequestQueue requestQueue = VolleyUtil.getQueue();
        String API = TheLinkApiConfig.API_DOMAIN + "/api/shopPromotion/detail";
        DebugLogger.i(this.getClass().getSimpleName(), "Api=:" + API);
        // TheLinkApiConfig.REQUEST_METHOD sets the HTTP method; the body comes from getParams
        // below.
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLogger.d("[ShopCouponPopUpDailogFragment][getCouponDetailApi]response =:" + response);
                // A reply that comes after this dialog closed is dropped.
                if (!isAdded()) {
                    return;
                }
                // Unparseable text leaves jsonResponse null, and the reply is then ignored with no
                // message shown.
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonResponse != null) {

                    JSONObject dataJO = jsonResponse.optJSONObject("data");

                    String jStatus = jsonResponse.optString("status");
                    // A success status without a data object counts as failure and goes to the
                    // login offer below.
                    if (jStatus != null && jStatus.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS) && dataJO != null) {
                        JSONObject promotionObj = dataJO.optJSONObject("shopPromotion");
                        ShopPromotion mShopPromotion = ShopPromotion.parseFrom(promotionObj);

                        // A matching id means the scan found this coupon: the scan panel gives way
                        // to the redeem slider and the listener's couponOnRedeemed fires.
                        if (mShopPromotion != null && mShopPromotion.getId() == shopPromotion.getId()) {
                            if (getCouponBtn != null && redeemedRelativeLayout != null) {
                                scanRelativeLayout.setVisibility(View.GONE);
                                redeemLinearLayout.setVisibility(View.VISIBLE);
                                redeemedRelativeLayout.setVisibility(View.GONE);
                                if (shopCouponPopUpDialogListener != null) {
                                    shopCouponPopUpDialogListener.couponOnRedeemed();
                                }
                            }
                        } else if (mShopPromotion != null) {
                            // A different promotion is marked activated locally, then shown in a
                            // new pop-up by the parent or the host activity. A reply without one
                            // shows nothing.
                            mShopPromotion.setUserShopPromotionActivated(true);
                            if (parentFragment != null) {
                                ((BaseFragment) parentFragment).showCouponPopUp(mShopPromotion);
                            } else {
                                ((QRScanActivity) getActivity()).showCouponPopUp(mShopPromotion);
                            }
                        }
                    } else {
                        // Cancel closes this pop-up; the login choice opens LoginActivity and
                        // leaves the pop-up open. The alert is not cancelable, so one of the two
                        // buttons must be used.
                        String message = jsonResponse.optString("errorMsg");
                        AlertDialogFragment mDialog = AlertDialogFragment.showTwoBtnDialog(message, getString(R.string.login_login_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(loginIntent);
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dismissAllowingStateLoss();
                            }
                        });
                        mDialog.setCancelable(false);
                        mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As in onResponse, a failure that arrives after the dialog has closed is ignored,
                // since getString and getActivity need an attached fragment.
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
                mDialog.setCancelable(false);
                mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body; accessToken is added only when one exists, the
                // id goes as a decimal string (42 becomes "42"), and the current API language is
                // added.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                String accessToken = LoginUtils.getAccessToken(getActivity());
                DebugLogger.d("[ShopCouponPopUpDailogFragment][getCouponDetailApi][getParams]hasAccessToken =:" + (accessToken != null));
                DebugLogger.d("[ShopCouponPopUpDailogFragment][getCouponDetailApi][getParams]promotionId =:" + promotionId);
                DebugLogger.d("[ShopCouponPopUpDailogFragment][getCouponDetailApi][getParams]hasAccessToken =:" + (accessToken != null));

                if (accessToken != null) {
                    params.put("accessToken", accessToken);

                }
                params.put("id", Integer.toString(promotionId));
                params.put("language", LocaleManager.getCurrentLanguageForApi(getActivity()));

                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a QRScanActivity host gets isHandleCallback set to true when this dialog is
        // destroyed; other hosts are left as they are.
        if (getActivity() instanceof QRScanActivity) {
            ((QRScanActivity) getActivity()).isHandleCallback = true;
        }
    }

    @TargetApi(11)
    public void setAlpha(View view, float alpha) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                view.setAlpha(alpha);
            } else {
                // Starts at 0.5 when the target is 1.0 and at 1.0 otherwise, so alpha 0.3 jumps at
                // once from 1.0 to 0.3.
                AlphaAnimation animation = new AlphaAnimation(alpha == 1.0f ? 0.5f : 1.0f, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        }
    }
}
