/*
 * Shows one mall: it reads the mall's name and id from the intent, finishes if the id is missing,
 * titles the action bar with the name and shows a ShoppingMallFragment. It also puts a tinted info
 * icon in the top-right action slot. A click on that icon calls back into the fragment kept in a
 * field, so the icon's action depends on the fragment instance created in onCreate.
 */
package hk.com.cyroren.link.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.shopping_mall.ShoppingMallFragment;
import hk.com.cyroren.link.utils.DebugLogger;

public class ShoppingMallActivity extends BaseActivity {

	public static String SHOPPING_MALL_NAME = "SHOPPING_MALL_NAME";
	public static String SHOPPING_MALL_ID = "SHOPPING_MALL_ID";

	public String shoppingMallName = "";
	public int shoppingMallId = -1;
	/**
	 * Kept so the top-right click listener reaches the same fragment instance that was passed to
	 * goFragment.
	 */
	private ShoppingMallFragment shoppingMallFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// get values from extras
        Bundle bundle = getIntent().getExtras();
        if (getIntent().getExtras() != null) {
            shoppingMallName = bundle.getString(SHOPPING_MALL_NAME);
            shoppingMallId = bundle.getInt(SHOPPING_MALL_ID, -1);
            DebugLogger.i(getClass().getSimpleName(),"shopingMallName:" + shoppingMallName);
        }

        // A missing SHOPPING_MALL_ID extra yields -1 through the getInt default; finish plus
        // return skips all later setup, including the icon.
        if ( shoppingMallId == -1 ){
        	finish();
        	return;
        }

        setActionBarConfig(getSupportActionBar(), this, shoppingMallName);

		// go fragment
		shoppingMallFragment = (ShoppingMallFragment) ShoppingMallFragment.newInstance(getString(R.string.shopping_mall));
		goFragment(shoppingMallFragment);

		//Set Mall Icon
		Drawable drawable = getResources().getDrawable(R.drawable.general_btn_mall_info);
		// SRC_ATOP recolours the icon's opaque pixels with the highlight colour while keeping its
		// shape.
		drawable.setColorFilter(getResources().getColor(R.color.menu_item_clicked_color), PorterDuff.Mode.SRC_ATOP);
		setRightTopActionRes( drawable );
		setRightTopActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The null check keeps a click from failing if the field is not set.
				if(shoppingMallFragment!=null) {
					shoppingMallFragment.showDescriptionDialog();
				}

			}
		});
	}
}
