/*
 * Supplies the two-column mall grid cells, each showing one mall's photo and name in a box sized
 * from the screen width and the mall image aspect ratio. getView reuses or inflates a cell.
 * findView stores that cell's name and shadow views in fields, and config then fills them, so
 * findView must run before config for the same cell. The whole list is swapped through
 * setShoppingMallList, and the caller must then call notifyDataSetChanged.
 */
package hk.com.cyroren.link.fragment.menu.shopping_point;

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
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class ShoppingPointAdapter extends BaseAdapter{

    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<ShoppingMall> shoppingMallList ;
    /**
     * These two fields point at the views of the cell most recently bound; each getView overwrites
     * them.
     */
    private TextView mallName;
    private View itemShadowView;
    private int itemWidth,itemHeight;

    public ShoppingPointAdapter(Context context, ArrayList shoppingMallList){
        this.shoppingMallList = shoppingMallList;
        this.context = context;
        // The width is half of the screen width plus three 2dp steps. For example, a 1080px screen
        // with 2dp at 6px gives (1080+18)/2 = 549.
        itemWidth = (GeneralUtils.getScreenWidth(context)+GeneralUtils.convertDipToPixels(2)*3)/2;
        // The integer halving happens before the float cast, and only the ratio multiply is
        // fractional. For example, 549 with a height-to-width ratio of 3:4 gives 411.75, truncated
        // to 411.
        itemHeight = (int) ((GeneralUtils.getScreenWidth(context)+GeneralUtils.convertDipToPixels(2)*3)/2*(float) TheLinkConstant.MALL_IMAGE_HEIGHT/TheLinkConstant.MALL_IMAGE_WIDTH);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<ShoppingMall> getShoppingMallList() {
        return shoppingMallList;
    }

    public void setShoppingMallList(ArrayList<ShoppingMall> shoppingMallList) {
        this.shoppingMallList = shoppingMallList;
    }

    @Override
    public int getCount() {
        return shoppingMallList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem or getItemId; the fragment reads malls from
        // getShoppingMallList by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // A new cell is inflated only when the grid offers no recycled one.
        if (view == null){
            view = inflater.inflate(R.layout.gridview_shopping_point, viewGroup, false);
        }
        findView(view);
        config(view,position);
        return view;
    }

    private void config(View view, int position){
        final ImageView mallIv = (ImageView)view.findViewById(R.id.item_image_view);
        ShoppingMall shoppingMall = shoppingMallList.get(position);

        // The placeholder goes in first, so a recycled cell does not keep showing the previous
        // mall's photo while the new one loads.
        ImageUtils.displayNoImageView(mallIv,context);
        ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(shoppingMall.getMallPhotoPath()), mallIv,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(mallIv !=null)
                        ImageUtils.displayNoImageView(mallIv,context);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only a successful load switches to centre crop, letting the photo fill
                        // the fixed box set below.
                        mallIv.setAdjustViewBounds(true);
                        mallIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        // The size is set on every bind, so recycled and new cells get the same dimensions.
        ViewGroup.LayoutParams  mallLayoutParams = mallIv.getLayoutParams();
        mallLayoutParams.height = itemHeight;
        mallLayoutParams.width = itemWidth;
        mallIv.setLayoutParams(mallLayoutParams);
        ImageUtils.setViewWidthAndHeight(itemShadowView,itemWidth,itemHeight);


        mallName.setText(shoppingMall.getMallName());

    }

    private void findView(View view){
        mallName = (TextView)view.findViewById(R.id.item_name);
        itemShadowView = view.findViewById(R.id.item_shadow_background);

    }

}
