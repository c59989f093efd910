/*
 * Hosts a SelectShopFragment set up from the intent's shop id, shop name, area code and district
 * id, using the shop name as the action-bar title.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.select_shop.SelectShopFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class SelectShopActivity extends BaseActivity {
    public static String SHOP_ID = "SHOP_ID";
    public static String SHOP_NAME = "SHOP_NAME";
    public static String AREA_CODE = "AREA_CODE";
    public static String DISTRICT_ID = "DISTRICT_ID";
    /**
     * Defaults used when the intent carries no extras: -1 for both ids and null for both strings.
     */
    public int shopId = -1;
    public String shopName;
    public String areaCode;
    public int districtId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle bundle = null;
        if (this.getIntent().getExtras() != null) {
            bundle = this.getIntent().getExtras();
            shopName = bundle.getString(SHOP_NAME);
            shopId = bundle.getInt(SHOP_ID, -1);
            // With extras present, a missing area code becomes an empty string and missing ids
            // become -1, while a missing shop name stays null.
            areaCode = bundle.getString(AREA_CODE,"");
            districtId = bundle.getInt(DISTRICT_ID,-1);
            DebugLogger.i(this.getClass().getSimpleName(),"SelectShopActivity SHOP_ID:"+shopId);
            DebugLogger.i(this.getClass().getSimpleName(),"SelectShopActivity SHOP_NAME:"+shopName);
            DebugLogger.i(this.getClass().getSimpleName(),"SelectShopActivity AREA_CODE:"+areaCode);
        }
        // The title is the shop name, which may be null.
        setActionBarConfig(getSupportActionBar(), this, shopName);
        SelectShopFragment selectShopFragment = (SelectShopFragment) SelectShopFragment.newInstance(SelectShopFragment.class.getName());
        selectShopFragment.setShopId(shopId);
        selectShopFragment.setShopName(shopName);
        selectShopFragment.setAreaCode(areaCode);
        selectShopFragment.setDistrictId(districtId);
        // All four values are set on the fragment before goFragment shows it.
        goFragment(selectShopFragment);
    }
}
