/*
 * Binds a list of Shop records to the rows of a shop or dining directory list, one full-width row
 * per shop. getView inflates a row or reuses one, findView stores that row's child views in
 * adapter fields, and config fills them straight away, so the two calls must run back to back for
 * the same row. Each row shows either the shop photo, loaded asynchronously by the universal image
 * loader, or a coming-soon overlay, plus the shop name and one category icon. The owning screen
 * replaces or extends the backing list and sets a category id that decides which icon every row
 * shows.
 */
package hk.com.cyroren.link.fragment.other.shop_dine_directory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class ShopDineAdapter extends BaseAdapter {

    /**
     * Backing list for all rows; setShopList keeps the list it is given, and addShopList later
     * appends into that same list object.
     */
    private ArrayList<Shop> shopList;
    private Context context;
    private final LayoutInflater inflater;

    /**
     * The fields from here to comingSoonView belong to the row currently being bound; findView
     * overwrites them on every getView call, so they are only valid during that call.
     */
    private TextView shopNameTv;
    private TextView shopCategoryTv;
    private ImageView shopCategoryIv;
    private View imageBg;
    private View comingSoonView;

    private View shopCateImageLayout;

    /**
     * Category picked on the owning screen; any value above zero makes every row show that
     * category's icon, while -1 or zero falls back to each shop's first category.
     */
    public int shopCategoryTypeId = -1;

    private int shopImageHeight, shopImageWidth;

    private int mainColor, itemSelectColor;
    private int shopCategoryLayoutHeight;


    public ShopDineAdapter(Context context, ArrayList shopList) {
        super();
        this.shopList = shopList;
        this.context = context;
        this.mainColor = context.getResources().getColor(R.color.main_color);
        this.itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shopImageWidth = GeneralUtils.getScreenWidth(context);
        // Photo height follows the screen width by the SHOP_IMAGE_HEIGHT to SHOP_IMAGE_WIDTH
        // ratio; multiplying first means integer division truncates only once, at the end.
        this.shopImageHeight = shopImageWidth * TheLinkConstant.SHOP_IMAGE_HEIGHT / TheLinkConstant.SHOP_IMAGE_WIDTH;
        this.shopCategoryLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.shop_list_category_width_and_height);
    }

    public int getShopCategoryTypeId() {
        return shopCategoryTypeId;
    }

    public void setShopCategoryTypeId(int shopCategoryTypeId) {
        this.shopCategoryTypeId = shopCategoryTypeId;
    }

    public ArrayList<Shop> getShopList() {
        return shopList;
    }

    public void setShopList(ArrayList<Shop> shopList) {
        this.shopList = shopList;
    }

    /**
     * Appends the next page to the current backing list in place; notifyDataSetChanged must follow
     * for the list view to show the new rows.
     */
    public void addShopList(ArrayList<Shop> shopList) {
        this.shopList.addAll(shopList);
    }


    @Override
    public int getCount() {
        return shopList.size();
    }

    /**
     * The owning screen reads rows through getShopList().get(position) rather than through this
     * method.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as it is; config sets visibility, background, overlay, size,
        // name and icon on every call, so those do not carry over from the previous shop.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_shop_dine_directory, viewGroup, false);
        }

        // Order matters: config uses the view fields that findView has just pointed at this row.
        findView(convertView);
        config(convertView, position);

        return convertView;
    }

    private void config(View view, int position) {
        Shop shop = shopList.get(position);
        String imageLink = shop.getPhotoPath();
        boolean isComingSoon = shop.isComingSoon();

        final ImageView shopIv = (ImageView) view.findViewById(R.id.shop_image);

        // Cancels any pending load on this possibly recycled image view, so a photo requested for
        // an earlier shop cannot show up under the coming-soon overlay.
        if (isComingSoon) {
            //hide the photo first (coming soon image show)
            ImageLoader.getInstance().cancelDisplayTask(shopIv);
            shopIv.setVisibility(View.INVISIBLE);

            //show opacity bg
            imageBg.setBackgroundColor(context.getResources().getColor(R.color.coming_soon_bg));

            //show the coming soon text
            comingSoonView.setVisibility(View.VISIBLE);

        } else {
            // The photo stays hidden until the loader reports completion or failure.
            shopIv.setVisibility(View.INVISIBLE);
            //hide opacity bg
            imageBg.setBackgroundColor(Color.TRANSPARENT);

            //hide the coming soon text
            comingSoonView.setVisibility(View.GONE);

            // ImageUtils.getImageLink turns the stored photo path into the address to load, and
            // the listener reveals the image view once the load ends.
            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imageLink), shopIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (shopIv != null) {
                        shopIv.setVisibility(View.VISIBLE);
                        ImageUtils.displayNoImageView(shopIv, context);

                        // The size is set again after the placeholder is drawn, so the placeholder
                        // fills the same full-width box as a real photo.
                        shopIv.getLayoutParams().width = shopImageWidth;
                        shopIv.getLayoutParams().height = shopImageHeight;
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (shopIv != null) {
                        shopIv.setVisibility(View.VISIBLE);
                        // A loaded photo is cropped to fill the fixed box rather than keeping its
                        // own aspect ratio.
                        shopIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        // Both branches give the image view the same fixed size, so every row has the same height
        // whether or not a photo loads.
        shopIv.getLayoutParams().width = shopImageWidth;
        shopIv.getLayoutParams().height = shopImageHeight;

        // Moves the category icon layout down by the photo height plus 10 dp, minus half its own
        // height. If the layout starts at the row top, its centre lands 10 dp below the photo; for
        // example, 600 + 30 - 50 = 580 px for a 600 px photo, 10 dp as 30 px and a 100 px layout.
        int layoutY = shopImageHeight + GeneralUtils.convertDipToPixels(10) - (shopCategoryLayoutHeight / 2);
        ViewHelper.setTranslationY(shopCateImageLayout, layoutY);
        shopNameTv.setText(shop.getName());

        ArrayList<ShopCategoryType> shopCategoryList = shop.getShopCategoryTypeList();
        // Cleared first because the row may be recycled and the branches below can leave the icon
        // without a drawable.
        shopCategoryIv.setImageDrawable(null);
        if (shopCategoryList != null) {
            Drawable shopCategoryDrawable = null;
            // A picked category overrides the shop's own categories; otherwise the shop's first
            // category is used, and an empty list leaves no icon.
            if (shopCategoryTypeId > 0) {
                shopCategoryDrawable = GeneralUtils.getShopCategoryResId(shopCategoryTypeId, context);
            } else {
                if (shopCategoryList.size() > 0) {
                    shopCategoryDrawable = GeneralUtils.getShopCategoryResId(shopCategoryList.get(0).getId(), context);
                }
            }

            // With no drawable, the icon stays cleared, as set above.
            if (shopCategoryDrawable != null) {
                shopCategoryIv.setImageDrawable(shopCategoryDrawable);
            }
        }
    }

    private void findView(View view) {
        shopNameTv = (TextView) view.findViewById(R.id.shop_name);

        //layout related
        shopCateImageLayout = view.findViewById(R.id.category_image_layout);

        shopCategoryTv = (TextView) view.findViewById(R.id.shop_category_name);
        shopCategoryIv = (ImageView) view.findViewById(R.id.shop_category_icon);

        imageBg = view.findViewById(R.id.image_bg_layout);
        comingSoonView = view.findViewById(R.id.coming_soon_view);
    }
}
