/*
 * Lets the user enter a party size, pick a meal time slot for one queuing shop, and request a
 * queue ticket. A serialized MealList in the fragment arguments supplies the shop, the guest
 * limits and the slots shown by EqueuingTimeSlotAdapter. Picking a slot checks the diner count,
 * stores selectedMeal and opens a confirmation dialog whose OK button calls callGetNewTicket.
 * Network failures show a no-network layout whose retry button resends either the meal-list or the
 * ticket request, chosen by retryMealList. A ticket either replaces the back stack with
 * EqueuingListFragment inside ShopActivity or is returned to the calling activity as a result.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.BaseActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.custom.WrappingLinearLayoutManager;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.MealList;
import hk.com.cyroren.link.pojo.RequestTicket;
import hk.com.cyroren.link.pojo.ShopList;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import java.util.HashMap;

public class EqueuingInputFragment extends BaseFragment {

    private LinearLayout topLayout;
    /**
     * Set only when a tapped slot passes the diner-count check. The confirm dialog, the timeout
     * retry and the retry button all read its code, so it must be non-null before any ticket
     * request.
     */
    private MealList.Data.QueuingQueueMeal selectedMeal;
    private ImageView bgImageView;
    private TextView branchTextView;
    private EditText numOfDinerEditText;
    private RecyclerView timeSlotRecyclerView;
    private EqueuingTimeSlotAdapter adapter;

    /**
     * Starts as the list from the arguments and is replaced by each successful meal-list response.
     * The shop field below keeps the shop taken from the arguments, while ticket calls read the
     * shop id through the current mealList.
     */
    private MealList mealList;
    private RequestTicket requestTicket;
    private ShopList.Data.QueuingShop.Shop shop;

    private View progressLayout;
    private View noNetworkLayout;
    private View retryButton;
    /**
     * True after a meal-list failure and false after a non-timeout ticket failure. The retry
     * button reads it to choose which request to resend.
     */
    private boolean retryMealList;

    private View view;

    /**
     * Sets only the id and title. The caller must still attach arguments holding a "mealList"
     * Serializable, because onActivityCreated reads it with no null check.
     */
    public static BaseFragment newInstance(String title) {
        EqueuingInputFragment fragment = new EqueuingInputFragment();
        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = title;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // Views are only looked up here. Wiring that needs the arguments or the activity waits for
        // onActivityCreated.
        view = aInflater.inflate(R.layout.fragment_equeuing_input, aContainer, false);

        topLayout = (LinearLayout) view.findViewById(R.id.fragment_euqueing_input_top_linearlayout);
        bgImageView = (ImageView) view.findViewById(R.id.fragment_equeuing_input_bg_imageview);
        branchTextView = (TextView) view.findViewById(R.id.fragment_equeuing_input_shop_branch_textview);
        numOfDinerEditText = (EditText) view.findViewById(R.id.fragment_equeuing_input_number_of_diner_textview);
        timeSlotRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_equeuing_input_recyclerview);

        progressLayout = view.findViewById(R.id.progress_layout);
        noNetworkLayout = view.findViewById(R.id.no_network_layout);
        retryButton = view.findViewById(R.id.again_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle aSavedInstanceState) {
        super.onActivityCreated(aSavedInstanceState);

        // The shop reference is taken once from the initial list. Later meal-list refreshes do not
        // change it, so callMealList keeps using this shop's id.
        mealList = (MealList) getArguments().getSerializable("mealList");
        shop = mealList.data.queuingShop.shop;

        // Reports the screen view together with the analytics data carried in the meal list.
        GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(),"Book Ticket Page",mealList.gaDataList);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(ImageUtils.getImageLink(mealList.data.queuingShop.shop.photoPath), bgImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Applied only on a successful load, so the photo shows as a faint backdrop behind
                // the inputs. A failed or cancelled load leaves the view as it was.
                view.setAlpha((float) 0.1);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        branchTextView.setText(mealList.data.queuingShop.shop.shopCentre.name);

        // Tapping the top area hides the soft keyboard. Returning false leaves the touch
        // unconsumed, so it can still reach other handlers.
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                // The isAdded check avoids calling getActivity on a detached fragment, where it
                // would return null.
                if (isAdded()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }

                return false;
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Repeats whichever request failed last. A ticket retry relies on selectedMeal
                // having been set by an earlier slot selection.
                if (retryMealList) {
                    callMealList(Integer.toString(shop.id));
                } else {
                    callGetNewTicket(Integer.toString(mealList.data.queuingShop.shop.id), selectedMeal.code, numOfDinerEditText.getText().toString());
                }
            }
        });

        WrappingLinearLayoutManager layoutManager = new WrappingLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new EqueuingTimeSlotAdapter(mealList.data.queuingQueueMeals, new TimeSlotListener() {
            @Override
            public void onTimeSlotSelected(int aPosition) {
                // An empty field and an out-of-range count show the same message, with the shop's
                // min and max filled in. With min 1 and max 4, typing "3" opens the confirm
                // dialog, while "6" or an empty field shows the error.
                if(TextUtils.isEmpty(numOfDinerEditText.getText().toString())){
                    String message = String.format(getString(R.string.e_queuing_enter_valid_number_of_diner), Integer.toString(mealList.data.queuingShop.minGuestNum), Integer.toString(mealList.data.queuingShop.maxGuestNum));
                    promptErrorDialog(message);

                }else if(mealList.data.queuingShop.minGuestNum <= Integer.parseInt(numOfDinerEditText.getText().toString()) && mealList.data.queuingShop.maxGuestNum >= Integer.parseInt(numOfDinerEditText.getText().toString())){
                    // The adapter position indexes the same list the adapter was built or last
                    // updated with, so it picks the meal the user tapped.
                    selectedMeal = mealList.data.queuingQueueMeals.get(aPosition);

                    // Builds the label shown in the confirm dialog. With both times it reads
                    // "12:00 - 14:00". With one missing it is just the other one, and with both
                    // null it is an empty string.
                    String timeSlot = "";
                    if(!TextUtils.isEmpty(selectedMeal.startTime) && !TextUtils.isEmpty(selectedMeal.endTime)){
                        timeSlot += selectedMeal.startTime + " - " + selectedMeal.endTime;
                    }else{
                        timeSlot += (selectedMeal.startTime != null ? selectedMeal.startTime : "") + (selectedMeal.endTime != null ? selectedMeal.endTime : "");
                    }
                    promptConfirmDialog(timeSlot);
                }else{
                    String message = String.format(getString(R.string.e_queuing_enter_valid_number_of_diner), Integer.toString(mealList.data.queuingShop.minGuestNum), Integer.toString(mealList.data.queuingShop.maxGuestNum));
                    promptErrorDialog(message);
                }
            }
        });
        timeSlotRecyclerView.setHasFixedSize(true);
        timeSlotRecyclerView.setLayoutManager(layoutManager);
        timeSlotRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).hideRightTopButton();
        
        // Focuses the diner field and asks for the keyboard on every resume. SHOW_IMPLICIT is only
        // a request that the input method may ignore.
        numOfDinerEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(numOfDinerEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard from whichever view holds focus in the activity, not only the diner
        // field.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * One OK button that just dismisses. Like every dialog here, it is shown through the
     * activity's framework FragmentManager, tagged with this class's simple name.
     */
    private void promptErrorDialog(String errorMsg) {
        AlertDialogFragment mAlertDialogFragment = new AlertDialogFragment();
        mAlertDialogFragment.setContent(errorMsg);
        mAlertDialogFragment.setLeftButton(getString(R.string.ok));
        mAlertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                aDialogInterface.dismiss();
            }
        });
        mAlertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Used for one specific ticket status. Pressing OK shows the overlay and reloads the meal list
     * for the stored shop, and the response then refreshes the adapter.
     */
    private void promptGetNewMealListDialog(String msg) {
        AlertDialogFragment mAlertDialogFragment = new AlertDialogFragment();
        mAlertDialogFragment.setContent(msg);
        mAlertDialogFragment.setLeftButton(getString(R.string.ok));
        mAlertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                aDialogInterface.dismiss();
                showProgress();
                callMealList(Integer.toString(shop.id));
            }
        });
        mAlertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Shown when a ticket request times out, while the progress overlay is still visible. OK
     * dismisses the dialog and removes the overlay. Retry resends the ticket using the current
     * diner text and selectedMeal.
     */
    private void promptTimeoutDialog() {
        AlertDialogFragment mAlertDialogFragment = new AlertDialogFragment();
        mAlertDialogFragment.setContent(getString(R.string.e_queuing_system_currently_busy));
        mAlertDialogFragment.setLeftButton(getString(R.string.ok));
        mAlertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                aDialogInterface.dismiss();
                hideProgress();
            }
        });
        mAlertDialogFragment.setRightButton(getString(R.string.retry));
        mAlertDialogFragment.setRightButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                callGetNewTicket(Integer.toString(mealList.data.queuingShop.shop.id), selectedMeal.code, numOfDinerEditText.getText().toString());
            }
        });
        mAlertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
    }

    /**
     * The message is a header line, the diner count, the time slot and a validity warning, each on
     * its own line. The diner count in the message is read when the dialog opens, but OK reads the
     * field again when it is clicked.
     */
    private void promptConfirmDialog(String timeslot) {
        String msg = "";
        msg += getString(R.string.e_queuing_confrim_reservation_details) + "\n";
        msg += getString(R.string.e_queuing_number_of_diner) + " : ";
        msg += numOfDinerEditText.getText().toString() + "\n";
        msg += getString(R.string.e_queuing_time) + " : ";
        msg += timeslot + "\n";
        msg += getString(R.string.e_queuing_warning_only_valid_for_today);
        AlertDialogFragment mAlertDialogFragment = new AlertDialogFragment();
        mAlertDialogFragment.setContent(msg);
        mAlertDialogFragment.setLeftButton(getString(R.string.cancel));
        mAlertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                aDialogInterface.dismiss();
            }
        });
        mAlertDialogFragment.setRightButton(getString(R.string.ok));
        mAlertDialogFragment.setRightButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aI) {
                callGetNewTicket(Integer.toString(mealList.data.queuingShop.shop.id), selectedMeal.code, numOfDinerEditText.getText().toString());
            }
        });
        mAlertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
    }

    /**
     * The touch listener returns true, so the visible overlay consumes every touch. Views
     * underneath cannot be tapped while a request is running.
     */
    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Only hides the overlay; the consuming touch listener stays attached, which is harmless while
     * the view is gone.
     */
    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The shopId argument is only checked for emptiness. The value actually sent is the id of the
     * stored shop field. The overlay is shown before sending, and both listener callbacks hide it
     * again.
     */
    public void callMealList(String shopId) {
        GetMealListListener listener = new GetMealListListener();

        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", Integer.toString(shop.id));
        }

        showProgress();
        // The fourth argument passed to VolleyUtil is -1 here, against 30000 for the ticket
        // request.
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/mealList", params, -1, listener, listener);
    }

    /**
     * One object serves as both the success and the error callback for a single meal-list request.
     */
    private class GetMealListListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError aVolleyError) {
            // The isAdded guards drop callbacks that arrive after the fragment has been detached,
            // when its views and getActivity can no longer be used.
            if (isAdded()) {
                hideProgress();
                // Marks the meal-list call as the one the retry button should repeat.
                retryMealList = true;
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResponse(String aString) {
            if (isAdded()) {
                hideProgress();
                noNetworkLayout.setVisibility(View.GONE);
                DebugLogger.d(EqueuingInputFragment.class.getSimpleName(), "[GetMealListListener]Response:" + aString);
                // The parsed response replaces mealList even when its status is not normal, before
                // the status is checked.
                mealList = VolleyUtil.DataWrapper(aString, MealList.class);
                DebugLogger.d(EqueuingInputFragment.class.getSimpleName(), "[GetMealListListener]Object:" + mealList.toString());
                // On an abnormal status the server's errorMsg is shown and the adapter keeps its
                // old slots. Otherwise the adapter gets the new slot list.
                if (!TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(mealList.status)) {
                    promptErrorDialog(mealList.errorMsg);
                } else {
                    adapter.updateMealList(mealList.data.queuingQueueMeals);
                }
            }
        }
    }

    /**
     * The adapter reports the tapped position, which indexes mealList.data.queuingQueueMeals.
     */
    public interface TimeSlotListener {
        void onTimeSlotSelected(int aPosition);
    }

    /**
     * guestNum is sent as the raw text of the diner field, checked earlier only by the slot
     * listener. The overlay is shown before the request and stays up until a listener hides it.
     */
    public void callGetNewTicket(String shopId, String mealCode, String guestNum) {
        GetNewTicketListener listener = new GetNewTicketListener();

        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        params.put("shopId", shopId);
        params.put("mealCode", mealCode);
        params.put("guestNum", guestNum);

        showProgress();
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/requestTicket", params, 30000, listener, listener);
    }

    private class GetNewTicketListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError aVolleyError) {
            DebugLogger.d("[Kim][" + EqueuingInputFragment.class.getSimpleName() + "][" + GetNewTicketListener.class.getSimpleName() + "]onErrorResponse:" + aVolleyError.toString());
            if (isAdded()) {
                // A timeout keeps the overlay up and offers the timeout dialog. Any other error
                // hides the overlay and shows the no-network layout, with retryMealList false so
                // the retry button resends this ticket request.
                if(aVolleyError instanceof TimeoutError){
                    promptTimeoutDialog();
                }else{
                    hideProgress();
                    retryMealList = false;
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onResponse(String aString) {
            if (isAdded()) {
                hideProgress();
                noNetworkLayout.setVisibility(View.GONE);
                DebugLogger.d("[Kim][" + EqueuingInputFragment.class.getSimpleName() + "][" + GetNewTicketListener.class.getSimpleName() + "]Response:" + aString);
                requestTicket = VolleyUtil.DataWrapper(aString, RequestTicket.class);
                DebugLogger.d("[Kim][" + EqueuingInputFragment.class.getSimpleName() + "][" + GetNewTicketListener.class.getSimpleName() + "]Object:" + requestTicket.toString());
                // Only a normal status leads to navigation. Any other status falls through to one
                // of the dialogs below.
                if (TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(requestTicket.status)) {
                    DebugLogger.d("Kim", "getActivity  :" + getActivity().getClass().getSimpleName());
                    // Inside ShopActivity the result is shown in-place. Any other host activity
                    // receives the ticket code as an activity result.
                    if(getActivity() instanceof ShopActivity){
                        // The list fragment receives the ticket code, a flag to show the offer
                        // reminder, and a flag saying it was not opened from a push message.
                        Fragment fragment = EqueuingListFragment.newInstance(getString(R.string.e_queuing));
                        Bundle b = new Bundle();
                        b.putString("ticketNum", requestTicket.data.queuingTicket.ticketCode);
                        b.putBoolean("isPromptOfferReminder", true);
                        b.putBoolean("fromPushMessage", false);
                        fragment.setArguments(b);

                        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry,
                        // so back navigation cannot return to this input screen.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        ((BaseActivity) getActivity()).goFragment(fragment);
                    }else{
                        // The result intent carries the ticket code and the reminder flag, and the
                        // host activity is finished so its caller receives RESULT_OK.
                        Intent i = new Intent();
                        i.putExtra("ticketNum", requestTicket.data.queuingTicket.ticketCode);
                        i.putExtra("isPromptOfferReminder", true);
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }

                } else if("9003".equals(requestTicket.status)) {
                    // For this one status the server message is shown and pressing OK reloads the
                    // meal list. Every other non-normal status only shows the error.
                    promptGetNewMealListDialog((requestTicket.errorMsg));
                } else {
                    promptErrorDialog((requestTicket.errorMsg));
                }
            }
        }
    }
}
