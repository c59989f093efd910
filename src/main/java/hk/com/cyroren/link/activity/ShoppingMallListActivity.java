/*
 * Hosts ShoppingMallListFragment under a fixed title and passes on a flag from the intent that
 * says whether the fragment should show its drop-down menu. Opening, back and home-button exits
 * all call overridePendingTransition with R.anim.nothing for both directions, so these screen
 * changes use that animation instead of the default one.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.shopping_mall_list.ShoppingMallListFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class ShoppingMallListActivity extends BaseActivity {

	public static String IS_SHOW_DROP_DOWN_MENU = "IS_SHOW_DROP_DOWN_MENU";

	/**
	 * Stays false when the extra is absent or the intent has no extras.
	 */
	private boolean isShowDropDownMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called right after super.onCreate so the entering transition uses the given animations.
		overridePendingTransition(R.anim.nothing, R.anim.nothing);

		setContentView(R.layout.activity_main);

		// get values from extras
		Bundle bundle = getIntent().getExtras();
		if (getIntent().getExtras() != null) {
			isShowDropDownMenu = bundle.getBoolean(IS_SHOW_DROP_DOWN_MENU, false);

			DebugLogger.i(getClass().getSimpleName(),"ShoppingMallListActivity isShowDropDownMenu:" + isShowDropDownMenu);
		}

		setActionBarConfig(getSupportActionBar(), this, getString(R.string.shopping_mall));

		// go fragment
		ShoppingMallListFragment shoppingMallListFragment = (ShoppingMallListFragment) ShoppingMallListFragment
				.newInstance( getString(R.string.shopping_mall) );

		shoppingMallListFragment.setIsShowDropDownMenu(isShowDropDownMenu);
		goFragment(shoppingMallListFragment);
	}

	@Override
	public void onBackPressed() {


        super.onBackPressed();
        // Must come after super.onBackPressed, which closes the activity, so that the exit
        // animation is replaced.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean rtn = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// isLeftAndRightIcon comes from the base class; when it is false, the home press
				// is still reported as handled (rtn stays true) but nothing happens.
				if ( isLeftAndRightIcon ) {
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.nothing);
				}
				break;

			default:
				// Any other menu item goes to the base class, and its return value is passed
				// through.
				rtn = super.onOptionsItemSelected(item);
				break;
		}

		return rtn;
	}
}
