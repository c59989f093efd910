/*
 * Shows a single advertising image in a dimmed, full-screen, untitled dialog window with a close
 * button, and sizes the image to the window width. onCreateView sets up the window, inflates the
 * layout and sends a "PopUp" screen view with the optional tracking data. The image is loaded
 * later, from configView, on the first global layout pass, so the window width is known when the
 * loaded bitmap is measured. The fragment dismisses itself when no URL is set, when loading fails,
 * when the close button is pressed, or when the image is tapped and a click listener has been set.
 */
package hk.com.cyroren.link.fragment.dialog.ad_image;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.GaData;
import hk.com.cyroren.link.pojo.GaDataCollection;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class AdImageDialogFragment extends DialogFragment {

    private String imageUrl;
    private View.OnClickListener imageOnClickListenr;
    private View adBgView;
    private ImageView adIv;

    private View adLayout;
    private View closeBtn;

    private View view;
    /**
     * Holds the decor view width in pixels from the latest layout pass; it is -1 until the first
     * pass, and image sizing is skipped while it is still -1.
     */
    private int dialogScreenWidth = -1;
    private int adImageWidth = -1;
    private int adImageHeight = -1;

    /**
     * Makes configView run only once, because the layout listener is never removed and fires on
     * every layout pass.
     */
    private boolean isFirstCreate = true;
    /**
     * Chooses between the bordered background drawable and a transparent one for the image once it
     * has loaded.
     */
    private boolean isUseBorder = true;
    private int btnCloseSize;

    private GaDataCollection mGaDataCollection;

    public static AdImageDialogFragment newInstance(boolean isUseBorder) {
        AdImageDialogFragment adImageDialogFragment = new AdImageDialogFragment();
        adImageDialogFragment.setIsUseBorder(isUseBorder);

        return adImageDialogFragment;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setIsUseBorder(boolean isUseBorder) {
        this.isUseBorder = isUseBorder;
    }

    public View.OnClickListener getImageOnClickListenr() {
        return imageOnClickListenr;
    }

    public void setImageOnClickListenr(View.OnClickListener imageOnClickListenr) {
        this.imageOnClickListenr = imageOnClickListenr;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Remove the default background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Together with FLAG_DIM_BEHIND added below, this darkens whatever lies behind the window
        // by 70%.
        lp.dimAmount = 0.7f;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.CENTER;

        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        view = getDialog().getWindow().getDecorView();
        getDialog().setCanceledOnTouchOutside(true);

        // hide title and divider
        int titleId = getDialog().getContext().getResources().getIdentifier("android:id/title", null, null);
        View titleView = getDialog().findViewById(titleId);
        if (titleView != null)
            titleView.setVisibility(View.GONE);

        int divierId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = getDialog().findViewById(divierId);
        if (divider != null)
            divider.setVisibility(View.GONE);

        btnCloseSize = getResources().getDimensionPixelSize(R.dimen.pop_up_btn_close);
        View mainLayout = inflater.inflate(R.layout.dialog_fragment_pop_up, null);

        findView(mainLayout);

        // The listener measures the dialog's decor view, not the inflated layout, so
        // dialogScreenWidth is the width of the whole dialog window.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dialogScreenWidth = view.getWidth();
                // config view only once, on the first layout pass
                if(isFirstCreate) {
                    configView();
                    isFirstCreate = false;
                }
            }
        });

        // If no GaDataCollection has been set, getGADataList passes null to the tracker.
        GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "PopUp", getGADataList());

        return mainLayout;
    }

    private void configView() {
        if(!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imageUrl), adIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                   // The load can finish after the fragment has left its activity, so dismissing
                   // is attempted only while it is still added.
                   if (isAdded()) {
                       dismissAllowingStateLoss();
                   }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (adIv != null && dialogScreenWidth != -1) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adIv.getLayoutParams();
                        // Both heights keep the bitmap's aspect ratio using integer arithmetic;
                        // with a window 825 wide, a btnCloseSize of 60 and a 500 by 500 bitmap,
                        // the outer layout becomes 825 by 825 and the image 765 by 765 with a 30
                        // top margin.
                        int adLayoutWidth = dialogScreenWidth;
                        int adLayoutHeight = dialogScreenWidth * loadedImage.getHeight() / loadedImage.getWidth();

                        // scale to btnCloseSize
                        int adWidth = adLayoutWidth - btnCloseSize;
                        int adHeight = adWidth * loadedImage.getHeight() / loadedImage.getWidth();

                        layoutParams.width = adWidth;
                        layoutParams.height = adHeight;

                        layoutParams.setMargins(0, btnCloseSize/2, 0, 0);

                        adIv.setLayoutParams(layoutParams);
                        adIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // The outer layout takes the full width and the ratio height, raised where
                        // needed so it is at least as tall as the image plus its top margin
                        // (765 + 30 = 795 in the example).
                        adLayout.getLayoutParams().width = adLayoutWidth;
                        adLayout.getLayoutParams().height = Math.max(adLayoutHeight, adHeight + btnCloseSize/2);

                        if(isUseBorder) {
                            ImageUtils.setViewBackground(adIv, adIv.getResources().getDrawable(R.drawable.image_border));
                        } else {
                            adIv.setBackgroundResource(android.R.color.transparent);
                        }


                        // The close button is made visible only after this sizing has run.
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Without a URL nothing is loaded and the dialog closes at once, although the click
            // listeners below are still attached.
            dismissAllowingStateLoss();
        }

        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap on the image does nothing; with one, the listener runs
                // first and then the dialog is dismissed.
                if(imageOnClickListenr != null) {
                    imageOnClickListenr.onClick(v);
                    dismissAllowingStateLoss();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Looks up views in the inflated layout; adIv, adLayout and closeBtn are later used by
     * configView, which runs after this on the first layout pass.
     */
    private void findView(View mainLayout) {
        adIv = (ImageView) mainLayout.findViewById(R.id.ad_image);
        adBgView = mainLayout.findViewById(R.id.ad_bg_image);
        adLayout = mainLayout.findViewById(R.id.ad_layout);

        closeBtn = mainLayout.findViewById(R.id.btn_close);
    }

    private ArrayList<GaData> getGADataList(){
        return mGaDataCollection != null ? mGaDataCollection.getGaDataList() : null;
    }

    public GaDataCollection getmGaDataCollection() {
        return mGaDataCollection;
    }

    /**
     * Must be set before onCreateView runs, because that is where the data list is read for the
     * screen view.
     */
    public void setmGaDataCollection(GaDataCollection mGaDataCollection) {
        this.mGaDataCollection = mGaDataCollection;
    }
}
