/*
 * Hosts a SearchFragment for the tab index passed in the intent, opening with the keyboard shown
 * and an empty action-bar title.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.search.SearchFragment;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class SearchActivity extends BaseActivity {
    public static String TAB_INDEX = "TAB_INDEX";
    public int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle bundle = null;
        if (this.getIntent().getExtras() != null) {
            bundle = this.getIntent().getExtras();
            // The tab index defaults to 0 both when there are no extras and when the key is
            // missing.
            tabIndex = bundle.getInt(TAB_INDEX, 0);

            DebugLogger.i(this.getClass().getSimpleName(),"tabIndex:"+tabIndex);
        }

        setActionBarConfig(getSupportActionBar(), this, "");

        // The fragment is configured through setters before goFragment shows it; ShopFragment's
        // class name is what is passed to newInstance.
        SearchFragment searchFragment = (SearchFragment) SearchFragment.newInstance(ShopFragment.class.getName());
        searchFragment.setIsKeyBoardOpenOnCreate(true);
        searchFragment.setTabIndex(tabIndex);
        goFragment(searchFragment);
    }

}
