package hk.com.cyroren.link.fragment.menu.shopping_directory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.CategoryShopListActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopType;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

/**
 * Shopping Directory
 */
public class ShoppingDirectoryFragment extends BaseFragment {

	// GridView item view and data
	public GridViewWithHeaderAndFooter gridView;
	public ShoppingDirectoryAdapter shoppingDirectoryAdapter;
	public ArrayList<ShopCategoryType> shopCategoryList;
	public int viewWidth;
	public int viewHeight;

	// GridView header view and data
	public View headerView;
	public ImageView headerIv;
	public TextView headerName;

	public View footerView;
	public TextView footerName;
	public ImageView footerIv;

	public static BaseFragment newInstance(String fragmentTitle) {
		ShoppingDirectoryFragment f = new ShoppingDirectoryFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The header and footer span the full width plus two 2dp gaps and use the same 205:273
		// ratio. For example, 1080 + 2 * 6 = 1092 gives a height of 1092 * 205 / 273 = 820.
		viewWidth = GeneralUtils.getScreenWidth(getActivity()) + GeneralUtils.convertDipToPixels(2.0F) * 2;
		viewHeight = (viewWidth * TheLinkConstant.SHOP_CATEGORY_IMAGE_HEIGHT) / TheLinkConstant.SHOP_CATEGORY_IMAGE_WIDTH;
		// The list is built in onCreate, before onCreateView, so addCategory in config can already
		// see it.
		getShopTypeList();

	}

	public void getShopTypeList() {
		GAManager.sendScreenView(getActivity().getApplication(), "Shopping Category");
		// Without global settings the app goes back to the splash screen. shopCategoryList then
		// stays null, and addCategory shows nothing.
		if (TheLinkApiConfig.globalVersionSettings == null) {
			IntentUtils.goSplashScreen(getActivity());
		} else {
			ArrayList<ShopType> shopTypeList = TheLinkApiConfig.globalVersionSettings.getShopTypeList();

			if (shopTypeList != null) {
				for (int i = 0; i < shopTypeList.size(); i++) {
					// Only the shop type with id 1 is used. If several have that id, the last one
					// wins, because each match starts a new list.
					if (shopTypeList.get(i).getId() == 1) {
						shopCategoryList = new ArrayList<ShopCategoryType>();
						shopCategoryList.addAll(shopTypeList.get(i).getShopCategoryTypeList());
					}
				}
			}
		}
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
		View mainLayout = inflater.inflate(R.layout.fragment_shopping_directory, container, false);
		findView(mainLayout);
		config();
		return mainLayout;
	}

