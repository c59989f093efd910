/*
 * Hosts a ShopFragment for the shop id and name from the intent, uses the name as the action-bar
 * title and sets a map icon as the top-right action.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class ShopActivity extends BaseActivity {

    public static String SHOP_ID = "SHOP_ID";
    public static String SHOP_NAME = "SHOP_NAME";
    public int shopId = -1;
    public String shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle bundle = null;
        if (this.getIntent().getExtras() != null) {
            bundle = this.getIntent().getExtras();
            shopName = bundle.getString(SHOP_NAME);
            // A missing id becomes -1 and a missing name stays null, the same values used when
            // there are no extras at all.
            shopId = bundle.getInt(SHOP_ID, -1);
            DebugLogger.i(this.getClass().getSimpleName(),"ShopActivity SHOP_ID:"+shopId);
            DebugLogger.i(this.getClass().getSimpleName(),"ShopActivity SHOP_NAME:"+shopName);
        }

        setActionBarConfig(getSupportActionBar(), this, shopName);
        setRightTopActionRes(getResources().getDrawable(R.drawable.general_bar_btn_map));


        // Id and name are set on the fragment before goFragment shows it.
        ShopFragment shopFragment = (ShopFragment) ShopFragment.newInstance(ShopFragment.class.getName());
        shopFragment.setShopId(shopId);
        shopFragment.setShopName(shopName);
        goFragment(shopFragment);
    }

}
