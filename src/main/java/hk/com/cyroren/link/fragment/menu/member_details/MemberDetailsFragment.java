/*
 * Shows the signed-in member's profile and lets them change their password, set the promotions
 * choice or log out. onResume posts the stored access token to the login endpoint, parses the
 * reply into mMemberData and posts updateViews to the inherited handler, which also removes the
 * full-screen progress view. Pressing amend shows the overlay progress, copies the form into a new
 * MemberData and runs checkData; only a valid result reaches amendDetails, and each later outcome
 * hides the overlay again. Logout clears the token, tells the activity, and swaps in the member
 * login fragment.
 */
package hk.com.cyroren.link.fragment.menu.member_details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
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
import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.GoFragmentInterface;
import hk.com.cyroren.link.main.NotifyLoginInterface;
import hk.com.cyroren.link.pojo.MemberData;
import hk.com.cyroren.link.pojo.ValidationResult;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.view.ClearableEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailsFragment extends BaseFragment {
	
	/**
	 * Full-screen loading layer that stays visible, consuming touches, until updateViews runs
	 * after a successful profile download.
	 */
	private View progressView;
	/**
	 * Overlay shown while an update request is in progress; it is hidden again on validation
	 * failure and on every response.
	 */
	private View overlayProgressView;
	
	/**
	 * Last profile parsed from the server, written by the download callback and read only by
	 * updateViews.
	 */
	private MemberData mMemberData;
	private TextView userNameText;
	private ClearableEditText oldPWEditText;
	private ClearableEditText newPWEditText;
	private ClearableEditText pwConfirmEditText;
	private TextView emailText;
	private TextView agreePromoText;
	private RadioButton agreePromoYesBtn;
	private RadioButton agreePromoNoBtn;
	private TextView agreeTermsText;
	private Button amendDetailsBtn;
	private Button logoutBtn;
	
	/**
	 * Sets fragmentId to this class's fully qualified name and stores the title on the inherited
	 * fields, so callers should create the fragment here rather than with the bare constructor.
	 */
	public static MemberDetailsFragment newInstance(String fragmentTitle){
		MemberDetailsFragment fragment = new MemberDetailsFragment();
		fragment.fragmentId = fragment.getClass().getName();
		fragment.fragmentTitle = fragmentTitle;
		return fragment;
	}
	
	/**
	 * Inflates the layout, wires views and sends a screen-view hit; the profile itself is loaded
	 * later in onResume, not here.
	 */
	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState){
		View mainLayout = inflater.inflate(R.layout.fragment_member_details, container, false);
		
		findViews(mainLayout);
		configViews();
		
		GAManager.sendScreenView(getActivity().getApplication(), "Member Profile");
		
		return mainLayout;
	}
	
	/**
	 * All view fields used by later methods are assigned here, so findViews must run before
	 * configViews or any callback.
	 */
	private void findViews(View v){
		userNameText = (TextView) v.findViewById(R.id.member_details_display_name_textview);
		oldPWEditText = (ClearableEditText) v.findViewById(R.id.member_details_old_pw_edittext);
		newPWEditText = (ClearableEditText) v.findViewById(R.id.member_details_pw_edittext);
		pwConfirmEditText = (ClearableEditText) v.findViewById(R.id.member_details_pw_confirm_edittext);
		emailText = (TextView) v.findViewById(R.id.member_details_email_edittext);
		progressView = v.findViewById(R.id.progress_layout);
		overlayProgressView = v.findViewById(R.id.overlay_progress_layout);
		agreeTermsText = (TextView) v.findViewById(R.id.member_details_agree_terms_text);
		agreePromoText = (TextView) v.findViewById(R.id.member_details_agree_promo_text);
		agreePromoYesBtn = (RadioButton) v.findViewById(R.id.member_details_agree_promo_radio_yes_btn);
		agreePromoNoBtn = (RadioButton) v.findViewById(R.id.member_details_agree_promo_radio_no_btn);
		amendDetailsBtn = (Button) v.findViewById(R.id.member_details_amend_details_btn);
		logoutBtn = (Button) v.findViewById(R.id.member_details_logout_btn);
	}
	
	/**
	 * Attaches click listeners, underlines the terms link text, makes the loading layer swallow
	 * touches, and starts with the overlay hidden.
	 */
	private void configViews(){
		amendDetailsBtn.setOnClickListener(amendDetailsOnClickListener);
		logoutBtn.setOnClickListener(logoutOnClickListener);
		
		// The same string is used as both the regex and the text, so each match underlines text
		// inside that string, normally the whole string.
		String underlineMarker = getString(R.string.member_details_tandc_link_text);
		SpannableString agreeTermsStr = new SpannableString(getString(R.string.member_details_tandc_link_text));
		Pattern pattern = Pattern.compile(underlineMarker);
		Matcher termsMatcher = pattern.matcher(agreeTermsStr);
		while(termsMatcher.find()){
			UnderlineSpan underlineSpan = new UnderlineSpan();
			agreeTermsStr.setSpan(underlineSpan, termsMatcher.start(), termsMatcher.end(), 0);
		}
		agreeTermsText.setText(agreeTermsStr);
		agreeTermsText.setOnClickListener(memberTNCOnClickListener);
		
		// Returning true consumes every touch, so controls under the loading layer cannot be used
		// before the profile arrives.
		progressView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		hideOverlayProgress();
	}
	
	/**
	 * Empty password fields become empty strings, never null, which checkData relies on when it
	 * calls equals on the new password.
	 */
	private void onAmendDetailsClick() {
		showOverlayProgress();
		
		MemberData memberData = new MemberData();
		
		if (oldPWEditText.getText() != null) {
			memberData.setOldPW(oldPWEditText.getText().toString());
		}else{
			memberData.setOldPW("");
		}
		
		if (newPWEditText.getText() != null) {
			memberData.setNewPW(newPWEditText.getText().toString());
		}else{
			memberData.setNewPW("");
		}
		
		if (pwConfirmEditText.getText() != null) {
			memberData.setPwConfirm(pwConfirmEditText.getText().toString());
		}else{
			memberData.setPwConfirm("");
		}
		
		// If neither radio button is checked, agreePromo stays unset; checkData treats that as
		// missing and the request omits receivePromotions.
		if (agreePromoYesBtn.isChecked()) {
			memberData.setAgreePromo(true);
		}else if(agreePromoNoBtn.isChecked()){
			memberData.setAgreePromo(false);
		}
		
		// check completeness of data
		ValidationResult mResult = checkData(memberData);
		// On failure the overlay is hidden right away, because no request is sent that could hide
		// it later.
		if (!mResult.isValidate()) {
			AlertDialogFragment.showOneBtnDialog(mResult.getWarningMessage(), getString(R.string.ok), null)
				.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getName());
			hideOverlayProgress();
		}else{
			amendDetails(memberData);
		}
	}
	
	/**
	 * Posts the validated changes to the update endpoint; the form data reaches the request
	 * through getParams, which Volley calls when it builds the body.
	 */
	private void amendDetails(final MemberData memberData){
		RequestQueue requestQueue = getRequestQueue();
		String postfix = "/api/user/update";
		String API = TheLinkApiConfig.API_DOMAIN + postfix;
		StringRequest request = new StringRequest(Request.Method.POST, API,
				 new Response.Listener<String>() {

	                @Override
	                public void onResponse(String response) {
	                    DebugLogger.i(getClass().getSimpleName(),"API::" + response);
	                    JSONObject jsonResponse = null;
						try {
							jsonResponse = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
							jsonResponse = new JSONObject();
						}
						// The response can arrive after the fragment has left its activity;
						// returning here avoids calling getString or a fragment manager with no
						// activity.
						if (getActivity() == null) {
							return;
						}
	                    // If the body is not valid JSON, an empty object is used, so the
	                    // unknown-error dialog is shown and the overlay is hidden.
	                    if (jsonResponse != null) {
	                    	JSONObject dataJO = jsonResponse.optJSONObject("data");
	                    	String statusString = jsonResponse.optString("status");
	                    	// Success needs both a data object and the normal status value;
	                    	// anything else falls through to the error dialog.
	                    	if (dataJO != null && statusString.equals(TheLinkConstant.NORMAL_CONNECTION_STATUS)) {
								AlertDialogFragment dialog = AlertDialogFragment.showOneBtnDialog(
										getString(R.string.member_details_amend_success),
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												// Only in MemberRegistrationActivity does confirming
												// the success dialog close the screen; in other
												// hosts the fragment stays shown.
												if(getActivity() instanceof MemberRegistrationActivity){
													getActivity().finish();
												}
											}
										});
								// Not cancelable, so the user has to press the button and the
								// finish logic above cannot be skipped by pressing back.
								dialog.setCancelable(false);
								dialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
								
								hideOverlayProgress();
	                    	}else{
	                            // Uses the server's errorMsg when present, otherwise the generic
	                            // unknown-error text, e.g. a body of {"status":"x"} shows the
	                            // unknown-error string.
	                            String message = jsonResponse.optString("errorMsg");
	                            if(TextUtils.isEmpty(message)){
                                    message = getString(R.string.unknown_error);
								}
	                            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(message, getString(R.string.ok), null);
	                            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());

	                        hideOverlayProgress();
	                    	}
	                    }
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    // Every VolleyError is handled as a network failure: timeouts and HTTP
	                    // errors also show the no-network dialog.
	                    DebugLogger.i(getClass().getSimpleName(), "No Internet");
	    			// The dialog and overlay change are posted to the inherited handler and
	    			// guarded by getActivity, so they run only while the fragment is attached.
	    			handler.post(new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					if (getActivity() != null) {
	    						AlertDialogFragment.showOneBtnDialog(
	    								getString(R.string.alert_no_network),
	    								getString(R.string.ok),
	    								null
	    								).show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());

	    						hideOverlayProgress();
	    					}
	    				}
	    			});
	                }
	            }) {
	        @Override
	        protected Map<String, String> getParams() {
	            HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
	            // get accessToken
	            String accessToken = LoginUtils.getAccessToken(getActivity());
	            if (!TextUtils.isEmpty(accessToken)) {
	            		params.put("accessToken", accessToken);
				}
	            if(!TextUtils.isEmpty(memberData.getOldPW())){
	            	params.put("oldPassword", memberData.getOldPW());
	            }
	            
	            if(!TextUtils.isEmpty(memberData.getNewPW())){
	            	params.put("newPassword", memberData.getPwConfirm());
	            }

	            if(!TextUtils.isEmpty(memberData.getPwConfirm())){
	            	params.put("newPassword2", memberData.getPwConfirm());
	            }
	            
	            // Sends the Boolean as the text "true" or "false" through string concatenation.
	            if(memberData.getAgreePromo() != null){
	            	params.put("receivePromotions", ""+memberData.getAgreePromo());
	            }

	            return params;
	        }
		};
        requestQueue.add(request);
	}
	
	/**
	 * Checks that the password fields are either all empty or all filled, then password policy,
	 * then the promotions choice, then that the new password matches its confirmation; the first
	 * failure found decides the warning.
	 */
	private ValidationResult checkData(MemberData memberData){
		ValidationResult mResult = new ValidationResult();
		// Password validation
		int pwFilledCount = 0;
		if (!TextUtils.isEmpty(memberData.getOldPW())) {
			pwFilledCount ++;
		}
		if (!TextUtils.isEmpty(memberData.getNewPW())) {
			pwFilledCount ++;
		}
		if (!TextUtils.isEmpty(memberData.getPwConfirm())) {
			pwFilledCount ++;
		}
		
		// One or two filled fields is a partial entry; the first empty field in the order old,
		// new, confirm is reported, e.g. only old filled gives count 1 and the
		// missing-new-password warning.
		if(pwFilledCount > 0 && pwFilledCount < 3){
			if(TextUtils.isEmpty(memberData.getOldPW())){
				mResult.setValidate(false);
				mResult.setWarningMessage(getString(R.string.member_details_warn_missing_old_password));
				return mResult;
			}else if(TextUtils.isEmpty(memberData.getNewPW())){
				mResult.setValidate(false);
				mResult.setWarningMessage(getString(R.string.member_details_warn_missing_new_password));
				return mResult;
			}else if(TextUtils.isEmpty(memberData.getPwConfirm())){
				mResult.setValidate(false);
				mResult.setWarningMessage(getString(R.string.member_details_warn_missing_confirm_new_password));
				return mResult;
			}
		} else if(pwFilledCount == 3){
			if(!LoginUtils.isValidPassword(memberData.getOldPW())){
				mResult.setValidate(false);
				// The #LENGTH# placeholder in the warning text is replaced with PASSWORD_MIN_LENGTH;
				// the same applies to the two warnings below.
				mResult.setWarningMessage(getString(R.string.member_details_warn_old_password_policy_failed).replace
						("#LENGTH#", String.valueOf(TheLinkConstant.PASSWORD_MIN_LENGTH)));
				return mResult;
			}if(!LoginUtils.isValidPassword(memberData.getNewPW())){
				mResult.setValidate(false);
				mResult.setWarningMessage(getString(R.string.member_details_warn_new_password_policy_failed).replace
						("#LENGTH#", String.valueOf(TheLinkConstant.PASSWORD_MIN_LENGTH)));
				return mResult;
			}if(!LoginUtils.isValidPassword(memberData.getPwConfirm())){
				mResult.setValidate(false);
				mResult.setWarningMessage(getString(R.string.member_details_warn_confirm_new_password_policy_failed).replace
						("#LENGTH#", String.valueOf(TheLinkConstant.PASSWORD_MIN_LENGTH)));
				return mResult;
			}
		}
		
		// agree promo
		if (memberData.getAgreePromo() == null) {
			mResult.setValidate(false);
			mResult.setWarningMessage(getString(R.string.reg_warn_missing_agree_promo));
		}else{
			// password confirm
			if (!memberData.getNewPW().equals(memberData.getPwConfirm())) {
				mResult.setValidate(false);
				mResult.setWarningMessage(getString(R.string.reg_warn_pw_not_match));
			}else{
				mResult.setValidate(true);
			}
		}
		
		return mResult;
	}
	
	/**
	 * Reuses the login endpoint with the stored access token to fetch the current profile; a new
	 * token from the reply replaces the stored one.
	 */
	private void downloadProfile(final String accessToken){
		RequestQueue requestQueue = getRequestQueue();
		// Unlike amendDetails, this listener never checks the status field; any reply carrying a
		// data object that parses into a MemberData counts as success.
		String postfix = "/api/user/login";
		String API = TheLinkApiConfig.API_DOMAIN + postfix;
		StringRequest request = new StringRequest(Request.Method.POST, API,
				 new Response.Listener<String>() {

	                @Override
	                public void onResponse(String response) {
	                    DebugLogger.i(getClass().getSimpleName(),"API::" + response);
	                    JSONObject jsonResponse = null;
						try {
							jsonResponse = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
							jsonResponse = new JSONObject();
						}
						// Same detach guard as in amendDetails, since this request is sent on
						// every resume and may outlive the fragment.
						if (getActivity() == null) {
							return;
						}
	                    if (jsonResponse != null) {
	                    	JSONObject dataJO = jsonResponse.optJSONObject("data");
	                    	if (dataJO != null) {
	                    		// save access token
								String accessToken = dataJO.optString("accessToken");
								if(!TextUtils.isEmpty(accessToken)){
									LoginUtils.setAccessToken(getActivity(), accessToken);
								}
								
	                    		// update views with the data
								mMemberData = MemberData.parseFrom(dataJO);
								if (mMemberData != null) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											if (getActivity() != null) {
												updateViews();
											}
										}
									});
									// Returning skips the error dialog below, which is reached
									// only when data is missing or cannot be parsed.
									return;
								}
	                    	}
                            // On failure the full-screen progress view is never hidden, so the
                            // screen remains blocked behind the dialog.
                            String message = jsonResponse.optString("errorMsg");
                            if(TextUtils.isEmpty(message)){
                                message = getString(R.string.unknown_error);
                            }
                            AlertDialogFragment mDialog = AlertDialogFragment.showOneBtnDialog(message, getString(R.string.ok), null);
                            mDialog.show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
	                    }
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    DebugLogger.i(getClass().getSimpleName(), "No Internet");
	    			handler.post(new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					if (getActivity() != null) {
	    						AlertDialogFragment.showOneBtnDialog(
	    								getString(R.string.alert_no_network),
	    								getString(R.string.ok),
	    								null
	    								).show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
	    					}
	    				}
	    			});
	                }
	            }) {
	        @Override
	        protected Map<String, String> getParams() {
	            HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
	            // The token is added even when empty or null, unlike in amendDetails.
	            params.put("accessToken", accessToken);
	            
	            return params;
	        }
		};
        requestQueue.add(request);
	}
	
	/**
	 * Fills the name, email and promotion radios from mMemberData and reveals the form by hiding
	 * the loading layer; a null promotion value leaves both radios as they were.
	 */
	private void updateViews(){
		if (mMemberData != null) {
			progressView.setVisibility(View.GONE);
			userNameText.setText(mMemberData.getUserName());
			emailText.setText(mMemberData.getEmail());
			Boolean agreePromotion = mMemberData.getAgreePromo();
			if (agreePromotion != null) {
				// Both radios are set explicitly so exactly one is checked, e.g. false checks No
				// and unchecks Yes.
				agreePromoYesBtn.setChecked(agreePromotion);
				agreePromoNoBtn.setChecked(!agreePromotion);
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		String accessToken = LoginUtils.getAccessToken(getActivity());
		
		// download member profile
		downloadProfile(accessToken);

	}

	
	/**
	 * Clears the saved token before notifying the activity, so the login status seen by
	 * updateLoginStatus is already logged out.
	 */
	private View.OnClickListener logoutOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// clear login status first
			LoginUtils.clearToken(getActivity());
			
			// notice parent controller
			if(getActivity() instanceof NotifyLoginInterface){
				((NotifyLoginInterface)getActivity()).updateLoginStatus();
			}

			// go to member login fragment
			if(getActivity() instanceof GoFragmentInterface){
				// Navigation happens only when the host implements GoFragmentInterface; otherwise
				// the token is cleared but this screen stays shown.
				Fragment fragment = MemberLoginFragment.newInstance(getString(R.string.member_login));
				
				((GoFragmentInterface)getActivity()).goFragment(fragment, getString(R.string.member_login));
			}
		}
	};
	
	private View.OnClickListener amendDetailsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onAmendDetailsClick();
		}
	};
	
	/**
	 * Shows the registration agreement text only once the global version settings have been
	 * loaded; before that, tapping the link does nothing.
	 */
	private View.OnClickListener memberTNCOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(TheLinkApiConfig.globalVersionSettings != null){
				DialogUtils.showAgreementDialog(getActivity().getFragmentManager(), TheLinkApiConfig.globalVersionSettings.getRegAgreementText(),
						getString(R.string.registration_agree_terms_underline_string));
			}
		}
	};
	
	/**
	 * Besides showing the overlay, sets a listener that consumes every touch so the form cannot be
	 * edited or resubmitted while a request is pending.
	 */
	private void showOverlayProgress(){
		if (overlayProgressView != null) {
			overlayProgressView.setVisibility(View.VISIBLE);
			overlayProgressView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
		}
	}
	
	/**
	 * Only hides the overlay; the touch listener stays attached, which does no harm because a gone
	 * view receives no touches.
	 */
	private void hideOverlayProgress(){
		if (overlayProgressView != null) {
			overlayProgressView.setVisibility(View.GONE);
		}
	}
	
}
