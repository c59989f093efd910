/*
 * Shows the details screen for one car park. The fragment is built with a car park id in its
 * arguments, reads it back in onCreate, and posts that id to the detail API on every onResume. A
 * parsed response is stored in mCarPark and, through a posted Runnable, rendered by updateView.
 * That method fills the mall banner, fee, service, payment, space and extra label rows, and hides
 * each row whose value is blank. Volley errors and unparseable bodies show a no-network layout
 * whose retry repeats the download. The contact line dials the stored telephone once a car park
 * has loaded.
 */
package hk.com.cyroren.link.fragment.other.carpark_details;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.CarParkEx;
import hk.com.cyroren.link.pojo.CarParkPrivilegeType;
import hk.com.cyroren.link.pojo.PaymentOptionType;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarParkDetailsFragment extends BaseFragment {
    /**
     * Bundle key for the int id. newInstance writes it and readArguments reads it, so both sides
     * must use this key.
     */
    public static final String ARG_CAR_PARK_ID = "ARG_CAR_PARK_ID";

    /**
     * Made visible only on the success path of the download, just before updateView runs.
     */
    private View rootLayout;
    private ImageView shopCenterThumbnailImageView;
    /**
     * Always given the same width and height as the thumbnail image view, both in setNoMallImage
     * and after a successful image load.
     */
    private View itemShadowView;
    private TextView shopCenterThumbnailText;

    private TextView carParkAddressText;
    private TextView carParkContactText;
    private TextView carParkHourlyFeeText;
    private TextView carPark12HrFeeText;
    private TextView carPark24HrFeeText;
    private TextView carParkPromoText;
    private LinearLayout carparkServiceContainer;
    private LinearLayout carparkPaymentContainer;
    private TextView carparkTotalSpaceText;
    private TextView disclaimerText;
    private TextView remarksText;

    private TextView label01Text;
    private TextView field01Text;
    private TextView label02Text;
    private TextView field02Text;
    private TextView label03Text;
    private TextView field03Text;

    /**
     * Each row view below is paired with a separator view, and updateView hides both together when
     * the row's value is blank.
     */
    private View carParkHourlyRow;
    private View carParkHourlySeparator;
    private View carPark12HrFeeRow;
    private View carPark12HrFeeSeparator;
    private View carPark24HrFeeRow;
    private View carPark24HrFeeSeparator;
    private View carParkPromoRow;
    private View carParkPromoSeparator;

    private View carparkServiceRow;
    private View carparkServiceSeparator;
    private View carparkPaymentRow;
    private View carparkPaymentSeparator;
    private View carparkTotalSpaceRow;
    private View carparkTotalSpaceSeparator;

    private View label01Row;
    private View label01RowSeparator;
    private View label02Row;
    private View label02RowSeparator;
    private View label03Row;
    private View label03RowSeparator;

    private View remarksRow;
    private View remarksSeparator;
    /**
     * The disclaimer row has no separator, so only the row itself is hidden.
     */
    private View disclaimerRow;

    /**
     * Null until a response parses into a car park. Each later successful parse replaces it. The
     * dial click and updateView both read it.
     */
    private CarPark mCarPark;

    /**
     * -1 means no id. In that case the request omits carParkFacilityId entirely.
     */
    private int carParkID = -1;


    /**
     * Sets fragmentId to the class name and stores the title. The id travels in the arguments
     * Bundle, so readArguments finds it in onCreate, including when the framework recreates the
     * fragment from its arguments.
     */
    public static CarParkDetailsFragment newInstance(String fragmentTitle, int carparkID) {
        CarParkDetailsFragment fragment = new CarParkDetailsFragment();
        Bundle args = new Bundle();
        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = fragmentTitle;
        args.putInt(ARG_CAR_PARK_ID, carparkID);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be looked up before configAction runs, because configAction dereferences
        // carParkContactText.
        View v = inflater.inflate(R.layout.fragment_car_park_details, container, false);
        findViews(v);
        configAction();
        return v;
    }

    /**
     * Adds nothing to the base class; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Caches every view that updateView and the click handler touch. It must run before
     * configAction and before any response is rendered, or those fields are still null.
     */
    private void findViews(View v) {

        rootLayout = v.findViewById(R.id.root_layout);

        shopCenterThumbnailImageView = (ImageView) v.findViewById(R.id.shop_center_thumbnail);
        itemShadowView = v.findViewById(R.id.item_shadow_background);
        shopCenterThumbnailText = (TextView) v.findViewById(R.id.shop_center_thumbnail_text);

        carParkAddressText = (TextView) v.findViewById(R.id.carpark_address);
        carParkContactText = (TextView) v.findViewById(R.id.carpark_contact);
        carParkHourlyFeeText = (TextView) v.findViewById(R.id.carpark_hourly_parking);
        carPark12HrFeeText = (TextView) v.findViewById(R.id.carpark_fee_12hr);
        carPark24HrFeeText = (TextView) v.findViewById(R.id.carpark_fee_24hr);
        carParkPromoText = (TextView) v.findViewById(R.id.carpark_promotion);
        carparkServiceContainer = (LinearLayout) v.findViewById(R.id.carpark_service_container);
        carparkPaymentContainer = (LinearLayout) v.findViewById(R.id.carpark_payment_container);
        carparkTotalSpaceText = (TextView) v.findViewById(R.id.carpark_total_space);
        label01Text = (TextView) v.findViewById(R.id.label01_textview);
        field01Text = (TextView) v.findViewById(R.id.field01_textview);
        label02Text = (TextView) v.findViewById(R.id.label02_textview);
        field02Text = (TextView) v.findViewById(R.id.field02_textview);
        label03Text = (TextView) v.findViewById(R.id.label03_textview);
        field03Text = (TextView) v.findViewById(R.id.field03_textview);
        remarksText = (TextView) v.findViewById(R.id.remarks_textview);
        disclaimerText = (TextView) v.findViewById(R.id.disclaimer_textview);

        carParkHourlyRow = v.findViewById(R.id.table_row_carpark_hourly_parking);
        carParkHourlySeparator = v.findViewById(R.id.table_row_carpark_hourly_parking_separator);
        carPark12HrFeeRow = v.findViewById(R.id.table_row_carpark_fee_12hr);
        carPark12HrFeeSeparator = v.findViewById(R.id.table_row_carpark_fee_12hr_separator);
        carPark24HrFeeRow = v.findViewById(R.id.table_row_carpark_fee_24hr);
        carPark24HrFeeSeparator = v.findViewById(R.id.table_row_carpark_fee_24hr_separator);
        carParkPromoRow = v.findViewById(R.id.table_row_carpark_promotion);
        carParkPromoSeparator = v.findViewById(R.id.table_row_carpark_promotion_separator);

        carparkServiceRow = v.findViewById(R.id.table_row_carpark_service_container);
        carparkServiceSeparator = v.findViewById(R.id.table_row_carpark_service_container_separator);
        carparkPaymentRow = v.findViewById(R.id.table_row_carpark_payment_container);
        carparkPaymentSeparator = v.findViewById(R.id.table_row_carpark_payment_container_separator);
        carparkTotalSpaceRow = v.findViewById(R.id.table_row_carpark_total_space);
        carparkTotalSpaceSeparator = v.findViewById(R.id.table_row_carpark_total_space_separator);

        label01Row = v.findViewById(R.id.table_row_label01);
        label01RowSeparator = v.findViewById(R.id.table_row_label01_separator);
        label02Row = v.findViewById(R.id.table_row_label02);
        label02RowSeparator = v.findViewById(R.id.table_row_label02_separator);
        label03Row = v.findViewById(R.id.table_row_label03);
        label03RowSeparator = v.findViewById(R.id.table_row_label03_separator);

        remarksRow = v.findViewById(R.id.table_row_remarks);
        remarksSeparator = v.findViewById(R.id.table_row_remarks_separator);
        disclaimerRow = v.findViewById(R.id.table_row_disclaimer);

    }

    private void configAction() {
        carParkContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first successful download, or when the number is null, empty or only
                // spaces, the tap does nothing.
                if (mCarPark != null && mCarPark.getTelephone() != null && mCarPark.getTelephone().trim().length() > 0) {
                    IntentUtils.dial(getActivity(), mCarPark.getTelephone());
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen fetches and
        // re-renders the car park again.
        downloadCarParkDetails();
    }

    /**
     * Posts to the car park detail endpoint and fills the view from the "data.carParkFacility"
     * object. A body that is not valid JSON shows the no-network layout with a retry, as a Volley
     * error does. One with no "data" object is logged and leaves the screen unchanged.
     */
    private void downloadCarParkDetails(){
        RequestQueue requestQueue = getRequestQueue();
        String postfix = "/api/carPark/detail";
        String API = TheLinkApiConfig.API_DOMAIN + postfix;
        StringRequest request = new StringRequest(Request.Method.POST, API,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Responses that arrive after the fragment is detached are dropped
                        // entirely, without parsing or logging.
                        if(getActivity() != null) {
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // After this, jsonResponse stays null, so the data block below is
                                // skipped but the raw body is still logged.
                                showCarParkDetailsRetry();
                            }
                            if (jsonResponse != null) {
                                JSONObject dataJO = jsonResponse.optJSONObject("data");
                                if (dataJO != null) {
                                    JSONObject jCarPark = dataJO.optJSONObject("carParkFacility");

                                    // The analytics screen view is sent before parsing. jCarPark
                                    // is null here when the data object has no carParkFacility
                                    // entry.
                                    GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(),
                                            "Carpark Detail",
                                            GAManager.getGADataList(jCarPark));

                                    CarPark curCarPark = CarPark.parseFrom(jCarPark);
                                    // A failed parse leaves the previous mCarPark and the screen
                                    // unchanged, with no retry shown.
                                    if (curCarPark != null) {
                                        mCarPark = curCarPark;

                                        // Rendering is posted and rechecks getActivity(), since
                                        // the fragment can detach between posting and running, and
                                        // updateView calls getActivity() without checks.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null) {
                                                    rootLayout.setVisibility(View.VISIBLE);
                                                    updateView();
                                                }
                                            }
                                        });

                                    }

                                }

                            }
                            // Logs the raw body for every response received while attached,
                            // including bodies that failed to parse or had no data.
                            DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whatever its cause, takes this path to the retry layout.
                DebugLogger.i(getClass().getSimpleName(), "No Internet");
                showCarParkDetailsRetry();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                if (carParkID!=-1) {
                    params.put("carParkFacilityId", ""+carParkID);
                }
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Shows the no-network layout, whose retry downloads the car park details again. Skipped once
     * the fragment is detached.
     */
    private void showCarParkDetailsRetry(){
        handler.post(new Runnable() {// on UI thread

            @Override
            public void run() {
                if (getActivity() != null) {
                    showNoNetworkLayout(getView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hides the layout first, then requests again. A second failure shows
                            // it anew through this same method, so retries can repeat without
                            // limit.
                            hideNoNetworkLayout(getView());
                            downloadCarParkDetails();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading arguments here, before onCreateView and onResume, ensures carParkID is set
        // before the first request is built.
        readArguments();
    }

    private void readArguments(){
        // Falls back to -1 when the key is absent, which makes getParams leave the id out.
        carParkID = getArguments().getInt(ARG_CAR_PARK_ID, -1);
    }

    /**
     * Runs only from the posted Runnable while attached, since it calls getActivity() freely. Each
     * value that is null, empty or whitespace-only hides its view or row; the others get their
     * text. Text rows are filled from mCarPark in a fixed order: banner, address, contact, fees,
     * promotion, services, payments, total spaces, extra labels, remarks, then disclaimer.
     */
    private void updateView(){
        if(mCarPark!=null){
            if(mCarPark.getShopCentre()!=null){
                String shopCenterImagePath = mCarPark.getShopCentre().getThumbnailPath();

                if(shopCenterThumbnailImageView!=null){
                    // The placeholder is shown and sized first, so the banner keeps the no-image
                    // look if the path is blank or the load never completes.
                    setNoMallImage();

                    if (shopCenterImagePath != null && shopCenterImagePath.trim().length() > 0) {
                        ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shopCenterImagePath), shopCenterThumbnailImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (getActivity() != null) {

                                    int imageWidth = GeneralUtils.getScreenWidth(getActivity());
                                    // Height follows the mall image ratio from the screen width,
                                    // multiplying before the integer division so the ratio is not
                                    // truncated first. For example, a 1080-pixel width with a
                                    // height of 9 to a width of 16 would give 9720 / 16 = 607.
                                    int imageHeight = imageWidth * TheLinkConstant.MALL_IMAGE_HEIGHT / TheLinkConstant.MALL_IMAGE_WIDTH;

                                    // On success the image switches from the placeholder's
                                    // CENTER_INSIDE to CENTER_CROP, and the shadow view is resized
                                    // to the same box.
                                    shopCenterThumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    ImageUtils.setViewWidthAndHeight(shopCenterThumbnailImageView, imageWidth, imageHeight);
                                    ImageUtils.setViewWidthAndHeight(itemShadowView, imageWidth, imageHeight);
                                }
                            }
                        });
                    }
                }

                String shopCenterName = mCarPark.getShopCentre().getName();
                // A null name leaves the banner text as the layout set it.
                if(shopCenterName != null){
                    shopCenterThumbnailText.setText(shopCenterName);
                }

            }else{
                // Without a shop centre, only the placeholder banner is shown and the banner text
                // is not set.
                setNoMallImage();
            }

            String carParkAddress = mCarPark.getAddress();
            // TextUtils.isEmpty covers null and empty strings, and the trim check also hides a
            // value made only of spaces, such as "  ".
            if (!TextUtils.isEmpty(carParkAddress) && carParkAddress.trim().length() > 0) {
                carParkAddressText.setText(carParkAddress);
            }else{
                carParkAddressText.setVisibility(View.GONE);
            }

            String contact = mCarPark.getTelephone();
            if (!TextUtils.isEmpty(contact) && contact.trim().length() > 0) {
                // The visible text is the enquiry label, one space, then the number. The click
                // handler dials the raw telephone, not this combined text.
                carParkContactText.setText(getString(R.string.carpark_details_enquiry) + " " + contact);
            }else{
                carParkContactText.setVisibility(View.GONE);
            }

            String hourlyFee = mCarPark.getHourRate();
            // The three fee rows and the promotion row follow the same rule: blank hides both the
            // row and its separator.
            if (!TextUtils.isEmpty(hourlyFee) && hourlyFee.trim().length() > 0) {
                carParkHourlyFeeText.setText(hourlyFee);
            }else{
                carParkHourlyRow.setVisibility(View.GONE);
                carParkHourlySeparator.setVisibility(View.GONE);
            }

            String hrFee12 = mCarPark.getHourRate12();
            if (!TextUtils.isEmpty(hrFee12) && hrFee12.trim().length() > 0) {
                carPark12HrFeeText.setText(hrFee12);
            }else{
                carPark12HrFeeRow.setVisibility(View.GONE);
                carPark12HrFeeSeparator.setVisibility(View.GONE);
            }

            String hrFee24 = mCarPark.getHourRate24();
            if (!TextUtils.isEmpty(hrFee24) && hrFee24.trim().length() > 0) {
                carPark24HrFeeText.setText(hrFee24);
            }else{
                carPark24HrFeeRow.setVisibility(View.GONE);
                carPark24HrFeeSeparator.setVisibility(View.GONE);
            }

            String promo = mCarPark.getPrivilegesDescription();
            if (!TextUtils.isEmpty(promo) && promo.trim().length() > 0) {
                carParkPromoText.setText(promo);
            }else{
                carParkPromoRow.setVisibility(View.GONE);
                carParkPromoSeparator.setVisibility(View.GONE);
            }


            // Clearing first keeps repeated renders, one per resume, from stacking duplicate
            // service items.
            carparkServiceContainer.removeAllViews();

            ArrayList<CarParkPrivilegeType> mCarParkPrivilegeTypeList = mCarPark.getCarParkPrivilegeTypeList();
            if(mCarParkPrivilegeTypeList!=null && mCarParkPrivilegeTypeList.size()>0){
                for(CarParkPrivilegeType mType:mCarParkPrivilegeTypeList){
                    LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the item root's own layout attributes are not
                    // applied, and addView gives it the container's default parameters.
                    View itemView = mLayoutInflater.inflate(R.layout.item_parking_details_service, null);
                    final ImageView mIconImageView = (ImageView) itemView.findViewById(R.id.icon);
                    mIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    TextView mTextView = (TextView) itemView.findViewById(R.id.text);

                    String iconPath = mType.getThumbnailPath();
                    if(mIconImageView != null && !TextUtils.isEmpty(iconPath)){
                        // A failed icon load swaps in the no-image placeholder and restores
                        // FIT_CENTER. An empty path leaves the icon as the item layout set it.
                        ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(iconPath), mIconImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ImageUtils.displayNoImageView(mIconImageView, getActivity());
                                mIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        });

                    }

                    // The name is set even when it is null or blank; only an empty list hides the
                    // service row.
                    mTextView.setText(mType.getName());

                    carparkServiceContainer.addView(itemView);

                }
            }else {
                carparkServiceRow.setVisibility(View.GONE);
                carparkServiceSeparator.setVisibility(View.GONE);
            }


            // Cleared for the same reason as the service container, before rows are rebuilt.
            carparkPaymentContainer.removeAllViews();
            ArrayList<PaymentOptionType> paymentOptionTypeList = mCarPark.getPaymentOptionTypesList();

            if(paymentOptionTypeList!=null && paymentOptionTypeList.size()>0) {

                // Converted once and reused as both the right and bottom margin of every payment
                // icon.
                final int iconMargin = GeneralUtils.convertDipToPixels(10);

                // three payment icons per row
                for(int i=0; i<Math.ceil((float)paymentOptionTypeList.size()/3f); i++){

                    LinearLayout rowLayout = new LinearLayout(getActivity());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Row i takes indices i*3 up to i*3+2 and stops at the list end. With seven
                    // options, row 0 holds 0 to 2, row 1 holds 3 to 5, and row 2 holds only index
                    // 6.
                    for(int j=i*3; j<paymentOptionTypeList.size() && j<(i*3)+3; j++){
                        final ImageView iconIV = new ImageView(getActivity());
                        // Each icon is a fixed 42dp square, with the 10dp margin to its right and
                        // below.
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(GeneralUtils.convertDipToPixels(42), GeneralUtils.convertDipToPixels(42));
                        mLayoutParams.bottomMargin = iconMargin;
                        mLayoutParams.rightMargin = iconMargin;
                        iconIV.setLayoutParams(mLayoutParams);
                        iconIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iconIV.setAdjustViewBounds(true);
                        String iconPath = paymentOptionTypeList.get(j).getThumbnailPath();
                        // An empty path leaves the ImageView blank, with no placeholder; only a
                        // failed load shows one.
                        if(!TextUtils.isEmpty(iconPath)){
                            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(iconPath), iconIV, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ImageUtils.displayNoImageView(iconIV, getActivity());
                                    iconIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            });
                        }

                        rowLayout.addView(iconIV);
                    }

                    carparkPaymentContainer.addView(rowLayout);

                }
            }else{
                carparkPaymentRow.setVisibility(View.GONE);
                carparkPaymentSeparator.setVisibility(View.GONE);
            }

            // A count of zero is shown as "0". Only a missing facility record or a negative count
            // hides the row.
            if(mCarPark.getTbCarParkFacility()!=null && mCarPark.getTbCarParkFacility().getTotalCarparkspace()>=0) {
                carparkTotalSpaceText.setText("" + mCarPark.getTbCarParkFacility().getTotalCarparkspace());
            }else{
                carparkTotalSpaceRow.setVisibility(View.GONE);
                carparkTotalSpaceSeparator.setVisibility(View.GONE);
            }

            CarParkEx carParkEx = mCarPark.getCarParkEx();
            // When there is no extra record, the three label rows are left exactly as the layout
            // set them.
            if(carParkEx!=null){
                String field01 = carParkEx.getField01();
                String label01 = carParkEx.getLabel01();
                String field02 = carParkEx.getField02();
                String label02 = carParkEx.getLabel02();
                String field03 = carParkEx.getField03();
                String label03 = carParkEx.getLabel03();

                // A row shows only when both its label and its field are non-blank. The label gets
                // a trailing colon, so "Height" is shown as "Height:". The same rule repeats for
                // rows 02 and 03.
                if (!TextUtils.isEmpty(field01) && field01.trim().length() > 0 && !TextUtils.isEmpty(label01) && label01.trim().length() > 0) {
                    label01Text.setText(carParkEx.getLabel01()+":");
                    field01Text.setText(carParkEx.getField01());
                }else{
                    label01Row.setVisibility(View.GONE);
                    label01RowSeparator.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(field02) && field02.trim().length() > 0 && !TextUtils.isEmpty(label02) && label02.trim().length() > 0) {
                    label02Text.setText(carParkEx.getLabel02()+":");
                    field02Text.setText(carParkEx.getField02());
                }else{
                    label02Row.setVisibility(View.GONE);
                    label02RowSeparator.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(field03) && field03.trim().length() > 0 && !TextUtils.isEmpty(label03) && label03.trim().length() > 0) {
                    label03Text.setText(carParkEx.getLabel03()+":");
                    field03Text.setText(carParkEx.getField03());
                }else{
                    label03Row.setVisibility(View.GONE);
                    label03RowSeparator.setVisibility(View.GONE);
                }

            }

            String remarks = mCarPark.getRemarks();
            // Remarks follow the blank rule and hide both the row and its separator.
            if (!TextUtils.isEmpty(remarks) && remarks.trim().length() > 0) {
                remarksText.setText(remarks);
            }else{
                remarksRow.setVisibility(View.GONE);
                remarksSeparator.setVisibility(View.GONE);
            }

            String disclaimer = mCarPark.getDisclaimer();
            // The disclaimer is the last row; since it has no separator, a blank value hides only
            // the row.
            if (!TextUtils.isEmpty(disclaimer) && disclaimer.trim().length() > 0) {
                disclaimerText.setText(disclaimer);
            }else{
                disclaimerRow.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows the no-image placeholder at full screen width and mall-ratio height, centred without
     * cropping, and sizes the shadow view to match. It relies on getActivity() being non-null,
     * which the posted Runnable checks before updateView runs.
     */
    private void setNoMallImage() {
        ImageUtils.displayNoImageView(shopCenterThumbnailImageView, getActivity());
        int imageViewWidth = GeneralUtils.getScreenWidth(getActivity());
        int imageViewHeight = imageViewWidth * TheLinkConstant.MALL_IMAGE_HEIGHT / TheLinkConstant.MALL_IMAGE_WIDTH;

        shopCenterThumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ImageUtils.setViewWidthAndHeight(shopCenterThumbnailImageView, imageViewWidth, imageViewHeight);

        ImageUtils.setViewWidthAndHeight(itemShadowView, imageViewWidth, imageViewHeight);
    }

}
