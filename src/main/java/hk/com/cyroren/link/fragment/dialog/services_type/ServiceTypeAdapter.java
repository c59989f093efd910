/*
 * Adapts a list of service types to rows that reuse the privilege row layout, each showing a
 * thumbnail and a name. getView reuses a recycled row or inflates a new one. findView binds that
 * row's icon and text views into shared fields, and config then fills them for the position. The
 * text size is read once from a dimension resource and applied in pixels to every row.
 */
package hk.com.cyroren.link.fragment.dialog.services_type;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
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

import hk.com.cyroren.link.pojo.ServiceType;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class ServiceTypeAdapter extends BaseAdapter {

    private ArrayList<ServiceType> serviceTypeList;

    /**
     * Hold the views of the row being bound; findView overwrites them on every getView call.
     */
    private ImageView serviceTypeIv;
    private TextView serviceTypeName;
    private final LayoutInflater inflater;
    private Context context;
    private final int smallTextSize;
    private int itemHeight,itemWidth;

    public ServiceTypeAdapter(Context context,ArrayList mServiceTypeList){
        serviceTypeList = mServiceTypeList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        smallTextSize=context.getResources().getDimensionPixelSize(R.dimen.small_text_size);

    }
    @Override
    public int getCount() {
        return serviceTypeList.size();
    }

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

        View view = convertView;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row take layout parameters
            // from the list, which adds the row itself.
            view = inflater.inflate(R.layout.general_privileges, viewGroup, false);
        }
        findView(view);
        config(view,position);
        return view;
    }
    private void config(View view,int position){
        ServiceType serviceType = serviceTypeList.get(position);
        // The field is copied to a local so the failure callback, which may run after later
        // getView calls have reassigned the field, still puts the placeholder in this row's icon.
        final ImageView rowIconIv = serviceTypeIv;
        ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(serviceType.getThumbNailPath()), serviceTypeIv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ImageUtils.displayNoImageView(rowIconIv, context);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        serviceTypeName.setText(serviceType.getName());
        // Pixel units are used because getDimensionPixelSize has already converted the dimension
        // to pixels; any other unit would scale it again.
        serviceTypeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
    }

    private  void findView(View view){
        serviceTypeIv = (ImageView) view.findViewById(R.id.privileges_logo);
        serviceTypeName = (TextView)view.findViewById(R.id.privileges_text);
    }
}
