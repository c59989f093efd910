/*
 * Feeds a horizontal-style card list for one shop centre into the shared BaseRecyclerAdapter. The
 * centre itself is shown as a header card, each dining shop is an item card, and a footer offers
 * more results. Taps on all three are reported through MallDinnerInterface. Each card is sized to
 * the static viewWidth, computed from the screen width when the adapter is constructed, so
 * construction must come before any holder is created.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopCentre;
import hk.com.cyroren.link.pojo.ShopCentreShop;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.view.recycle_view.AddItemDoneInterface;
import hk.com.cyroren.link.view.recycle_view.BaseRecyclerAdapter;

import java.util.ArrayList;

public class MallDinnerRecycleAdapter extends BaseRecyclerAdapter {

    /**
     * The same shop list is handed to the base adapter in the constructor; binding reads this
     * field, so the two must be replaced together.
     */
    private ArrayList<ShopCentreShop> shopCentreShopList;
    private ShopCentre shopCentre;
    private MainPageListener mainPageListener;
    private MallDinnerInterface mallDinnerInterface;
    private View.OnClickListener moreOnClick;
    public View footerTv;
    private boolean showFooter = false;

    /**
     * Static, so it is shared by every instance and by ItemView. The most recently constructed
     * adapter sets the width that all new cards use.
     */
    public static int viewWidth = 0;

    public MallDinnerRecycleAdapter(Context context, AddItemDoneInterface addItemDoneInterface, ShopCentre shopCentre) {
        super(context,addItemDoneInterface, shopCentre.getShopCentreShopList());
        this.shopCentreShopList = shopCentre.getShopCentreShopList();
        this.shopCentre = shopCentre;
        // The card width is the screen width multiplied by MAIN_PAGE_VIEW_RATIO and truncated to
        // an int. For example, 1080 px times 0.4 gives 432.
        viewWidth = (int) (GeneralUtils.getScreenWidth(context) * TheLinkConstant.MAIN_PAGE_VIEW_RATIO);
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public MainPageListener getMainPageListener() {
        return mainPageListener;
    }

    public void setMainPageListener(MainPageListener mainPageListener) {
        this.mainPageListener = mainPageListener;
    }

    public void setNeedMoreFooterView(View.OnClickListener moreOnClick) {
        this.moreOnClick = moreOnClick;
    }

    public ArrayList<ShopCentreShop> getShopCentreShopList() {
        return shopCentreShopList;
    }

    /**
     * The base adapter is given the new list first so its animation list and the list used for
     * binding refer to the same items.
     */
    public void setShopCentreShopList(ArrayList<ShopCentreShop> shopCentreShopList) {
        setListForAnimation(shopCentreShopList);
        this.shopCentreShopList = shopCentreShopList;
    }

    public MallDinnerInterface getMallDinnerInterface() {
        return mallDinnerInterface;
    }

    public void setMallDinnerInterface(MallDinnerInterface mallDinnerInterface) {
        this.mallDinnerInterface = mallDinnerInterface;
    }

    /**
     * Has no effect until the footer view exists. Only VISIBLE and GONE are acted on; any other
     * value, such as INVISIBLE, leaves both the view and showFooter unchanged.
     */
    public void setFooterViewVisibleState(int isVisible) {
        if (footerTv != null) {
            if (isVisible == View.VISIBLE) {
                showFooter = true;
                footerTv.setVisibility(View.VISIBLE);
            } else if (isVisible == View.GONE) {
                showFooter = false;
                footerTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolders(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.general_main_dinner, parent, false);
        return new ItemView(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolders(ViewGroup parent) {
        // The footer view is kept in a public field so that setFooterViewVisibleState can toggle
        // it later. Here it always starts visible.
        footerTv = LayoutInflater.from(context).inflate(R.layout.general_near_car_park_more, parent, false);
        footerTv.setVisibility(View.VISIBLE);
        footerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes to the interface's moreOnClick. A null interface makes the tap do
                // nothing.
                if (mallDinnerInterface != null) {
                    mallDinnerInterface.moreOnClick();
                }
            }
        });
        return new RecyclerView.ViewHolder(footerTv) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolders(ViewGroup parent) {
        // The header reuses the item card layout but shows the shop centre instead of a shop. A
        // tap reports the centre's id and name.
        View headerView = LayoutInflater.from(context).inflate(R.layout.general_main_dinner, parent, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mallDinnerInterface != null) {
                    mallDinnerInterface.mallOnClick(shopCentre.getId(), shopCentre.getName());
                }
            }
        });
        ImageUtils.setViewWidthAndHeight(headerView, viewWidth, -1);
        TextView itemNameTv = (TextView) headerView.findViewById(R.id.item_name);
        final ImageView itemIv = (ImageView) headerView.findViewById(R.id.item_image_view);
        itemNameTv.setText(shopCentre.getName());
        // The placeholder is shown before the download starts. It is also shown again if loading
        // fails, so the card never sits with no image.
        ImageUtils.displayNoImageView(itemIv,context);
        ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shopCentre.getThumbnailPath()), itemIv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ImageUtils.displayNoImageView(itemIv, context);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // After the image arrives, the header keeps its aspect through adjustViewBounds
                // and crops to fill the card.
                itemIv.setAdjustViewBounds(true);
                itemIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        return new RecyclerView.ViewHolder(headerView){
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }

    @Override
    public void onBindRecyclerViewHolder(final RecyclerView.ViewHolder holder, int position,int itemPosition) {
        // The instanceof test skips header and footer holders, which are plain anonymous
        // ViewHolders. The size check skips any index past the end of the shop list.
        if (holder instanceof ItemView && itemPosition < shopCentreShopList.size()) {
            final ItemView itemViewHolder = (ItemView) holder;
            final ShopCentreShop shopCentreShop = shopCentreShopList.get(itemPosition);
            // The listener goes on the inner item_layout view that ItemView stores, not on the
            // holder's root view.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mallDinnerInterface != null) {
                        mallDinnerInterface.dineShopOnClick(shopCentreShop);
                    }
                }
            });
            ArrayList<ShopCategoryType> shopCategoryTypeList = shopCentreShopList.get(itemPosition).getShopCategoryTypeList();
            // The placeholder is set before each load so that a recycled card does not keep
            // showing the previous shop's photo while the new one downloads.
            ImageUtils.displayNoImageView(itemViewHolder.itemIv, context);
            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shopCentreShop.getShopPhotoPath()), itemViewHolder.itemIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ImageUtils.displayNoImageView(itemViewHolder.itemIv, context);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    itemViewHolder.itemIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // With a category list, the title shows the shop name and the second line shows the
            // first category, or is blank if the list is empty. Without one, the title is blanked
            // and the shop name moves to the second line.
            if (shopCategoryTypeList != null) {
                itemViewHolder.itemTitleTv.setVisibility(View.VISIBLE);
                itemViewHolder.itemTitleTv.setText(shopCentreShop.getName());
                if (shopCategoryTypeList.size() > 0) {
                    itemViewHolder.itemNameTv.setText(shopCategoryTypeList.get(0).getName());
                } else {
                    itemViewHolder.itemNameTv.setText("");
                }
            } else {
                itemViewHolder.itemTitleTv.setText("");
                itemViewHolder.itemNameTv.setText(shopCentreShop.getName());
            }
        }
    }

    public static class ItemView extends RecyclerView.ViewHolder {

        /**
         * This field hides ViewHolder's own itemView and points to the item_layout child, not the
         * root view.
         */
        public View itemView;
        public View itemShadowView;

        public TextView itemTitleTv;
        public TextView itemNameTv;
        public ImageView itemIv;

        public ItemView(View view) {
            super(view);
            itemView = view.findViewById(R.id.item_layout);
            itemShadowView = view.findViewById(R.id.item_shadow_background);
            itemTitleTv = (TextView) view.findViewById(R.id.item_title);
            itemNameTv = (TextView) view.findViewById(R.id.item_name);
            itemIv = (ImageView) view.findViewById(R.id.item_image_view);
            // Forces the card width to the static viewWidth, which is only correct once an adapter
            // has been constructed.
            ImageUtils.setViewWidthAndHeight(view, viewWidth, -1);
        }
    }
}
