/*
 * Opens the shop list for one category. The category ID, name and a shopping-directory flag come
 * from the intent extras and are handed to the fragment. The screen closes immediately when no
 * category ID is supplied.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.category_shop_list.CategoryShopListFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class CategoryShopListActivity extends BaseActivity {

    /**
     * Extra keys; they are non-final statics, so code elsewhere can reassign them.
     */
    public static String CATEGORY_ID = "CATEGORY_ID";
    public static String CATEGORY_NAME = "CATEGORY_NAME";
    public static String IS_SHOPPING_DIRECTORY = "IS_SHOPPING_DIRECTORY";

    /**
     * -1 means no category, either because there are no extras or because the key is absent.
     */
    public int categoryId = -1;
    public String categoryName = "";
    public boolean isShoppingDirectoryIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Bundle bundle = getIntent().getExtras();

        if(getIntent().getExtras() != null){
            // getString returns null when the key is absent, so categoryName can become null
            // despite its "" default.
            categoryName = bundle.getString(CATEGORY_NAME);
            categoryId = bundle.getInt(CATEGORY_ID, -1);
            isShoppingDirectoryIn = bundle.getBoolean(IS_SHOPPING_DIRECTORY, false);
            DebugLogger.i(getClass().getSimpleName(), "categoryName:" + categoryName);
        }

        // finish() only schedules the close, so return before the action bar and fragment below
        // are set up with ID -1.
        if(categoryId == -1){
            finish();
            return;
        }

        setActionBarConfig(getSupportActionBar(), this, categoryName);

        // The cast assumes newInstance returns a CategoryShopListFragment. The setters below must
        // run before goFragment commits it.
        CategoryShopListFragment baseFragment = (CategoryShopListFragment) CategoryShopListFragment.newInstance(categoryName);
        baseFragment.setCategoryId(categoryId);
        baseFragment.setCategoryName(categoryName);
        baseFragment.setIsShoppingDirectoryIn(isShoppingDirectoryIn);
        goFragment(baseFragment);
    }
}
