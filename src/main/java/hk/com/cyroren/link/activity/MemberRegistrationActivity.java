/*
 * Reads a user ID and password from the launching intent and passes them, with the page title, to
 * a member registration fragment shown inside the activity's main layout.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.member_registration.MemberRegistrationFragment;

public class MemberRegistrationActivity extends BaseActivity {

	private String lastPageUserID;
	private String lastPagePW;

	public final static String EXTRA_KEY_USER_ID = "EXTRA_USER_ID";
	public final static String EXTRA_KEY_PW = "EXTRA_KEY_PW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Extras must be read before the fragment is built, because both values are passed into
		// it; with no extras both stay null.
		readExtras();

		setActionBarConfig(getSupportActionBar(), this, getString(R.string.registration_page_title));
		goFragment(MemberRegistrationFragment.newInstance(getString(R.string.registration_page_title), lastPageUserID, lastPagePW));
	}

	private void readExtras() {
		Bundle mBundle = getIntent().getExtras();

		if (mBundle != null) {
			lastPageUserID = mBundle.getString(EXTRA_KEY_USER_ID);
			lastPagePW = mBundle.getString(EXTRA_KEY_PW);
		}
	}
}