	/**
	 * Set view and data at here
	 */
	public void config() {
		// The adapter starts empty, and addCategory fills it.
		shoppingDirectoryAdapter = new ShoppingDirectoryAdapter(getActivity(), new ArrayList<ShopCategoryType>());
		gridView.addFooterView(footerView);
		gridView.addHeaderView(headerView);
		gridView.setAdapter(shoppingDirectoryAdapter);
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (shoppingDirectoryAdapter != null) {
					itemClick(shoppingDirectoryAdapter.getShopCategoryTypeList().get(i));
				}
			}
		});

		// Initial header view
		footerView.setVisibility(View.GONE);
		// The header and footer are hidden by default. addHeaderOrFooterViewData makes a view
		// visible only when it gets data.
		headerView.setVisibility(View.GONE);
		addCategory();
	}

	/**
	 * Add shop category
	 */
	protected void addCategory() {
		// no category list when the settings are missing
		if (shopCategoryList == null) {
			return;
		}
		// The grid has two columns, so it always gets an even count. With an odd count above 2,
		// the first category goes to the header; for example, 5 categories give 1 header and 4
		// cells. An even count goes entirely to the grid. A count of 1 fills only the header, 2
		// fills only the grid, and an empty list shows nothing.
		if (shopCategoryList.size() > 2) { // if the category size is over two
			int listCount = shopCategoryList.size(); // receive the list size
			ArrayList<ShopCategoryType> localShopCategoryTypeList = new ArrayList<ShopCategoryType>();
			// check data can be display properly or not
			if (listCount % 2 == 0) {
				// palm tree with even number of data
				// if data is even number then the list size will be even
				// number. The list can be displayed properly
				for (int i = 0; i < shopCategoryList.size(); i++) {
					localShopCategoryTypeList.add(shopCategoryList.get(i));
				}

			} else { // palm tree with odd number of data
				// if data is odd number then the list size will be odd number
				// the list can't be displayed properly , so need to remove the
				// first item to header view

				// add header view
				addHeaderOrFooterViewData(shopCategoryList.get(0), true);

				// add palm tree view
				for (int i = 1; i < shopCategoryList.size(); i++) {
					localShopCategoryTypeList.add(shopCategoryList.get(i));
				}

			}
			shoppingDirectoryAdapter.setShopCategoryTypeList(localShopCategoryTypeList);
			shoppingDirectoryAdapter.notifyDataSetChanged();

		} else if (shopCategoryList.size() == 1) { // if the category size is only
			// one, extract the items as header view

			// add header view
			addHeaderOrFooterViewData(shopCategoryList.get(0), true);

		} else if (shopCategoryList.size() == 2) { // if the category size is only
			// two, add the items as palm tree view

			// add palm tree view data
			ArrayList<ShopCategoryType> localShopCategoryTypeList = new ArrayList<ShopCategoryType>();
			localShopCategoryTypeList.add(shopCategoryList.get(0));
			localShopCategoryTypeList.add(shopCategoryList.get(1));
			shoppingDirectoryAdapter.setShopCategoryTypeList(localShopCategoryTypeList);
			shoppingDirectoryAdapter.notifyDataSetChanged();
		}

	}

	/*
	 * Set header or footer view item image or image link, info. By default all view will set to View.GONE, if required will display the view and add the data.
	 * 
	 * @param shopCategoryType
	 */
	public void addHeaderOrFooterViewData(final ShopCategoryType shopCategoryType, boolean isHeader) {

		// isHeader picks the target view. addCategory only ever passes true, so the footer stays
		// hidden.
		View view = isHeader ? headerView : footerView;
		final ImageView itemIv = (ImageView) view.findViewById(R.id.item_image_view);
		TextView itemTv = (TextView) view.findViewById(R.id.item_name);
		View itemShadowView = view.findViewById(R.id.item_shadow_background);

		// Image or image link
		ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shopCategoryType.getThumbnailPath()), itemIv, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				ImageUtils.displayNoImageView(itemIv, getActivity());
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
		// Layout
		view.setVisibility(View.VISIBLE);
		// A header or footer click calls itemClick directly and does not go through the grid item
		// listener.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				itemClick(shopCategoryType);
			}
		});
		// Full-width sizing, unlike the half-width cells in the adapter.
		itemIv.getLayoutParams().width = viewWidth;
		itemIv.getLayoutParams().height = viewHeight;

		// Info
		itemTv.setText(shopCategoryType.getName());

		ImageUtils.setViewWidthAndHeight(itemShadowView, viewWidth, viewHeight);
	}

	/**
	 * Item click will call this method
	 * 
	 * @param shopCategoryType
	 */
	public void itemClick(ShopCategoryType shopCategoryType) {
		// A null category is ignored and nothing is started.
		if (shopCategoryType != null) {
			Intent intent = new Intent(getActivity(), CategoryShopListActivity.class);
			intent.putExtra(CategoryShopListActivity.CATEGORY_ID, shopCategoryType.getId());
			intent.putExtra(CategoryShopListActivity.CATEGORY_NAME, shopCategoryType.getName());
			// The flag comes from isShoppingDirectory(), which returns true in this class.
			intent.putExtra(CategoryShopListActivity.IS_SHOPPING_DIRECTORY, isShoppingDirectory());
			startActivity(intent);
		}
	}

	/**
	 * Initial view at here
	 * 
	 * @param view
	 */
	private void findView(View view) {
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.shopping_grid_view);
		// The header and footer reuse the grid cell layout and are inflated without a parent.
		// Their size is set later in addHeaderOrFooterViewData.
		headerView = mLayoutInflater.inflate(R.layout.gridview_shopping_point, null);
		headerIv = (ImageView) headerView.findViewById(R.id.item_image_view);
		headerName = (TextView) headerView.findViewById(R.id.item_name);

		// Footer view
		footerView = mLayoutInflater.inflate(R.layout.gridview_shopping_point, null);
		footerIv = (ImageView) footerView.findViewById(R.id.item_image_view);
		footerName = (TextView) footerView.findViewById(R.id.item_name);
	}

	public boolean isShoppingDirectory() {
		return true;
	}
}
