/*
 * Runs the member login screen: it reads the username and password, checks them locally, posts
 * them to the login API through Volley and then handles the access token that comes back. A login
 * press runs checkEmpty, then checkUsernamePolicy, then checkPWPolicy; the first failure shows a
 * warning dialog, and only input that passes all three reaches login. When a token arrives, either
 * RegAgreementActivity is started with it and the result comes back through onActivityResult, or
 * onLoginSuccess stores it at once. The progress overlay is shown at each press and hidden again
 * when validation fails or a response or error is handled while the fragment is attached.
 */
package hk.com.cyroren.link.fragment.menu.member_login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.ForgotPasswordActivity;
import hk.com.cyroren.link.activity.LoginActivity;
import hk.com.cyroren.link.activity.MemberRegistrationActivity;
import hk.com.cyroren.link.activity.RegAgreementActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.menu.member_details.MemberDetailsFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.gcm.GCMManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.main.NotifyLoginInterface;
import hk.com.cyroren.link.pojo.ValidationResult;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.utils.VolleyUtil;
import hk.com.cyroren.link.view.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLoginFragment extends BaseFragment {
    /**
     * Only read in onCreateView to pick the analytics screen name, so it must be set before the
     * view is created.
     */
    private boolean fromMenuClickIn = false;
    private Button loginBtn, registerBtn;
    private View forgetPWText;
    private View progressLayout;

    /**
     * Request code for RegAgreementActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_AGREE_REG_AGREEMENT = 10;

    private ClearableEditText usernameEditText, pwEditText;

    /**
     * Fills the fragmentId and fragmentTitle fields it inherits from BaseFragment; the id is the
     * class name, so every instance gets the same id.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        MemberLoginFragment f = new MemberLoginFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public boolean isFromMenuClickIn() {
        return fromMenuClickIn;
    }

    public void setFromMenuClickIn(boolean fromMenuClickIn) {
        this.fromMenuClickIn = fromMenuClickIn;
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

        // The third argument is false because the fragment manager attaches the returned view
        // itself.
        View mainLayout = inflater.inflate(R.layout.fragment_member_login, container, false);

        // findViews must run before configViews, which sets listeners on the views it looks up.
        findViews(mainLayout);
        configViews();

        if (fromMenuClickIn)
            GAManager.sendScreenView(getActivity().getApplication(), "Member Login (From Menu)");
        else
            GAManager.sendScreenView(getActivity().getApplication(), "Member Login (From other action)");

        return mainLayout;
    }

    private void findViews(View v) {
        usernameEditText = (ClearableEditText) v.findViewById(R.id.login_username_edittext);
        pwEditText = (ClearableEditText) v.findViewById(R.id.login_pw_edittext);
        loginBtn = (Button) v.findViewById(R.id.login_login_btn);
        registerBtn = (Button) v.findViewById(R.id.login_register_btn);
        forgetPWText = v.findViewById(R.id.login_forget_pw_text);
        progressLayout = v.findViewById(R.id.progress_layout);
    }

    private void configViews() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginOnClick();
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing empty strings means openRegistrationPage adds no extras, since both fail
                // its non-blank checks.
                openRegistrationPage("", "");
            }
        });

        forgetPWText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgetPWPage();
            }
        });

        // Starts the overlay hidden so the form can be used until a login press shows it.
        hideProgress();
    }

    /**
     * Shows the overlay first so touches are blocked while checking and sending; each failing
     * branch hides it again itself.
     */
    private void loginOnClick() {
        showProgress();

        String username = null, password = null;
        if (usernameEditText.getText() != null)
            username = usernameEditText.getText().toString().toLowerCase();
        if (pwEditText.getText() != null)
            password = pwEditText.getText().toString();

        ValidationResult emptyResult = checkEmpty(username, password);
        if (!emptyResult.isValidate()) {
            showWarningMsgDialog(emptyResult);
            hideProgress();
        } else {
            ValidationResult usernameResult = checkUsernamePolicy(username);
            if (!usernameResult.isValidate()) {
                showWarningMsgDialog(usernameResult);
                hideProgress();
            } else {
                ValidationResult pwResult = checkPWPolicy(password);
                if (!pwResult.isValidate()) {
                    showWarningMsgDialog(pwResult);
                    hideProgress();
                } else {
                    login(username, password);
                }
            }
        }
    }

    private void showWarningMsgDialog(ValidationResult mResult) {
        // Uses the activity's framework fragment manager, not the support one, for this dialog.
        AlertDialogFragment.showOneBtnDialog(mResult.getWarningMessage(), getString(R.string.ok), null)
                .show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
    }

    private ValidationResult checkEmpty(String username, String pw) {
        ValidationResult mResult = new ValidationResult();

        // Whitespace-only input counts as empty. The username is checked first, so when both
        // fields are blank only the missing-username message is shown.
        if (TextUtils.isEmpty(username) || username.trim().length() == 0) {
            mResult.setWarningMessage(getString(R.string.login_warn_missing_username));
            mResult.setValidate(false);
        } else if (TextUtils.isEmpty(pw) || pw.trim().length() == 0) {
            mResult.setWarningMessage(getString(R.string.login_warn_missing_password));
            mResult.setValidate(false);
        } else {
            mResult.setValidate(true);
        }

        return mResult;
    }

    private ValidationResult checkUsernamePolicy(String username) {
        ValidationResult mResult = new ValidationResult();

        if (LoginUtils.isValidUsername(username)) {
            mResult.setValidate(true);
        } else {
            // #LENGTH# is filled with USERNAME_MIN_LENGTH, the same constant that
            // LoginUtils.isValidUsername builds its rule from.
            mResult.setWarningMessage(getString(R.string.login_warn_username_policy_failed).replace("#LENGTH#", String.valueOf(TheLinkConstant.USERNAME_MIN_LENGTH)));
            mResult.setValidate(false);
        }

        return mResult;
    }

    private ValidationResult checkPWPolicy(String pw) {
        ValidationResult mResult = new ValidationResult();

        if (LoginUtils.isValidPassword(pw)) {
            mResult.setValidate(true);
        } else {
            // The password message is filled with PASSWORD_MIN_LENGTH, which
            // LoginUtils.isValidPassword also checks.
            mResult.setWarningMessage(getString(R.string.login_warn_pw_policy_failed).replace("#LENGTH#", String.valueOf(TheLinkConstant.PASSWORD_MIN_LENGTH)));
            mResult.setValidate(false);
        }

        return mResult;
    }

    /**
     * Builds a form-encoded POST to the login path on API_DOMAIN; the credentials are captured as
     * finals and read later when Volley asks for the body.
     */
    private void login(final String username, final String pw) {
        // Each login press sends its request on the app's shared queue.
        RequestQueue requestQueue = VolleyUtil.getQueue();

        String postfix = "/api/user/login";
        String API = TheLinkApiConfig.API_DOMAIN + postfix;

        StringRequest request = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response carries the access token, so its body is not logged
                DebugLogger.i(getClass().getSimpleName(), "API::response received");
                // A response that arrives after the fragment has left its activity is dropped
                // before it touches any views or dialogs.
                if (getActivity() == null)
                    return;

                // A body that is not valid JSON leaves jsonResponse null, which reaches the final
                // else: the overlay is hidden and no dialog is shown.
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonResponse != null) {
                    JSONObject dataJO = jsonResponse.optJSONObject("data");
                    if (dataJO != null) {
                        String accessToken = dataJO.optString("accessToken");
                        if (!TextUtils.isEmpty(accessToken)) {
                            // When global version settings are loaded and the stored agreement is
                            // not the latest, the token goes to RegAgreementActivity instead of
                            // being saved. It is saved only if that activity returns it, through
                            // onActivityResult.
                            if (TheLinkApiConfig.globalVersionSettings != null &&
                                    !LoginUtils.isLastAgreeRegAgreementUpdated(getActivity())) {
                                Intent mIntent = new Intent(getActivity(), RegAgreementActivity.class);
                                mIntent.putExtra("EXTRA_KEY_ACCESS_TOKEN", accessToken);
                                startActivityForResult(mIntent, REQUEST_AGREE_REG_AGREEMENT);
                            } else {
                                onLoginSuccess(accessToken);
                            }

                            // Hides the overlay in both token branches; the return skips the error
                            // dialog below.
                            hideProgress();
                            return;
                        }
                    }

                    // Reached when there is no data object or its accessToken is empty; the
                    // server's errorMsg is shown, or unknown_error if that is missing.
                    String message = jsonResponse.optString("errorMsg");
                    if (TextUtils.isEmpty(message))
                        message = getString(R.string.unknown_error);
                    AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(message, getString(R.string.ok), null);
                    mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                    hideProgress();
                } else {
                    hideProgress();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                DebugLogger.i(getClass().getSimpleName(), "No Internet");

                // The UI work is posted to the handler field inherited from BaseFragment instead
                // of being done inside the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown or hidden once the fragment is detached.
                        if (getActivity() != null) {
                            if (error != null) {
                                AlertDialogFragment.showOneBtnDialog(getString(R.string.alert_no_network), getString(R.string.ok), null)
                                        .show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                            }

                            hideProgress();
                        }
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the push registration
                // id is read at send time, not when login was called.
                String gcmID = GCMManager.getRegistrationId();

                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("username", username);
                params.put("password", pw);
                // The pushToken field is added only when a registration id exists; otherwise the
                // server gets only the base parameters and the credentials.
                if (!TextUtils.isEmpty(gcmID)) {
                    params.put("pushToken", gcmID);
                }
                return params;
            }
        };

        requestQueue.add(request);

    }

    /**
     * Extras are added only for values that are non-null and not blank, so a blank field is never
     * passed on.
     */
    private void openRegistrationPage(String username, String pw) {
        Intent mIntent = new Intent(getActivity(), MemberRegistrationActivity.class);
        if (username != null && username.trim().length() > 0)
            mIntent.putExtra("EXTRA_USER_ID", username);
        if (pw != null && pw.trim().length() > 0)
            mIntent.putExtra("EXTRA_KEY_PW", pw);
        startActivity(mIntent);
    }

    private void openForgetPWPage() {
        Intent mIntent = new Intent(getActivity(), ForgotPasswordActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, a missing intent or a missing token extra stores nothing, and the
        // user stays on this screen.
        if (requestCode == REQUEST_AGREE_REG_AGREEMENT) {
            if (resultCode == Activity.RESULT_OK &&
                    data != null) {
                String accessTokenToProcess = data.getStringExtra("RESULT_KEY_ACCESS_TOKEN");
                if (accessTokenToProcess != null) {
                    onLoginSuccess(accessTokenToProcess);
                }
            }
        }
    }

    /**
     * The token is stored before the dialog appears, so the login status is saved even if the user
     * never presses continue.
     */
    private void onLoginSuccess(String accessToken) {
        // Access token received
        LoginUtils.setAccessToken(getActivity(), accessToken);

        AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(getString(R.string.login_success), getString(R.string.continue_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both checks are separate: the host is told about the login if it implements
                // NotifyLoginInterface, and then it is sent to member details or closed, depending
                // on its type.
                if (getActivity() instanceof NotifyLoginInterface) {
                    ((NotifyLoginInterface) getActivity()).updateLoginStatus();
                }

                if (getActivity() instanceof MainActivity) {
                    Fragment frag = MemberDetailsFragment.newInstance(getString(R.string.member_details));
                    ((MainActivity) getActivity()).goFragment(frag, getString(R.string.member_details));
                } else if (getActivity() instanceof LoginActivity) {
                    // Close the login activity
                    getActivity().finish();
                }
            }
        });
        // Not cancelable, so the continue button is the only way to close the dialog and run the
        // navigation above.
        mDialog.setCancelable(false);
        mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
        // Both fields are cleared as soon as the dialog is shown, before the user presses
        // continue.
        usernameEditText.setText("");
        pwEditText.setText("");
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // The listener consumes every touch so the form underneath cannot be used while a
            // login is in progress; it stays set after hiding, but a GONE view gets no touches.
            progressLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Disable touch
                    return true;
                }
            });
        }
    }

    private void hideProgress() {
        // The null check keeps showProgress and hideProgress harmless if the layout has no view
        // with this id.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
