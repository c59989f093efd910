/*
 * Shows a list of car park privilege types, each as an icon and name, plus an optional
 * description, in a full-screen dimmed dialog. Callers set the list and description through the
 * setters before the view is created. onCreateView prepares the window, computes a height cap of
 * two thirds of the visible screen, and inflates and binds the layout. It then waits for a layout
 * pass of the decor view to learn the dialog width. Only on the first pass does it call
 * configBorderLayout from the base class and configView, which fills the rows and installs a
 * listener that caps the scroll view height.
 */
package hk.com.cyroren.link.fragment.dialog.privileges_list;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.dialog.BtnCloseDialogFragment;
import hk.com.cyroren.link.pojo.CarParkPrivilegeType;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class PrivilegesListDialogFragment extends BtnCloseDialogFragment {
    /**
     * Layout view
     */
    private View view,borderLayout,bgLayout,closeBtn;
    private TextView privilegesDescriptionTv;
    private LinearLayout privilegesLayout;
    private ScrollView privilegesSv;
    private LayoutInflater mLayoutInflater;

    /**
     * Basic Parameter
     */
    private int scrollViewMaxHeight,dialogScreenWidth=-1;
    private boolean isFirstCreate=true,isUseBorder=true;

    /**
     * Object
     */
    private ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList;
    private String description;
    private CustomOnItemClickListener customOnItemClickListener;

    public static PrivilegesListDialogFragment newInstance() {

        return new PrivilegesListDialogFragment();
    }

    public ArrayList<CarParkPrivilegeType> getCarParkPrivilegeTypeList() {
        return carParkPrivilegeTypeList;
    }

    /**
     * Must be set before the first layout pass, because configView reads the list only once; a
     * null list gives no rows.
     */
    public void setCarParkPrivilegeTypeList(ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList) {
        this.carParkPrivilegeTypeList = carParkPrivilegeTypeList;
    }


    public String getDescription() {
        return description;
    }

    /**
     * Shown only when non-empty; null or an empty string leaves the layout's own text in place.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setIsUseBorder(boolean isUseBorder) {
        this.isUseBorder = isUseBorder;
    }

    public CustomOnItemClickListener getCustomOnItemClickListener() {
        return customOnItemClickListener;
    }

    public void setCustomOnItemClickListener(CustomOnItemClickListener customOnItemClickListener) {
        this.customOnItemClickListener = customOnItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        view = getDialog().getWindow().getDecorView();
        getDialog().setCanceledOnTouchOutside(true);

        View titleView = null;
        int titleId = getDialog().getContext().getResources().getIdentifier("android:id/title", null, null);
        titleView = getDialog().findViewById(titleId);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        View divierView = null;
        int divierId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        divierView = getDialog().findViewById(divierId);
        if (divierView != null) {
            divierView.setVisibility(View.GONE);
        }
        // Integer division happens before the multiply: a visible height of 1000 gives 1000/3 =
        // 333, times 2 = 666 pixels.
        scrollViewMaxHeight= GeneralUtils.getVisibleScreenHeight(getActivity())/3*2;

        View mainLayout = inflater.inflate(R.layout.dialog_fragment_privileges,null);
        mLayoutInflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView(mainLayout);
        final View finalTitleView=titleView;
        // Global layout listeners fire on every layout pass, not once, so the setup inside is
        // guarded by isFirstCreate; without it each pass would add the privilege rows again.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(finalTitleView.getWidth()!=-1){
                    // The width is read here because the decor view has no measured size until it
                    // has been laid out.
                    dialogScreenWidth=view.getWidth();
                    if(isFirstCreate){
                        configBorderLayout(closeBtn,bgLayout,borderLayout,dialogScreenWidth);
                        configView();
                        isFirstCreate=false;
                    }
                }
            }
        });
        return mainLayout;
    }

    private void configView(){
        if(carParkPrivilegeTypeList!=null){
            for(int i=0;i<carParkPrivilegeTypeList.size();i++){
                // Each row is inflated without a parent and takes layout parameters from
                // privilegesLayout when added; its icon loads asynchronously from the link built
                // from the thumbnail path.
                View privilegeTypeView=mLayoutInflater.inflate(R.layout.general_privileges,null);
                TextView privilegeTypeTv=(TextView)privilegeTypeView.findViewById(R.id.privileges_text);
                ImageView privilegeTypeLogo=(ImageView)privilegeTypeView.findViewById(R.id.privileges_logo);
                privilegeTypeTv.setText(carParkPrivilegeTypeList.get(i).getName());
                ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(carParkPrivilegeTypeList.get(i).getThumbnailPath()),privilegeTypeLogo);
                privilegesLayout.addView(privilegeTypeView);
            }
        }
        if(!TextUtils.isEmpty(description)){
            privilegesDescriptionTv.setText(description);
        }

        ViewTreeObserver vto = privilegesSv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Runs on each layout pass: a scroll view taller than the cap gets its layout
                // height set to the cap, for example 900 pixels against a cap of 666 becomes 666,
                // so long lists scroll instead of growing the dialog.
                if(privilegesSv!=null){
                    if(privilegesSv.getWidth()!=-1){
                        if(privilegesSv.getHeight()>scrollViewMaxHeight){
                            privilegesSv.getLayoutParams().height=scrollViewMaxHeight;
                        }
                    }
                }
            }
        });

    }

    private void findView(View mainLayout){
        closeBtn=mainLayout.findViewById(R.id.btn_close);
        privilegesLayout=(LinearLayout)mainLayout.findViewById(R.id.privileges_layout);
        borderLayout=mainLayout.findViewById(R.id.border_layout);
        bgLayout=mainLayout.findViewById(R.id.layout);
        privilegesDescriptionTv=(TextView)mainLayout.findViewById(R.id.privileges_description);
        privilegesSv=(ScrollView)mainLayout.findViewById(R.id.privileges_scroll_view);
    }
}
