/*
 * Reads a mall name, mall id and shop/dine flag from the launching intent, and closes itself when
 * no usable id arrives. Otherwise it sets the action bar title to the mall name and hands a
 * configured ShopDineDirectoryFragment to goFragment. The three values are copied into the
 * fragment through setters before goFragment is called, so the fragment already holds them when it
 * is shown.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.shop_dine_directory.ShopDineDirectoryFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class ShopDineDirectoryActivity extends BaseActivity {

    /**
     * Extra keys that callers put into the launching intent.
     */
    public static String SHOPPING_MALL_NAME = "SHOPPING_MALL_NAME";
    public static String SHOPPING_MALL_ID = "SHOPPING_MALL_ID";
    public static String IS_SHOP_CATE = "IS_SHOP_CATE";

    public String shoppingMallName = "";
    public int shoppingMallId = -1;
    /**
     * Defaults to true, the same default the bundle read uses, so a missing IS_SHOP_CATE extra
     * keeps shop mode.
     */
    public boolean isShop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// get values from extras
        Bundle bundle = getIntent().getExtras();
        // With no extras at all the fields keep their defaults and the id stays -1, which the next
        // check treats as invalid.
        if (getIntent().getExtras() != null) {
            shoppingMallName = bundle.getString(SHOPPING_MALL_NAME);
            shoppingMallId = bundle.getInt(SHOPPING_MALL_ID, -1);
            isShop = bundle.getBoolean(IS_SHOP_CATE,true);
            DebugLogger.i(getClass().getSimpleName(),"ShopDineDirectoryActivity isShop:" + bundle.getBoolean(IS_SHOP_CATE,true));

            DebugLogger.i(getClass().getSimpleName(),"shoppingMallId:" + shoppingMallId);
        }

        // -1 is both the field default and the getInt fallback, so a missing id ends the activity
        // before any UI or fragment setup; the return is needed because finish() does not stop
        // onCreate from running on.
        if ( shoppingMallId == -1 ){
            finish();
            return;
        }

        setActionBarConfig(getSupportActionBar(), this, shoppingMallName);

        // go fragment
        ShopDineDirectoryFragment shopDineDirectoryFragment = (ShopDineDirectoryFragment) ShopDineDirectoryFragment
                .newInstance( getString(R.string.shopping_mall) );

        shopDineDirectoryFragment.setIsShop(isShop);
        shopDineDirectoryFragment.setShoppingMallId(shoppingMallId);
        shopDineDirectoryFragment.setShoppingMallName(shoppingMallName);

        goFragment(shopDineDirectoryFragment);
	}
}
