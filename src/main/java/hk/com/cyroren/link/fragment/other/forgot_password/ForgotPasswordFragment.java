/*
 * Lets a member ask for a password reset by entering an email address, which is posted to the
 * server's forgetPassword endpoint. A tap on the submit button runs onForgotPWClick, which raises
 * the touch-blocking progress overlay and validates the address with checkValidation. If the
 * address fails, a warning dialog is shown; if it passes, sendForgotRequest is called. The Volley
 * callbacks then parse the JSON reply and show a success, failure or no-network dialog, each of
 * which hides the overlay again. The success dialog cannot be cancelled, and its button closes the
 * host when it is a ForgotPasswordActivity.
 */
package hk.com.cyroren.link.fragment.other.forgot_password;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.ForgotPasswordActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.ValidationResult;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends BaseFragment {
    private EditText emailEditText;
    private Button submitBtn;

    /**
     * Overlay shown while a request is in flight; showProgress and hideProgress both check it for
     * null, so a layout without progress_layout simply gets no overlay.
     */
    private View progressLayout;


    /**
     * Sets the inherited fragmentId and fragmentTitle fields directly rather than through an
     * arguments Bundle; fragmentId is always this class's fully qualified name.
     */
    public static ForgotPasswordFragment newInstance(String fragmentTitle) {
        ForgotPasswordFragment f = new ForgotPasswordFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // findViews must run before configViews, because configViews attaches the click listener
        // to, and hides, the views that findViews looks up.
        findViews(v);
        configViews();

        // Reports the analytics screen view each time the view is created, not once per fragment
        // instance.
        GAManager.sendScreenView(getActivity().getApplication(), "Member Forgot Password");
        return v;
    }

    private void findViews(View v) {
        emailEditText = (EditText)v.findViewById(R.id.forgot_pw_email_edittext);
        submitBtn = (Button)v.findViewById(R.id.forgot_pw_submit_btn);


        progressLayout = v.findViewById(R.id.progress_layout);

    }

    private void configViews() {
        submitBtn.setOnClickListener(submitOnClickListener);

        // Makes sure the overlay starts hidden, whatever visibility the layout gives it.
        hideProgress();
    }

    /**
     * Returns a result whose validate flag is false with a warning when the address is blank after
     * trimming or fails StringUtils.isValidEmail, and true otherwise. For example "   " gets the
     * missing-email warning, while any non-blank text goes on to the format check.
     */
    private ValidationResult checkValidation(String email) {
        ValidationResult mResult = new ValidationResult();

        if (email.trim().length() == 0) {

            // set not validate message

            mResult.setWarningMessage(getString(R.string.forgot_password_warn_missing_email));

            mResult.setValidate(false);

        }
        else if (!StringUtils.isValidEmail(email)) {

            mResult.setWarningMessage(getString(R.string.forgot_password_warn_email_format_incorrect));

            mResult.setValidate(false);

        }
        else {

            // set validate message
            mResult.setValidate(true);

        }
        return mResult;
    }

    private void onForgotPWClick() {


        // The overlay goes up before validation, so the invalid branch below has to hide it again
        // after showing its warning.
        showProgress();

        // get data from UI

        String email = null;

        if (emailEditText.getText()!=null) {
            email = emailEditText.getText().toString();
        }

        // check

        ValidationResult validationResult = checkValidation(email);

        if (!validationResult.isValidate()) {

            // show error message

            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(validationResult.getWarningMessage(), getString(R.string.ok), null);

            // Shown through the activity's framework FragmentManager, tagged with the dialog class
            // name.
            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getName());

            hideProgress();
        }
        else {

            sendForgotRequest(email);

        }
    }

    private void sendForgotRequest(final String email) {

        RequestQueue requestQueue = getRequestQueue();

        String postfix = "/api/user/forgetPassword";

        // The request URL is the configured API_DOMAIN followed by this path, sent as a POST.
        String API = TheLinkApiConfig.API_DOMAIN + postfix;

        StringRequest request = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLogger.i(getClass().getSimpleName(),   "API::" + response);

                // Replies that arrive after the fragment is detached are dropped, since getString
                // and getFragmentManager below need an attached activity.
                if (getActivity() == null) {
                    return;
                }

                JSONObject jsonResponse = null;

                try {
                    jsonResponse  = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An empty reply takes the failure branch below, which hides the progress.
                    jsonResponse = new JSONObject();
                }


                if (jsonResponse!=null) {
                        // optString returns an empty string for a missing "status", so status is
                        // never null here, and an absent or different status falls to the failure
                        // branch.
                        String status = jsonResponse.optString("status");

                        if (status!=null && status.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) {

                            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(getString(R.string.forgot_password_success_prompt),
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (getActivity() instanceof ForgotPasswordActivity)
                                                getActivity().finish();

                                        }
                                    }
                            );
                            // Non-cancelable, so the dialog closes only through its button, whose
                            // listener finishes a ForgotPasswordActivity host.
                            mDialog.setCancelable(false);

                            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                            // show success dialog

                            hideProgress();
                        }
                        else {

                            // Prefers the server's errorMsg text; an empty or missing one is
                            // replaced by the local failed prompt.
                            String message = jsonResponse.optString("errorMsg");

                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.forgot_password_failed_prompt);
                            }

                            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(
                                    message,
                                    getString(R.string.ok),
                                    null
                            );

                            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());

                            hideProgress();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley error, whether a timeout, a server error status or no connection,
                // is reported to the member as a network alert.
                DebugLogger.i(getClass().getSimpleName(), "No Internet");
                // The dialog and overlay change are posted through the inherited handler, and the
                // attachment check runs inside the task when it executes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() != null) {
                            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(
                                    getString(R.string.alert_no_network),
                                    getString(R.string.ok),
                                    null);
                            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());

                            hideProgress();
                        }



                    }
                });

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded POST body; "email" is
                // added to the shared base parameters and would overwrite a base entry with the
                // same key.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());

                params.put("email",   email);

                return params;
            }

        };


        // Enqueuing returns at once; the outcome arrives only through the two listeners above.
        requestQueue.add(request);

    }

    private void showProgress() {

        if (progressLayout!=null) {
            progressLayout.setVisibility(View.VISIBLE);
            // The touch listener returns true for every event, so touches on the visible overlay
            // are consumed instead of passed on.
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
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and receives
            // no touches.
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created as a field initializer, so the listener already exists when configViews attaches it
     * during onCreateView.
     */
    private View.OnClickListener submitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onForgotPWClick();
        }
    };
}
