/*
 * Shows a full-screen dialog listing service types under a header that carries an optional title.
 * onCreateDialog builds a title-less dialog with a transparent, match-parent window. onCreateView
 * inflates the content layout and binds its views, and onActivityCreated then calls configView.
 * configView builds the adapter and header, adds the header before setting the adapter, and wires
 * the close button, but only when a service type list has been set.
 */
package hk.com.cyroren.link.fragment.dialog.services_type;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.dialog.BtnCloseDialogFragment;
import hk.com.cyroren.link.pojo.ServiceType;

import java.util.ArrayList;

public class ServiceTypeDialogFragment extends BtnCloseDialogFragment {
    /*
    * Layout view
    * */
    private View view,borderLayout,bgLayout,closeBtn;
    private ListView mallServiceLv;
    private TextView mallDescriptionTv;
    private TextView specialServiceText;
    private LayoutInflater mLayoutInflater;

    /*
    * Basic Parameter
   * */
    private int scrollViewMaxHeight,dialogScreenWidth=-1;
    /**
     * Shown in the header when non-empty; otherwise the header's description view is hidden.
     */
    private String title;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private boolean isFirstCreate=true,isUseBorder=true;
    /*
    * Object
    * */
    private ArrayList<ServiceType> serviceTypeList;
    private CustomOnItemClickListener customOnItemClickListener;

    public static ServiceTypeDialogFragment newInstance() {

        return new ServiceTypeDialogFragment();
    }

    public ArrayList<ServiceType> getServiceTypeList() {
        return serviceTypeList;
    }

    /**
     * Read once in configView when the activity is created, so it must be set before then; while
     * it is null, configView adds no header or adapter and sets no close listener.
     */
    public void setServiceTypeList(ArrayList<ServiceType> serviceTypeList) {
        this.serviceTypeList = serviceTypeList;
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This root only fills the window until the fragment puts the view from onCreateView on
        // the dialog in its place.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, since the platform rejects feature requests once
        // content is set; with no title bar, no title views need hiding.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.dialog_fragment_service_types,null);

        findView(mainLayout);
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // The super call puts the view from onCreateView on the dialog, so configView runs with
        // the list view already in place.
        super.onActivityCreated(savedInstanceState);

        configView();
    }

    private void configView(){
        if(serviceTypeList!=null){
            ServiceTypeAdapter serviceTypeAdapter=new ServiceTypeAdapter(getActivity(),serviceTypeList);
            mLayoutInflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = mLayoutInflater.inflate(R.layout.general_service_type_header,null);
            mallDescriptionTv=(TextView)headerView.findViewById(R.id.mall_description);
            specialServiceText= (TextView)headerView.findViewById(R.id.special_service_text);
            if (!TextUtils.isEmpty(title)){
                mallDescriptionTv.setText(title);
            }else{
                mallDescriptionTv.setVisibility(View.GONE);
            }
            // A list that is empty but not null still gets the header and adapter; only the
            // special service label is hidden.
            if (serviceTypeList.size() ==0){
                specialServiceText.setVisibility(View.GONE);
            }
            // The header goes in before setAdapter because older platform versions reject
            // addHeaderView once an adapter is set.
            mallServiceLv.addHeaderView(headerView);
            mallServiceLv.setAdapter(serviceTypeAdapter);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismissAllowingStateLoss lets the close proceed after the activity state has
                    // been saved, where dismiss would throw.
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    private void findView(View mainLayout){
        closeBtn=mainLayout.findViewById(R.id.btn_close);
        borderLayout=mainLayout.findViewById(R.id.border_layout);
        bgLayout=mainLayout.findViewById(R.id.layout);
        mallServiceLv=(ListView) mainLayout.findViewById(R.id.mall_service_list_view);
    }
}
