package hk.com.cyroren.link.fragment.menu.term;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.BaseFragment;

/**
 * Terms and conditions: the app agreement ("appAgreement", parsed as tncJO in
 * VersionSetting.parseFrom), shown as HTML like AppAgreementActivity does.
 */
public class TnCFragment extends BaseFragment {

	public static BaseFragment newInstance(String fragmentTitle) {
		TnCFragment f = new TnCFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.fragment_agreement_text, container, false);
		WebView webView = (WebView) mainLayout.findViewById(R.id.webview);
		// Without version settings BaseFragment.onCreate has already sent the user to the splash,
		// and the page stays blank.
		if (TheLinkApiConfig.globalVersionSettings != null) {
			webView.loadDataWithBaseURL(null, agreementText(), "text/html", "utf-8", null);
		}
		return mainLayout;
	}

	/** The HTML this page shows; PrivacyFragment and DisclaimerFragment show the other agreements. */
	protected String agreementText() {
		return TheLinkApiConfig.globalVersionSettings.getAppAgreementText();
	}
}
