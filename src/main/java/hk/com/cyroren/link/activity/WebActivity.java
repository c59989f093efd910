/*
 * Shows a web page in a WebFragment. The link path and an external-loading flag come from the
 * intent extras, and a FROM_FAB extra is read straight from the intent. config sets up the top-bar
 * buttons before the fragment is shown, and the right-top click shares webLinkPath through
 * IntentUtils.shareFacebook.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;
import android.view.View;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.web_page.WebFragment;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.IntentUtils;

public class WebActivity extends BaseActivity {

	public static final String WEB_LINK_PATH = "WEB_LINK_PATH";
	public static final String LOAD_URL_EXTERNAL = "LOAD_URL_EXTERNAL";
	public static final String FROM_FAB = "FROM_FAB";

	/**
	 * Replaced by the extra's value, which is null if WEB_LINK_PATH is missing but other extras
	 * exist.
	 */
	public String webLinkPath = "";
	public boolean loadUrlExternally;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// get values from extras
		Bundle bundle = getIntent().getExtras();
		if (getIntent().getExtras() != null) {
			webLinkPath = bundle.getString(WEB_LINK_PATH);
			loadUrlExternally = bundle.getBoolean(LOAD_URL_EXTERNAL, false);

			DebugLogger.i(getClass().getSimpleName(),"webLinkPath:" + webLinkPath);
		}

		// The action bar gets an empty title.
		setActionBarConfig(getSupportActionBar(), this, "");
		config();
		WebFragment webFragment = (WebFragment) WebFragment.newInstance(getString(R.string.shopping_mall));
		webFragment.setUrlPath(webLinkPath);
		webFragment.setLoadUrlExternally(loadUrlExternally);
		webFragment.setFromFab(getIntent().getBooleanExtra(FROM_FAB, false));

		goFragment(webFragment);
	}

	private void config() {
		setLeftTopActionRes(getResources().getDrawable(R.drawable.general_bar_btn_cancel));
		// When FROM_FAB is true, no share icon is set, though the click listener below is still
		// attached.
		if (!getIntent().getBooleanExtra(FROM_FAB, false)) {
			setRightTopActionRes(getResources().getDrawable(R.drawable.general_bar_btn_share));
		}


		setRightTopActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.shareFacebook(WebActivity.this, webLinkPath);
			}
		});
	}
}
