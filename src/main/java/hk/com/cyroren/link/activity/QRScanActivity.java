/*
 * Runs a continuous camera QR scanner and sends each accepted scan as a POST to the shop-promotion
 * scan API, then shows the outcome in dialogs. The isHandleCallback flag lets only one scan be in
 * flight. The decode callback clears it before calling callScanAPI, and onResume, dialog buttons
 * or the coupon popup's close button set it again. A successful response is parsed into GA data
 * and promotions. With a previous-page promotion extra they go back to the caller as JSON;
 * otherwise they are shown here in a coupon or coupon-list popup.
 */
package hk.com.cyroren.link.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponListPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogListener;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponRedeemDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.GaData;
import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GsonUtils;
import hk.com.cyroren.link.utils.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRScanActivity extends ActionBarActivity {

    /**
     * Result extra keys whose values are Gson JSON: a single promotion when exactly one was
     * scanned, otherwise the GA list and promotion list together.
     */
    public static final String RESULT_KEY_SCANNED_PROMOTION = "RESULT_KEY_SCANNED_PROMOTION";
    public static final String RESULT_KEY_SCANNED_GADATA_LIST = "RESULT_KEY_SCANNED_GADATA_LIST";
    public static final String RESULT_KEY_SCANNED_PROMOTION_LIST = "RESULT_KEY_SCANNED_PROMOTION_LIST";

    public static final String EXTRA_LAST_PAGE_SHOP_PROMOTION = "EXTRA_LAST_PAGE_SHOP_PROMOTION";


    private CompoundBarcodeView barcodeScannerView;
    /**
     * Set in readExtras; non-null means scan results are returned to the caller through setResult
     * instead of being shown in popups here.
     */
    private ShopPromotion lastPageShopPromotion;  // may be null
    /**
     * Gate for the continuous decode callback: true means the next decoded text starts a request.
     * Cleared when a scan is accepted and on pause; set again by onResume and by the dialog
     * buttons that end a scan attempt, so frames decoded in between are ignored.
     */
    public boolean isHandleCallback = true;

    private View.OnClickListener backBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QRScanActivity.this.finish();
        }
    };

    /**
     * Created when the activity is constructed; the network error listener posts its dialog
     * through it.
     */
    protected Handler handler = new Handler();

    /**
     * Created lazily by callScanAPI and reused for later scans; onDestroy stops it and drops the
     * reference.
     */
    private RequestQueue requestQueue = null;

    /**
     * The single-coupon popup currently shown, kept so showCouponPopUp can dismiss it before
     * showing another.
     */
    private ShopCouponPopUpDialogFragment shopCouponDialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so lastPageShopPromotion is set before any scan can arrive.
        readExtras();
        setContentView(R.layout.activity_qr_scan);
        configActionBar();
        findViews();

        // Hides the viewfinder overlay and status text, then starts continuous decoding. The
        // callback fires for every decoded frame, not once, which is why isHandleCallback is
        // needed.
        barcodeScannerView.getViewFinder().setVisibility(View.INVISIBLE);
        barcodeScannerView.setStatusText("");
        barcodeScannerView.decodeContinuous(callback);

        GAManager.sendScreenView(this.getApplication(), "QR Scanner");  //ga
    }

    private void findViews() {
        barcodeScannerView = (CompoundBarcodeView) findViewById(R.id.qr_scan_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the camera and re-enables scan handling. This is what unlocks scanning again
        // when the user returns from the login screen opened by the token dialog.
        barcodeScannerView.resume();
        isHandleCallback = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the camera and blocks scan handling while the activity is not in the foreground.
        barcodeScannerView.pause();
        isHandleCallback = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Pause and resume only the camera and leave isHandleCallback as it is; the single View
     * parameter matches the signature of a layout onClick handler.
     */
    public void pause(View view) {
        barcodeScannerView.pause();
    }

    public void resume(View view) {
        barcodeScannerView.resume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only keys it does not consume reach the default
        // activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private void configActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.qr_scan_toolbar);
        // The toolbar navigation icon acts as the back button and finishes the activity, while the
        // standard up arrow is turned off.
        toolbar.setNavigationOnClickListener(backBtnOnClickListener);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Drawable backIconDrawable = getResources().getDrawable(R.drawable.general_bar_btn_back);
        toolbar.setNavigationIcon(backIconDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {

            // The home item also just finishes, returning no result.
            case android.R.id.home: {
                finish();
                returnValue = true;
            }
            break;

            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    private void readExtras() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {

            String gsonPromotion = mBundle.getString(EXTRA_LAST_PAGE_SHOP_PROMOTION);
            if (gsonPromotion != null) {
                // Deserialized with the app's shared Gson instance; a missing extra leaves the
                // field null.
                lastPageShopPromotion = GsonUtils.getGson().fromJson(gsonPromotion, ShopPromotion.class);
            }


        }

    }

    /**
     * internal methods
     */
    private void callScanAPI(String qrCodeStr) {

        // One request queue is created on the first scan call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(QRScanActivity.this);
        }

        // Posts the scanned text to API_DOMAIN plus the scan path. Parameters are built in
        // getParams below and the result is handled in the two listeners. Scanning stays blocked
        // until one of their dialogs or popups sets isHandleCallback again.
        String postfix = "/api/shopPromotion/scan";
        String API = TheLinkApiConfig.API_DOMAIN + postfix;

        StringRequest request = new StringRequest(Request.Method.POST, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonResponse = null;
                        try {
                            // A body that is not a JSON object leaves jsonResponse null, which
                            // skips all parsing and ends in the unknown-error dialog at the
                            // bottom.
                            jsonResponse = new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonResponse != null) {
                            DebugLogger.d(this.getClass().getSimpleName(), "API::" + response);
                            DebugLogger.d("Kim API::" + response);

                            // GA entries are read from data.GA; each needs an integer index and a
                            // string value, and entries missing either are skipped. Example:
                            // [{index:1,value:"a"},{value:"b"}] yields one GaData.
                            JSONObject dataJO = jsonResponse.optJSONObject("data");
                            JSONArray gaJA = dataJO != null ? dataJO.optJSONArray("GA") : null;
                            List<GaData> gaList = new ArrayList<>();
                            if (gaJA != null) {
                                int length = gaJA.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject gaJO = gaJA.optJSONObject(i);
                                    if (gaJO != null) {
                                        GaData gaData = null;
                                        try {
                                            gaData = new GaData(gaJO.getInt("index"), gaJO.getString("value"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (gaData != null) {
                                            gaList.add(gaData);
                                        }
                                    }

                                }
                            }


                            // optString returns an empty string when status is absent, so a
                            // missing status matches neither constant.
                            String jStatus = jsonResponse.optString("status");
                            // Logged-out users always stop in this block. An invalid-token status
                            // offers the login screen; any other status shows the server errorMsg
                            // or the invalid-QR prompt. Logged-in users fall through to the status
                            // checks below.
                            if (!LoginUtils.isLogin(QRScanActivity.this)) {
                                if (jStatus != null && jStatus.equals(TheLinkConstant.INVALID_ACCESS_TOKEN)) {
                                    String message = QRScanActivity.this.getString(R.string.scan_request_login);
                                    //request login message

                                    AlertDialogFragment mDialog = AlertDialogFragment.showTwoBtnDialog(
                                            message,
                                            QRScanActivity.this.getString(R.string.login_login_btn),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Scanning is not re-enabled here; onResume does
                                                    // that when the user comes back from the login
                                                    // screen.
                                                    Intent loginIntent = new Intent(QRScanActivity.this, LoginActivity.class);
                                                    QRScanActivity.this.startActivity(loginIntent);
                                                }

                                            },
                                            QRScanActivity.this.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Cancel keeps the user on the scanner and accepts
                                                    // the next scan.
                                                    isHandleCallback = true;
                                                }
                                            });
                                    // Not cancelable, so the dialog closes only through its
                                    // buttons, and each button decides whether scanning resumes.
                                    mDialog.setCancelable(false);
                                    mDialog.show(
                                            QRScanActivity.this.getFragmentManager(),
                                            AlertDialogFragment.class.getSimpleName());


                                } else {
                                    String message = jsonResponse.optString("errorMsg");
                                    if (TextUtils.isEmpty(message)) {
                                        message = QRScanActivity.this.getString(R.string.scan_invalid_qr_prompt);
                                    }

                                    AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(
                                            message,
                                            QRScanActivity.this.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    isHandleCallback = true;
                                                }
                                            });
                                    mDialog.setCancelable(false);
                                    mDialog.show(
                                            QRScanActivity.this.getFragmentManager(),
                                            AlertDialogFragment.class.getSimpleName());

                                }
                                return;
                            }

                            // Success needs the normal status and a data object; a logged-in
                            // response failing either test drops to the generic error dialog after
                            // this block.
                            if (jStatus != null && jStatus.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS) && dataJO != null) {

                                ArrayList<ShopPromotion> shopPromotionList = new ArrayList<ShopPromotion>();
                                // Promotions come from data.shopPromotions. Non-object entries and
                                // entries for which ShopPromotion.parseFrom returns null are
                                // dropped, so the list can be empty even when the array is not.
                                JSONArray shopPromotionsJA = dataJO.optJSONArray("shopPromotions");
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


                                // The user must dismiss the present-barcode prompt before any
                                // promotion is returned or shown.
                                String message = QRScanActivity.this.getString(R.string.present_barcode_to_staff);

                                AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(
                                        message,
                                        QRScanActivity.this.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                // With no usable promotion nothing else happens, so
                                                // scanning is simply re-enabled.
                                                if (shopPromotionList.isEmpty()) {
                                                    isHandleCallback = true;
                                                }
                                                // Started from a promotion page, so results go back
                                                // to the caller and the activity finishes. One
                                                // promotion is returned alone; two or more come with
                                                // the GA list. Example: 3 promotions give the list
                                                // and GA extras but no single-promotion extra.
                                                if (lastPageShopPromotion != null) {   // Back to previous activty
                                                    if (shopPromotionList.size() > 0) {
                                                        if (shopPromotionList.size() == 1) {    // back to previous activty
                                                            Intent mIntent = new Intent();
                                                            mIntent.putExtra(RESULT_KEY_SCANNED_PROMOTION, GsonUtils.getGson().toJson(shopPromotionList.get(0)));
                                                            QRScanActivity.this.setResult(RESULT_OK, mIntent);
                                                            QRScanActivity.this.finish();
                                                        } else {  // back to previous activty
                                                            Intent mIntent = new Intent();
                                                            Gson gson = new Gson();
                                                            mIntent.putExtra(RESULT_KEY_SCANNED_GADATA_LIST, gson.toJson(gaList));
                                                            mIntent.putExtra(RESULT_KEY_SCANNED_PROMOTION_LIST, gson.toJson(shopPromotionList));
                                                            QRScanActivity.this.setResult(RESULT_OK, mIntent);
                                                            QRScanActivity.this.finish();
                                                        }
                                                    }
                                                } else if (shopPromotionList.size() > 0) {
                                                    if (shopPromotionList.size() == 1) {
                                                        showCouponPopUp(shopPromotionList.get(0));
                                                    } else {
                                                        callCouponListPopUp(shopPromotionList, gaList);
                                                    }
                                                }

                                            }
                                        }

                                );
                                mDialog.setCancelable(false);
                                mDialog.show(
                                        QRScanActivity.this.getFragmentManager(),
                                        AlertDialogFragment.class.getSimpleName());
                                return;
                            }
                        }

                        // Reached when parsing failed or a logged-in response was not a success;
                        // the server errorMsg is preferred, then a generic unknown-error text.
                        String message = jsonResponse != null ? jsonResponse.optString("errorMsg") : null;
                        if (TextUtils.isEmpty(message)) {
                            message = QRScanActivity.this.getString(R.string.unknown_error);
                        }

                        QRScanActivity.this.showSingleMessageDialog(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Every Volley failure, whether a timeout, connection problem or HTTP
                        // error code, is reported as having no network.
                        DebugLogger.d(getClass().getSimpleName(), "No Internet");

                        QRScanActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (QRScanActivity.this != null) {
                                    QRScanActivity.this.showSingleMessageDialog(QRScanActivity.this.getString(R.string.alert_no_network));
                                }
                            }
                        });
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this to build the POST body. It starts from the base API params and
                // adds the access token when the user has one, the scanned code, and the current
                // API language.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(QRScanActivity.this);

                String accessToken = LoginUtils.getAccessToken(QRScanActivity.this);
                if (accessToken != null) {
                    params.put("accessToken", accessToken);
                }

                DebugLogger.d("Kim qrcode:" + qrCodeStr);
                if (qrCodeStr != null) {
                    params.put("qrcode", qrCodeStr);
                }
                DebugLogger.d("Kim language:" + LocaleManager.getCurrentLanguageForApi(getApplicationContext()));
                params.put("language", LocaleManager.getCurrentLanguageForApi(getApplicationContext()));

                return params;
            }


        };

        requestQueue.add(request);
    }

    /**
     * Shows a non-cancelable one-button dialog whose button re-enables scanning; used for the
     * generic error and network error cases.
     */
    private void showSingleMessageDialog(String message) {
        AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(
                message,
                QRScanActivity.this.getString(R.string.qr_scan_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isHandleCallback = true;
                    }
                });
        mDialog.setCancelable(false);
        mDialog.show(
                QRScanActivity.this.getFragmentManager(),
                AlertDialogFragment.class.getSimpleName());
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            DebugLogger.d("Kim barcodeResult isHandleCallBack:" + isHandleCallback + ",result:" + result.getText());
            // Only the first non-null result after the gate opens is used. Closing the gate before
            // the request stops repeat decodes of the same code from sending more requests.
            if (isHandleCallback && result.getText() != null) {
                isHandleCallback = false;
                callScanAPI(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public void showCouponPopUp(ShopPromotion shopPromotion) {
        DebugLogger.d("[QRScanActivity][showCouponPopUp][showCouponPopUp]shopPromotion:" + shopPromotion.toString());

        // An existing coupon popup is dismissed first, allowing state loss so this does not throw
        // if state was already saved, and is then replaced.
        if (shopCouponDialogFragment != null) {
            // refresh dialog fragment:
            shopCouponDialogFragment.dismissAllowingStateLoss();
            shopCouponDialogFragment = null;

        }

        // Redeeming has no effect here; only closing the popup reopens the scan gate.
        shopCouponDialogFragment = DialogUtils.showShopCoupon(QRScanActivity.this.getSupportFragmentManager(), shopPromotion, null, new ShopCouponPopUpDialogListener() {

            @Override
            public void couponOnRedeemed() {

            }

            @Override
            public void closeBtnOnClick() {
                isHandleCallback = true;
            }
        });
    }

    public void callRedeemPopUp(ShopPromotion shopPromotion) {
        ShopCouponRedeemDialogFragment redeemDialogFragment = ShopCouponRedeemDialogFragment.newInstance();
        redeemDialogFragment.setShopPromotion(shopPromotion);
        redeemDialogFragment.show(getSupportFragmentManager(), ShopCouponRedeemDialogFragment.class.getSimpleName());

    }

    /**
     * Hands the promotion and GA lists to a new list popup before showing it; nothing here changes
     * isHandleCallback.
     */
    public void callCouponListPopUp(List<ShopPromotion> promotionList, List<GaData> gaDatas) {
        ShopCouponListPopUpDialogFragment couponListPopUpDialogFragment = ShopCouponListPopUpDialogFragment.newInstance();
        couponListPopUpDialogFragment.setPromotionList(promotionList);
        couponListPopUpDialogFragment.setGaDataList(gaDatas);
        couponListPopUpDialogFragment.show(getSupportFragmentManager(), ShopCouponListPopUpDialogFragment.class.getSimpleName());

    }


}
