/*
 * Binds each ShopPromotion in a list to a row that shows its image, title and date range, and
 * reports a tap on a row's image to a listener by list position. The view holder looks up the
 * three views once when a row is created. onBindViewHolder then fills them for whichever position
 * the RecyclerView asks for.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.pojo.ShopPromotion;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.List;

public class ShopCouponListAdapter extends RecyclerView.Adapter<ShopCouponListAdapter.ShopCouponListViewHolder> {
    /**
     * Kept by reference and not copied, so the item count and the rows follow the caller's list.
     */
    private List<ShopPromotion> promotionList;
    private ShopCouponListListener listener;

    public ShopCouponListAdapter(List<ShopPromotion> promotionList, ShopCouponListListener listener) {
        this.promotionList = promotionList;
        this.listener = listener;
    }

    @Override
    public ShopCouponListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_coupon_list_row, parent, false);
        return new ShopCouponListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopCouponListViewHolder holder, final int position) {
        final ShopPromotion shopPromotion = promotionList.get(position);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageUtils first turns the stored image path into a full link, and then the shared
        // loader fetches it into the row.
        imageLoader.displayImage(ImageUtils.getImageLink(shopPromotion.getImagePath()), holder.imageView);
        holder.titleTextView.setText(shopPromotion.getTitle());
        holder.dateTextView.setText(shopPromotion.getStartEndDate());
        // Only the image reports taps; tapping the title or date does nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return promotionList.size();
    }

    public static class ShopCouponListViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleTextView;
        private TextView dateTextView;

        public ShopCouponListViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.item_shop_coupon_list_row_imageview);
            titleTextView = view.findViewById(R.id.item_shop_coupon_list_row_title_textview);
            dateTextView = view.findViewById(R.id.item_shop_coupon_list_row_date_textview);
        }
    }
}
