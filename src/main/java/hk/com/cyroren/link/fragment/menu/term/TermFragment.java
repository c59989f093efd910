/*
 * Shows a tabbed screen with three policy pages: privacy policy, terms and conditions, and
 * disclaimer. When the view is created, config builds one child fragment per page. It then gives
 * the tab labels and a click listener to setDataToTab and puts the selected page into the child
 * container through goChildFragment. A tab position indexes both tabStringList and fragmentList,
 * so the two lists must stay in the same order.
 */
package hk.com.cyroren.link.fragment.menu.term;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.menu.about.AboutDetailFragment;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;

public class TermFragment extends BaseFragment {

    private LinearLayout tabLayout;

    private PrivacyFragment privacyFragment;
    private TnCFragment tncFragment;
    private DisclaimerFragment disclaimerFragment;
    
    private ArrayList<Fragment> fragmentList;
    private ArrayList<Integer> tabStringList;
   
    private AboutDetailFragment aboutDetailFragment;

    /**
     * Position of the selected tab; config resets it to 1 and each tab click overwrites it.
     */
    private int tabIndex = 0;

	public static BaseFragment newInstance(String fragmentTitle) {
		TermFragment f = new TermFragment();
		// The id is the class name, so every instance of this fragment has the same id.
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		View mainLayout = inflater.inflate(R.layout.fragment_about, container, false);
		
		// findView must run before config, because config passes tabLayout to setDataToTab.
		findView(mainLayout);
		config();
		return mainLayout;
	}

	private void config() {
		
		disclaimerFragment = (DisclaimerFragment) DisclaimerFragment.newInstance(DisclaimerFragment.class.getName());
		privacyFragment = (PrivacyFragment) PrivacyFragment.newInstance(PrivacyFragment.class.getName());
		tncFragment = (TnCFragment) TnCFragment.newInstance(TnCFragment.class.getName());

		//default
		tabIndex = 1;
		
		tabStringList = new ArrayList<Integer>();
		tabStringList.add(R.string.privacy_policy);
		tabStringList.add(R.string.term_and_condition);
		tabStringList.add(R.string.disclaimer_text);
		
		// Starts on index 1, the terms and conditions tab. The size check ignores a position with
		// no matching page, so clicking such a tab only updates tabIndex.
		setDataToTab(tabLayout, tabStringList, tabIndex, 0, new CustomOnItemClickListener(){
			@Override
			public void onItemClick(int position) {
				tabIndex = position;
				if (position < fragmentList.size()){
					goChildFragment(fragmentList.get(tabIndex));
					DebugLogger.i(getClass().getSimpleName(), "about the link tab index:" + tabIndex);
				}
			}
		});

		// Same order as tabStringList, so tab 0 shows the privacy page, tab 1 the terms and tab 2
		// the disclaimer.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(privacyFragment);
		fragmentList.add(tncFragment);
		fragmentList.add(disclaimerFragment);

		//default fragment
		goChildFragment(fragmentList.get(tabIndex));
	}

	private void findView(View mainLayout) {
		
		tabLayout = (LinearLayout) mainLayout.findViewById(R.id.tab_layout);
		
	}

	/**
	 * Replaces whatever is in fragment_child_container with the given page and commits; this
	 * transaction adds nothing to the back stack.
	 */
	private void goChildFragment(Fragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_child_container, fragment).commit();
	}

}
