/*
 * Fills the inherited shop directory screen with dining categories instead of shopping ones.
 * getShopTypeList logs a screen view, then copies the category list of shop type 2 from the global
 * version settings into the inherited shopCategoryList, or opens the splash screen when those
 * settings are missing. addCategory reads that list and splits it between the inherited adapter
 * and header or footer rows. isShoppingDirectory returns false for this screen.
 */
package hk.com.cyroren.link.fragment.menu.dining_varieties;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.menu.shopping_directory.ShoppingDirectoryFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopType;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;

public class DiningVarietiesFragment extends ShoppingDirectoryFragment{

	
	public static BaseFragment newInstance(String fragmentTitle){
		DiningVarietiesFragment f = new DiningVarietiesFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}
	
	@Override
	public void getShopTypeList() {
		GAManager.sendScreenView(getActivity().getApplication(), "Dining Category");
		
		// When the settings are null, shopCategoryList is left untouched and only the splash
		// screen is started.
		if (TheLinkApiConfig.globalVersionSettings == null) {
			IntentUtils.goSplashScreen(getActivity());
		} else {
			ArrayList<ShopType> shopTypeList = TheLinkApiConfig.globalVersionSettings.getShopTypeList();
			if (shopTypeList != null) {
				// The loop does not stop at a match, so if several types had id 2, the last one's
				// categories would win.
				for (int i = 0; i < shopTypeList.size(); i++) {
					// shop type 2 holds the dining categories
					if (shopTypeList.get(i).getId() == 2) {
						// A fresh list is built so edits to shopCategoryList never change the list
						// held by the global settings.
						shopCategoryList = new ArrayList<ShopCategoryType>();
						shopCategoryList.addAll(shopTypeList.get(i)
								.getShopCategoryTypeList());
					}
				}
			}
		}

	}

	@Override
	public void addCategory() {
		// Five categories is odd, so four go to the grid and the fifth to the footer; six put all
		// six in the grid. With zero categories no branch runs and nothing is shown.
		if (shopCategoryList.size() > 2) {
			int listCount = shopCategoryList.size();
			ArrayList<ShopCategoryType> localShopCategoryTypeList = new ArrayList<ShopCategoryType>();
			if (listCount % 2 == 0) {
				for (int i = 0; i < shopCategoryList.size(); i++)
					localShopCategoryTypeList.add(shopCategoryList.get(i));
				
			} else {
				// odd count: the last category goes into the footer
				addHeaderOrFooterViewData(shopCategoryList.get(shopCategoryList.size()-1), false);
				for (int i = 0; i < shopCategoryList.size() - 1; i++)
					localShopCategoryTypeList.add(shopCategoryList.get(i));
				
			}
			shoppingDirectoryAdapter
					.setShopCategoryTypeList(localShopCategoryTypeList);
			shoppingDirectoryAdapter.notifyDataSetChanged();
		} else if (shopCategoryList.size() == 1) {
			// A single category goes to a header or footer row with the flag true, the opposite of
			// the footer call above, and the grid adapter is not touched.
			addHeaderOrFooterViewData(shopCategoryList.get(0), true);
		} else if (shopCategoryList.size() == 2) {
			ArrayList<ShopCategoryType> localShopCategoryTypeList = new ArrayList<ShopCategoryType>();
			localShopCategoryTypeList.add(shopCategoryList.get(0));
			localShopCategoryTypeList.add(shopCategoryList.get(1));
			shoppingDirectoryAdapter
					.setShopCategoryTypeList(localShopCategoryTypeList);
			shoppingDirectoryAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean isShoppingDirectory() {
		return false;
	}

}
