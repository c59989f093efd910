/*
 * Reuses the WebView page of TnCFragment and changes only the HTML it loads, which is read from
 * the global version settings.
 */
package hk.com.cyroren.link.fragment.menu.term;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.BaseFragment;

/**
 * Privacy policy: the "privacyPolicyAgreement" text from the settings, shown as HTML.
 */
public class PrivacyFragment extends TnCFragment {

	public static BaseFragment newInstance(String fragmentTitle) {
		PrivacyFragment f = new PrivacyFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}

	@Override
	protected String agreementText() {
		return TheLinkApiConfig.globalVersionSettings.getPrivacyPolicyText();
	}
}
