/*
 * Hosts the e-queuing flow for one merchant. If the intent carries a serialized MealList, the meal
 * input fragment opens for that shop. Otherwise the branch list opens with the area, district,
 * category and code filters from the extras. Fragments go onto the back stack, and the home button
 * acts as back.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingBranchListFragment;
import hk.com.cyroren.link.fragment.menu.e_queuing.EqueuingInputFragment;
import hk.com.cyroren.link.pojo.MealList;

public class EqueuingDetailsActivity extends BaseActivity {

    public static String INTENT_QUEUING_MERCHANT_NAME = "INTENT_QUEUING_MERCHANT_NAME";
    public static String INTENT_AREA_CODE = "INTENT_AREA_CODE";
    public static String INTENT_DISTRICT_ID = "INTENT_DISTRICT_ID";
    public static String INTENT_SHOP_CATEGORY_ID = "INTENT_SHOP_CATEGORY_ID";
    public static String INTENT_CODE = "INTENT_CODE";

    String queuingMerchantName;
    public static String INTENT_MEAL_LIST = "INTENT_MEAL_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Bundle bundle = getIntent().getExtras();
        // Assumes extras are present; there is no null check on bundle.
        queuingMerchantName = bundle.getString(INTENT_QUEUING_MERCHANT_NAME);

        setTopLineGone(getWindow().getDecorView());

        setActionBarConfig(getSupportActionBar(), this, queuingMerchantName);

        Bundle fBundle = new Bundle();

        Fragment f;

        // Selects the screen: a MealList opens EqueuingInputFragment, for example straight from a
        // shop; null opens EqueuingBranchListFragment with the filter strings.
        MealList mealList = (MealList) bundle.getSerializable(INTENT_MEAL_LIST);

        if(mealList != null) {
            f = EqueuingInputFragment.newInstance(mealList.data.queuingShop.shop.name);

            fBundle.putSerializable("mealList", mealList);
            // The argument bundle holds the mealList, and the fragment is titled with the shop
            // name from mealList.data.queuingShop.shop.name.
            f.setArguments(fBundle);
        } else {
            f = EqueuingBranchListFragment.newInstance(queuingMerchantName);

            fBundle.putString("areaCode", bundle.getString(INTENT_AREA_CODE));
            fBundle.putString("districtId", bundle.getString(INTENT_DISTRICT_ID));
            fBundle.putString("shopCategoryId", bundle.getString(INTENT_SHOP_CATEGORY_ID));
            fBundle.putString("code", bundle.getString(INTENT_CODE));

            f.setArguments(fBundle);
        }


        goFragment(f);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts as back, popping the fragment back stack before leaving the activity.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void goFragment(Fragment frag) {
        if (frag != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            String backStateName = frag.getClass().getName();

            // The transaction joins the back stack only when the manager reports a non-null
            // fragment list. When it reports null, back from that first fragment leaves the
            // activity.
            if(null != getSupportFragmentManager().getFragments()){
                fragmentTransaction.addToBackStack(backStateName);
            }

            fragmentTransaction.replace(R.id.fragment_container, frag).commit();
        }
    }
}
