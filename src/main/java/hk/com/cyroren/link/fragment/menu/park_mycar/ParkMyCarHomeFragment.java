/*
 * Shows the Park My Car landing screen, whose three buttons open a record screen, a check-record
 * screen or a car park list dialog. onCreateView binds the views, onViewCreated attaches the click
 * handlers and onResume refreshes the display, so the fields are set before either later step uses
 * them. Each resume reads the stored beacon record: the check-record button and its last-record
 * time appear only when a record exists, and the analytics screen name tells the two states apart.
 * Both record buttons open the same fragment and differ only in the ActionType they pass.
 */
package hk.com.cyroren.link.fragment.menu.park_mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.BeaconCubeRawInfo;
import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.StringUtils;

public class ParkMyCarHomeFragment extends BaseFragment
{
    public static ParkMyCarHomeFragment newInstance(String fragmentTitle)
    {
        ParkMyCarHomeFragment fragment = new ParkMyCarHomeFragment();
        // As in the other park-my-car screens, the fragment id is the full class name.
        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = fragmentTitle;
        return fragment;
    }

    /**
     * Container around the check-record button; hidden whenever no record is stored.
     */
    private View checkRecordBtnContainer;
    private TextView checkRecordBtnLastRecordText;
    private RelativeLayout
            recordButton,
            checkRecordButton,
            instructionButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_park_my_car_home, container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Running this on every resume, not once, lets the screen pick up a record saved while
        // another screen was showing.
        configViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        configEvents();
    }

    private void configViews()
    {
        BeaconCubeRawInfo rawInfo = BeaconUtils.restoreBeaconCubeRawInfo(getActivity());
        // No stored record: the check-record button is hidden and the plain landing screen name is
        // sent to analytics.
        if (rawInfo == null)
        {
            this.checkRecordBtnContainer.setVisibility(View.GONE);
            GAManager.sendScreenView(getActivity().getApplication(), "Park My Car Landing");
        }
        else
        {
            this.checkRecordBtnContainer.setVisibility(View.VISIBLE);
            // A record time of 0 counts as unset, so the label is hidden rather than showing a
            // time parsed from 0.
            if (rawInfo.getRecordTime() != 0)
            {
                // The label is the localized prefix followed by the record time formatted as
                // day/month/year and 24-hour hours:minutes.
                this.checkRecordBtnLastRecordText.setText(getString(R.string.park_my_car_last_record) + StringUtils.parseDate(rawInfo.getRecordTime(), "dd/MM/yyyy HH:mm"));
                this.checkRecordBtnLastRecordText.setVisibility(View.VISIBLE);
            }
            else
            {
                this.checkRecordBtnLastRecordText.setVisibility(View.GONE);
            }
            GAManager.sendScreenView(getActivity().getApplication(), "Park My Car Landing (location recorded)");
        }
    }

    private void configEvents()
    {
        this.recordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Navigation needs the MainActivity host; under any other activity the tap does
                // nothing.
                if (getActivity() instanceof MainActivity)
                {
                    Fragment frag = ParkMyCarRecordFragment.newInstance(getString(R.string.park_my_car));
                    Bundle mBundle = new Bundle();
                    // The action type goes in as a Serializable enum under ARG_KEY_ACTION_TYPE;
                    // this handler and the next differ only in this value.
                    mBundle.putSerializable("ARG_KEY_ACTION_TYPE", ParkMyCarRecordFragment.ActionType.RECORD);
                    frag.setArguments(mBundle);
                    ((MainActivity) getActivity()).goFragment(frag, ParkMyCarRecordFragment.class.getSimpleName());
                }
            }
        });

        this.checkRecordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getActivity() instanceof MainActivity)
                {
                    Fragment frag = ParkMyCarRecordFragment.newInstance(getString(R.string.park_my_car));
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("ARG_KEY_ACTION_TYPE", ParkMyCarRecordFragment.ActionType.CHECK_RECORD);
                    frag.setArguments(mBundle);
                    ((MainActivity) getActivity()).goFragment(frag, ParkMyCarRecordFragment.class.getSimpleName());
                }
            }
        });

        this.instructionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog needs both the global settings and their car park list; if either is
                // null the tap is silently ignored.
                if (TheLinkApiConfig.globalVersionSettings != null && TheLinkApiConfig.globalVersionSettings.getBeaconAvailableCarparkList() != null)
                {
                    DialogUtils.showCarParkDialog(getActivity().getFragmentManager(), TheLinkApiConfig.globalVersionSettings.getBeaconAvailableCarparkList(), getString(R.string.park_my_car_instruction_carpark_list_header));
                }
            }
        });
    }

    private void findViews(View v)
    {
        this.checkRecordBtnContainer = v.findViewById(R.id.park_my_car_check_record_btn_container);

        this.recordButton = (RelativeLayout) v.findViewById(R.id.park_my_car_record_btn);
        this.checkRecordButton = (RelativeLayout) v.findViewById(R.id.park_my_car_check_record_btn);
        this.instructionButton = (RelativeLayout) v.findViewById(R.id.park_my_car_instruction_btn);
        // text_02b is the label for the last record time shown under the check-record button.
        this.checkRecordBtnLastRecordText = (TextView) v.findViewById(R.id.text_02b);
    }
}
