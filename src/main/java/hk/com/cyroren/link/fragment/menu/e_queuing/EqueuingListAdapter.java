/*
 * Binds a list of queuing merchants to rows that show each merchant's image, name and category
 * icon, and reports row taps to a listener by position. onCreateViewHolder measures the screen and
 * stores the image and icon sizes in fields. onBindViewHolder and the image callbacks then read
 * those fields, so binding relies on a holder having been created first. The merchant list and the
 * category list are read by the same index, so a category list, when given, needs an entry for
 * every merchant row. seteQueuingList swaps both lists together and rebinds every row.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.pojo.MerchantList;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.List;

public class EqueuingListAdapter extends RecyclerView.Adapter<EqueuingListAdapter.EqueuingListViewHolder>{
    private List<MerchantList.Data.QueuingMerchant> eQueuingList;
    private List<ShopCategoryType> shopCategoryTypes;
    private EqueuingListFragment.ListListener listener;
    private Context context;
    /**
     * The image width is the full screen width and the height is scaled from it. Both are written
     * in onCreateViewHolder and read during binding and in the image load callbacks.
     */
    private int shopImageWidth, shopImageHeight;
    private int shopCategoryLayoutHeight;

    public EqueuingListAdapter(List<MerchantList.Data.QueuingMerchant> shopList, List<ShopCategoryType> shopCategoryTypes, EqueuingListFragment.ListListener listener) {
        super();
        eQueuingList = shopList;
        this.shopCategoryTypes = shopCategoryTypes;
        this.listener = listener;
    }

    @Override
    public EqueuingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equeuing_list_row, parent, false);
        // The context is kept for the category drawable lookup in onBindViewHolder.
        context = parent.getContext();
        shopImageWidth = GeneralUtils.getScreenWidth(context);
        // Multiplying before dividing keeps integer precision, and the image keeps the
        // SHOP_IMAGE_WIDTH to SHOP_IMAGE_HEIGHT proportion at full screen width.
        shopImageHeight = shopImageWidth * TheLinkConstant.SHOP_IMAGE_HEIGHT / TheLinkConstant.SHOP_IMAGE_WIDTH;
        shopCategoryLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.shop_list_category_width_and_height);

        return new EqueuingListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EqueuingListViewHolder holder, final int position) {

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // On failure the view stays visible at the computed size, so the row keeps its height. On
        // success the bitmap is cropped to fill that same size.
        imageLoader.displayImage(ImageUtils.getImageLink(eQueuingList.get(position).imageUrl), holder.shopIv, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (holder.shopIv != null) {
                    holder.shopIv.setVisibility(View.VISIBLE);
                    holder.shopIv.getLayoutParams().width = shopImageWidth;
                    holder.shopIv.getLayoutParams().height = shopImageHeight;
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (holder.shopIv != null) {
                    holder.shopIv.setVisibility(View.VISIBLE);
                    holder.shopIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.shopNameTv.setText(eQueuingList.get(position).name);

        // The tap reports the position captured at bind time. notifyDataSetChanged in
        // seteQueuingList rebinds every row, so the captured value is refreshed when the list
        // changes.
        holder.imageBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        // The size is set before the load finishes, so the row has its full height while the image
        // is still loading.
        holder.shopIv.getLayoutParams().width = shopImageWidth;
        holder.shopIv.getLayoutParams().height = shopImageHeight;

        // Centre the category icon on the lower edge of the shop image
        int shopCategoryTop = (shopImageHeight + GeneralUtils.convertDipToPixels(10) - shopCategoryLayoutHeight / 2);
        // For example, with a 600 px image, 10 dp as 30 px and an 80 px icon layout, the icon is
        // moved down 600 + 30 - 40 = 590 px.
        ViewHelper.setTranslationY(holder.shopCateImageLayout, shopCategoryTop);
        // If the list is null, the icon is not touched. If the id is 0 or less or no drawable is
        // found, the icon is cleared so a recycled holder does not keep its previous icon.
        if(shopCategoryTypes != null) {
            Drawable shopCategoryDrawable = null;

            // Reading by position needs shopCategoryTypes to have at least as many entries as the
            // merchant list.
            if (shopCategoryTypes.get(position).id>0) {
                shopCategoryDrawable = GeneralUtils.getShopCategoryResId(shopCategoryTypes.get(position).id, context);
            }
            if (shopCategoryDrawable != null) {
                holder.shopCategoryIv.setImageDrawable(shopCategoryDrawable);
            } else {
                holder.shopCategoryIv.setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return eQueuingList.size();
    }

    /**
     * Both lists are passed together because binding indexes them in step. Passing null for the
     * categories leaves the icons as they were.
     */
    public void seteQueuingList(List<MerchantList.Data.QueuingMerchant> eQueuingList, List<ShopCategoryType> shopCategoryTypes) {
        this.eQueuingList = eQueuingList;
        this.shopCategoryTypes = shopCategoryTypes;
        this.notifyDataSetChanged();
    }

    /**
     * Looks the row views up once, so binding does not repeat findViewById for every row.
     */
    public static class EqueuingListViewHolder extends RecyclerView.ViewHolder {
        private TextView shopNameTv;
        private View shopCateImageLayout;
        private ImageView shopIv;
        private TextView shopCategoryTv;
        private ImageView shopCategoryIv;
        private View imageBg;

        public EqueuingListViewHolder(View v) {
            super(v);
            shopNameTv = (TextView) v.findViewById(R.id.shop_name);
            shopCateImageLayout = v.findViewById(R.id.category_image_layout);
            shopIv = (ImageView) v.findViewById(R.id.shop_image);
            shopCategoryTv = (TextView) v.findViewById(R.id.shop_category_name);
            shopCategoryIv = (ImageView) v.findViewById(R.id.shop_category_icon);
            imageBg = v.findViewById(R.id.image_bg_layout);
        }
    }
}
