/*
 * Runs the member sign-up form: username, password with confirmation, email, and yes/no choices
 * for accepting the terms and receiving promotions. A username and password passed to newInstance
 * travel in the arguments Bundle, are read in onCreate and prefill the form in configViews.
 * Submitting gathers the form into a MemberData, validates it through checkData (which first runs
 * checkEmpty) and, if it passes, posts it to the register endpoint. A reply with the normal status
 * and a non-empty accessToken records the accepted agreement version and shows a success dialog.
 * Other outcomes show a warning and hide the progress overlay.
 */
package hk.com.cyroren.link.fragment.other.member_registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.MemberRegistrationActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.MemberData;
import hk.com.cyroren.link.pojo.ValidationResult;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.StringUtils;
import hk.com.cyroren.link.utils.VolleyUtil;
import hk.com.cyroren.link.view.ClearableEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistrationFragment extends BaseFragment {
    private ClearableEditText userNameEditText;
    private ClearableEditText pwEditText;
    private ClearableEditText pwConfirmEditText;
    private ClearableEditText emailEditText;

    /**
     * agreeTermsText shows the terms sentence with each marker occurrence underlined, and opens
     * the agreement dialog when tapped.
     */
    private TextView agreeTermsText;
    private TextView agreePromoText;

    private RadioGroup agreeTermsRadioGroup;
    private RadioButton agreeTermsYesRadioBtn;
    private RadioButton agreeTermsNoRadioBtn;

    private RadioGroup agreePromoRadioGroup;
    private RadioButton agreePromoYesRadioBtn;
    private RadioButton agreePromoNoRadioBtn;

    private Button submitBtn;

    /**
     * Username and password carried over from the previous screen; either may be null, and then
     * its field is not prefilled.
     */
    private String lastPageID;
    private String lastPagePW;

    private View progressLayout;

    /**
     * Bundle keys written by newInstance and read back in readArguments; both sides use these
     * constants, so the key strings only need to stay unique within the Bundle.
     */
    public static final String EXTRA_KEY_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_KEY_PW = "EXTRA_KEY_PW";


    /**
     * fragmentId and fragmentTitle are set as fields, while the two credentials go into the
     * arguments Bundle. Android keeps the arguments Bundle with the fragment when it is recreated.
     * Null values are stored as null and later skipped by configViews.
     */
    public static MemberRegistrationFragment newInstance(String fragmentTitle, String lastPageID, String lastPagePW) {
        MemberRegistrationFragment fragment = new MemberRegistrationFragment();

        Bundle args = new Bundle();

        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = fragmentTitle;
        args.putString(EXTRA_KEY_USER_ID, lastPageID);
        args.putString(EXTRA_KEY_PW, lastPagePW);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_member_registration, container, false);

        findViews(v);

        configViews();

        GAManager.sendScreenView(getActivity().getApplication(), "Member Registration");
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate, which runs before onCreateView, so lastPageID and lastPagePW are set
        // by the time configViews prefills the fields.
        readArguments();
    }

    private void readArguments() {
        Bundle mBundle = getArguments();

        // Without arguments both fields stay null and nothing is prefilled.
        if (mBundle!=null) {
            lastPageID = mBundle.getString(EXTRA_KEY_USER_ID);
            lastPagePW = mBundle.getString(EXTRA_KEY_PW);
        }
    }

    /**
     * The casts assume the layout declares these ids with matching view types, ClearableEditText
     * for the four text fields; a mismatch throws ClassCastException when the view is created.
     */
    private void findViews(View v) {

        userNameEditText = (ClearableEditText)v.findViewById(R.id.reg_username_edittext);
        pwEditText = (ClearableEditText)v.findViewById(R.id.reg_pw_edittext);
        pwConfirmEditText = (ClearableEditText)v.findViewById(R.id.reg_pw_confirm_edittext);
        emailEditText = (ClearableEditText)v.findViewById(R.id.reg_email_edittext);

        agreeTermsText = (TextView)v.findViewById(R.id.reg_agree_terms_text);
        agreePromoText = (TextView)v.findViewById(R.id.reg_agree_promo_text);

        agreeTermsRadioGroup = (RadioGroup)v.findViewById(R.id.reg_agree_terms_radio_group);
        agreeTermsYesRadioBtn = (RadioButton)v.findViewById(R.id.reg_agree_terms_radio_yes_btn);
        agreeTermsNoRadioBtn = (RadioButton)v.findViewById(R.id.reg_agree_terms_radio_no_btn);

        agreePromoRadioGroup = (RadioGroup)v.findViewById(R.id.reg_agree_promo_radio_group);
        agreePromoYesRadioBtn = (RadioButton)v.findViewById(R.id.reg_agree_promo_radio_yes_btn);
        agreePromoNoRadioBtn = (RadioButton)v.findViewById(R.id.reg_agree_promo_radio_no_btn);

        submitBtn = (Button)v.findViewById(R.id.reg_submit_btn);

        progressLayout = v.findViewById(R.id.progress_layout);

    }

    private View.OnClickListener agreeTermsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opens the agreement text from the global version settings, passing the same marker
            // string that is underlined; while those settings are null, a tap does nothing.
            if (TheLinkApiConfig.globalVersionSettings!=null)
                DialogUtils.showAgreementDialog(getActivity().getFragmentManager(), TheLinkApiConfig.globalVersionSettings.getRegAgreementText(), getString(R.string.registration_agree_terms_underline_string));



        }
    };

    private void configViews() {

        String underlineMarker = getString(R.string.registration_agree_terms_underline_string);

        SpannableString agreeTermsStr = new SpannableString(getString(R.string.registration_agree_terms));

        // The marker string is compiled as a regular expression, so any regex metacharacters in
        // that resource act as pattern syntax rather than literal text.
        Pattern pattern= Pattern.compile(underlineMarker);;
        Matcher termsMatcher= pattern.matcher(agreeTermsStr);
        UnderlineSpan underlineSpan;

        int i = (int) -agreeTermsText.getPaint().ascent();


        // underline every occurrence of the marker text
        while (termsMatcher.find()) {
            underlineSpan=new UnderlineSpan();


            // Each match gets its own new UnderlineSpan, because setting the same span object
            // again would only move it to the new range.
            agreeTermsStr.setSpan(underlineSpan,termsMatcher.start(),termsMatcher.end(),0);

        }


        agreeTermsText.setText(agreeTermsStr);

        // The whole terms text is clickable, not only its underlined parts.
        agreeTermsText.setOnClickListener(agreeTermsOnClickListener);

        if (lastPageID!=null) {
            userNameEditText.setText(lastPageID);
        }
        if (lastPagePW!=null) {
            pwEditText.setText(lastPagePW);
        }

        submitBtn.setOnClickListener(submitBtnOnClickListener);

        hideProgress();
    }

    private void submitOnClick() {
        // The overlay goes up before the form is read, so the invalid branch below hides it before
        // warning.
        showProgress();

        // A fresh MemberData on every tap, so nothing from an earlier attempt carries over.
        MemberData mData = new MemberData();

        if (userNameEditText.getText()!=null) {
            // The username is lower-cased before it is validated and before it is sent, so "Alice"
            // is checked and registered as "alice".
            mData.setUserName(userNameEditText.getText().toString().toLowerCase());
        }
        else {
            mData.setUserName("");
        }

        if (pwEditText.getText()!=null) {
            mData.setNewPW(pwEditText.getText().toString());
        }
        else {
            mData.setNewPW("");
        }

        if (pwConfirmEditText.getText()!=null) {
            mData.setPwConfirm(pwConfirmEditText.getText().toString());
        }
        else {
            mData.setPwConfirm("");
        }

        if (emailEditText.getText()!=null) {
            mData.setEmail(emailEditText.getText().toString());
        }
        else {
            mData.setEmail("");
        }


        // If neither Yes nor No is checked, no setter is called and the value stays whatever
        // MemberData starts with. checkEmpty treats a null terms choice as missing, and checkData
        // does the same for a null promo choice.
        if (agreeTermsYesRadioBtn.isChecked()) {
            mData.setAgreeTerms(true);
        }
        else if (agreeTermsNoRadioBtn.isChecked()) {
            mData.setAgreeTerms(false);
        }

        if (agreePromoYesRadioBtn.isChecked()) {
            mData.setAgreePromo(true);
        }
        else if (agreePromoNoRadioBtn.isChecked()) {
            mData.setAgreePromo(false);
        }


        ValidationResult mDataResult = checkData(mData);

        if (!mDataResult.isValidate()) {
            hideProgress();
            showWarning(mDataResult.getWarningMessage());
        }
        else {
            registration(mData);
        }

    }

    /**
     * Shows a one-button OK dialog with no click listener; callers hide the overlay themselves
     * before calling it.
     */
    private void showWarning(String message) {
        AlertDialogFragment mDialogFragment = AlertDialogFragment.showOneBtnDialog(message, getString(R.string.ok), null);
        mDialogFragment.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
    }

    /**
     * Checks run in a fixed order, and the first failure supplies the only warning: emptiness,
     * terms accepted, promo chosen, passwords equal, username policy, password policy, email
     * format. For example, a filled form with terms Yes, promo unanswered and mismatched passwords
     * reports only the missing promo choice.
     */
    private ValidationResult checkData(MemberData mData) {
        ValidationResult mResult = new ValidationResult();

        // checkEmpty must run first because it rejects a null terms choice; the later == false
        // test unboxes the Boolean, so it cannot throw and catches an explicit No.
        ValidationResult checkEmptyResult = checkEmpty(mData);

        if (!checkEmptyResult.isValidate()) {

            // error message.

            mResult = checkEmptyResult;

        }
        else if (mData.getAgreeTerms() == false) {

            // must agree terms

            mResult.setWarningMessage(getString(R.string.reg_warn_missing_agree_terms));

            mResult.setValidate(false);

        }
        else if (mData.getAgreePromo() == null) {

            // must choose agree promo

            mResult.setWarningMessage(getString(R.string.reg_warn_missing_agree_promo));

            mResult.setValidate(false);

        }
        else if (!mData.getNewPW().equals(mData.getPwConfirm())) {

            // password not match.

            mResult.setWarningMessage(getString(R.string.reg_warn_pw_not_match));

            // The passwords are compared exactly, without trimming, so "abc" and "abc " count as
            // not matching.
            mResult.setValidate(false);

        }
        else if (!LoginUtils.isValidUsername(mData.getUserName())) {

            // invalid username.

            mResult.setWarningMessage(getString(R.string.login_warn_username_policy_failed).replace("#LENGTH#", String.valueOf(TheLinkConstant.USERNAME_MIN_LENGTH)));

            // The #LENGTH# placeholder in the warning above is filled with USERNAME_MIN_LENGTH, and
            // in the password check below with PASSWORD_MIN_LENGTH.
            mResult.setValidate(false);

        }
        else if (!LoginUtils.isValidPassword(mData.getNewPW())) {

            // invalid password.

            mResult.setWarningMessage(getString(R.string.login_warn_pw_policy_failed).replace("#LENGTH#", String.valueOf(TheLinkConstant.PASSWORD_MIN_LENGTH)));

            mResult.setValidate(false);

        }
        else if (!StringUtils.isValidEmail(mData.getEmail())) {

            // email format incorrect

            mResult.setWarningMessage(getString(R.string.reg_warn_email_format_incorrect));

            // The email format is checked last, so a malformed address is reported only after
            // every other rule passes.
            mResult.setValidate(false);
        }
        else {
            mResult.setValidate(true);
        }


        return mResult;
    }

    /**
     * Tests each text field for being blank after trimming, in form order, then whether a terms
     * choice was made; the first failure sets the warning. Whitespace-only input counts as
     * missing, so "   " as the email gives the missing-email warning.
     */
    private ValidationResult checkEmpty(MemberData mData) {

        ValidationResult mResult = new ValidationResult();

        if (mData.getUserName().trim().length() == 0) {
            mResult.setWarningMessage(getString(R.string.reg_warn_missing_username));
            mResult.setValidate(false);
        }
        else if (mData.getNewPW().trim().length() == 0) {
            mResult.setWarningMessage(getString(R.string.reg_warn_missing_pw));
            mResult.setValidate(false);
        }
        else if (mData.getPwConfirm().trim().length() == 0) {
            mResult.setWarningMessage(getString(R.string.reg_warn_missing_pw_confirm));
            mResult.setValidate(false);
        }
        else if (mData.getEmail().trim().length() == 0) {
            mResult.setWarningMessage(getString(R.string.reg_warn_missing_email));
            mResult.setValidate(false);
        }
        else if (mData.getAgreeTerms() == null) {
            mResult.setWarningMessage(getString(R.string.reg_warn_missing_agree_terms));
            mResult.setValidate(false);
        }
        else {
            mResult.setValidate(true);
        }

        return mResult;
    }

    private void registration(final MemberData mData) {



        // Requests go through the queue returned by VolleyUtil.getQueue.
        RequestQueue requestQueue = VolleyUtil.getQueue();

        String postfix = "/api/user/register";

        String API = TheLinkApiConfig.API_DOMAIN + postfix;

        StringRequest request = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Replies that arrive after the fragment is detached are dropped, since getString
                // and the dialogs below need an attached activity.
                if (getActivity() == null) {
                    return;
                }

                JSONObject jsonResponse = null;

                try {
                    jsonResponse  = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a body that is not JSON, jsonResponse stays null, so after this warning
                    // the whole block below is skipped.
                    hideProgress();
                    showWarning(getString(R.string.unknown_error));
                }

                if (jsonResponse!=null) {

                    JSONObject dataJO = jsonResponse.optJSONObject("data");

                    String statusString = jsonResponse.optString("status");

                    // Success needs both a "data" object and the normal status. optString gives an
                    // empty string for a missing status, so the equals call cannot throw and
                    // simply fails.
                    if (dataJO!=null && statusString.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) {

                        String accessToken = dataJO.optString("accessToken");

                        // An empty or missing accessToken is treated as an unknown error even when
                        // the status is normal.
                        if (!TextUtils.isEmpty(accessToken)) {

                            // Records acceptance of the current registration agreement version
                            // before the dialog appears, so it is kept even if OK is never
                            // pressed.
                            LoginUtils.storeAgreeCurrentRegAgreementVersion(getActivity());

                            AlertDialogFragment dialog = AlertDialogFragment.showOneBtnDialog(getString(R.string.registration_success),
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (getActivity()!=null){
                                                if (getActivity() instanceof MemberRegistrationActivity) {
                                                    getActivity().finish();
                                                }
                                            }
                                        }
                                    });
                            // Non-cancelable, and the overlay is not hidden on this path, so the
                            // form stays blocked until OK finishes a MemberRegistrationActivity
                            // host.
                            dialog.setCancelable(false);
                            dialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());




                        }
                        else {
                            hideProgress();
                            showWarning(getString(R.string.unknown_error));
                        }
                    }
                    else {
                        // Uses the server's errorMsg, or unknown_error when it is empty or absent;
                        // unlike the network alert, this dialog is non-cancelable.
                        String errorMsg = jsonResponse.optString("errorMsg");

                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = getString(R.string.unknown_error);
                        }

                        AlertDialogFragment dialog = AlertDialogFragment.showOneBtnDialog(errorMsg, getString(R.string.ok), null);
                        dialog.setCancelable(false);
                        dialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());

                        hideProgress();
                    }

                }



                // the response carries the access token, so only the status is logged
                DebugLogger.i(getClass().getSimpleName(),   "API::" + (jsonResponse != null ? jsonResponse.optString("status") : ""));




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a server error status, is reported to the member as
                // a missing network.
                DebugLogger.i(getClass().getSimpleName(), "No Internet");

                // Posted through the inherited handler; the attachment check is done when the task
                // runs, not when the error arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() != null) {
                            AlertDialogFragment dialog = AlertDialogFragment.showOneBtnDialog(
                                    getString(R.string.alert_no_network),
                                    getString(R.string.ok),
                                    null
                            );
                            dialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());

                            hideProgress();
                        }


                    }
                });

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded body. On top of the base
                // parameters it sends the username, the password, and the email both as
                // displayName and as email. receivePromotions is the text of the Boolean, "true"
                // or "false" once validation has passed.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());

                params.put("username",   mData.getUserName());
                params.put("password",   mData.getNewPW());
                params.put("displayName",   mData.getEmail());
                params.put("email",   mData.getEmail());
                params.put("receivePromotions",   mData.getAgreePromo() + "");

                return params;
            }

        };


        // Enqueuing returns at once; the overlay stays up until a listener hides it or the host
        // finishes.
        requestQueue.add(request);


    }

    private View.OnClickListener submitBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is a field initializer, so it exists before configViews attaches it.
            submitOnClick();
        }
    };

    private void showProgress() {

        if (progressLayout!=null) {
            progressLayout.setVisibility(View.VISIBLE);
            // Returning true consumes every touch on the overlay while it is visible, so taps
            // landing on it go no further.
            progressLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    private void hideProgress() {
        if (progressLayout!=null) {
            // GONE removes the overlay from layout and touch handling; it stays ready for the next
            // showProgress.
            progressLayout.setVisibility(View.GONE);
        }
    }
}
