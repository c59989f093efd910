package hk.com.cyroren.link.fragment.menu.term;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.BaseFragment;

/**
 * Disclaimer: the "regAgreement" text (parsed as disclaimerJO in VersionSetting.parseFrom),
 * shown as HTML.
 */
public class DisclaimerFragment extends TnCFragment {

	public static BaseFragment newInstance(String fragmentTitle) {
		DisclaimerFragment f = new DisclaimerFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}

	@Override
	protected String agreementText() {
		return TheLinkApiConfig.globalVersionSettings.getRegAgreementText();
	}
}
