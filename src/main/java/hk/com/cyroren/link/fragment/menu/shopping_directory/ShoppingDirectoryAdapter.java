/*
 * Feeds the two-column shop-category grid. Each cell shows a category thumbnail loaded through
 * Universal Image Loader, the category name, and a shadow view sized to match the image. Cell
 * width and height are computed once in the constructor from the screen width. getView reuses
 * recycled cells, rebinds the name and shadow fields through findView, and then config fills them.
 * The list can be replaced through setShopCategoryTypeList, after which ShoppingDirectoryFragment
 * calls notifyDataSetChanged.
 */
package hk.com.cyroren.link.fragment.menu.shopping_directory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Shopping Directory Adapter
 */
public class ShoppingDirectoryAdapter extends BaseAdapter {

	// GridView item view and data
	private TextView itemName;
	/**
	 * Together with itemName, this points only at the cell currently being bound, and findView
	 * resets both on each getView call.
	 */
	private View itemShadowView;

	/**
	 * Kept so a failed image load can show the no-image placeholder.
	 */
	private Context context;
	private ArrayList<ShopCategoryType> shopCategoryTypeList;
	private int itemWidth;
	private int itemHeight;

	private final LayoutInflater inflater;

	public ShoppingDirectoryAdapter(Context context, ArrayList shopCategoryTypeList) {
		this.shopCategoryTypeList = shopCategoryTypeList;
		this.context = context;
		// Example: with a 1080px screen and 2dp converting to 6px, the width is (1080 + 18) / 2 =
		// 549.
		this.itemWidth = (GeneralUtils.getScreenWidth(context) + GeneralUtils.convertDipToPixels(2.0F) * 3) / 2;
		// The same integer width is scaled by the category image height-to-width ratio. The
		// division by 2 is done in int arithmetic before the float scaling, and the result is
		// truncated.
		this.itemHeight = (int) ((GeneralUtils.getScreenWidth(context) + GeneralUtils.convertDipToPixels(2.0F) * 3) / 2 * (float) TheLinkConstant.SHOP_CATEGORY_IMAGE_HEIGHT / TheLinkConstant.SHOP_CATEGORY_IMAGE_WIDTH);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<ShopCategoryType> getShopCategoryTypeList() {
		return shopCategoryTypeList;
	}

	public void setShopCategoryTypeList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
		this.shopCategoryTypeList = shopCategoryTypeList;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is the cell count.
		return shopCategoryTypeList.size();
	}

	@Override
	public Object getItem(int i) {
		// The fragment's click listener reads items from getShopCategoryTypeList directly instead
		// of calling this.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View v;
		// A new cell is inflated against the grid for its layout params but not attached, because
		// the grid attaches it itself.
		if (convertView == null) {
			v = inflater.inflate(R.layout.gridview_shopping_point, viewGroup, false);
		} else {
			v = convertView;
		}
		findView(v);
		config(v, position);
		return v;
	}

	/**
	 * Set view and data at here
	 * 
	 * @param view
	 * @param position
	 */
	private void config(View view, int position) {

		final ImageView itemIv = (ImageView) view.findViewById(R.id.item_image_view);
		// The position must be within the current list's bounds.
		final ShopCategoryType shopCategoryType = shopCategoryTypeList.get(position);

		// Only a load failure is handled, by swapping in the placeholder; the other callbacks do
		// nothing.
		ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shopCategoryType.getThumbnailPath()), itemIv, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				if (itemIv != null) {
					ImageUtils.displayNoImageView(itemIv, context);
				}
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		// The size is reapplied on every bind, so recycled cells always get the computed
		// dimensions.
		ViewGroup.LayoutParams mallLayoutParams = itemIv.getLayoutParams();
		mallLayoutParams.height = itemHeight;
		mallLayoutParams.width = itemWidth;
		itemIv.setLayoutParams(mallLayoutParams);

		// The shadow overlay gets the same size so it covers the image exactly.
		ImageUtils.setViewWidthAndHeight(itemShadowView, itemWidth, itemHeight);
		itemName.setText(shopCategoryType.getName());
	}

	/**
	 * Initial view at here
	 * 
	 * @param view
	 */
	private void findView(View view) {
		// These lookups run on every bind, even for a recycled view.
		itemName = (TextView) view.findViewById(R.id.item_name);
		itemShadowView = view.findViewById(R.id.item_shadow_background);

	}
}
