/*
 * Static helpers for Google Analytics. Two of them send a screen-view hit through the
 * application's APP_TRACKER. The other two turn the "GA" array of a JSON response into GaData
 * index and value pairs, which the first sender can attach as custom dimensions. Both senders do
 * nothing unless the Application passed in is a TheLinkApplication.
 */
package hk.com.cyroren.link.ga;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hk.com.cyroren.link.TheLinkApplication;
import hk.com.cyroren.link.pojo.GaData;
import hk.com.cyroren.link.pojo.GaDataCollection;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAManager {

	/**
	 * Sends a screen view with the given custom dimensions attached.
	 */
    public static void sendScreenViewWithCustomDimension(Application application, String screen, List<GaData> gaDataList ){
		if(application != null ) {
			if( application instanceof TheLinkApplication ){
				TheLinkApplication app = (TheLinkApplication) application;
				Tracker t = app.getTracker(TheLinkApplication.TrackerName.APP_TRACKER);
				
				// The screen name stays set on the tracker, and the hit built below carries it.
				t.setScreenName(screen);
				HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
				// A null list sends a plain screen view, just as sendScreenView does.
				if(	gaDataList != null  ){
					for( int i = 0 ; i < gaDataList.size(); i ++ ){
						screenViewBuilder.setCustomDimension( gaDataList.get(i).getIndex(), gaDataList.get(i).getValue());
						DebugLogger.i("GAManager", "sendScreenViewWithCustomDimension screenName:" +  screen + " index:" + gaDataList.get(i).getIndex() + " value:" + gaDataList.get(i).getValue() );
					}
				}
				t.send(screenViewBuilder.build());
			}
		}
	}
	
    public static void sendScreenView(Application application, String screen){
    	if(application != null ) {
			if( application instanceof TheLinkApplication ){
				TheLinkApplication app = (TheLinkApplication) application;
				Tracker t = app.getTracker(TheLinkApplication.TrackerName.APP_TRACKER);
				
				t.setScreenName(screen);
				t.send(new HitBuilders.ScreenViewBuilder().build());
				
				DebugLogger.i("GAManager", "sendScreenView :" + screen);
			}
    	}
	}

    
    public static GaDataCollection getGADataCollection (JSONObject jsonResponse){
    	GaDataCollection mCollection = new GaDataCollection();
    	
    	mCollection.setGaDataList(getGADataList(jsonResponse));
    	
    	return mCollection;
    }
	
    public static ArrayList<GaData> getGADataList (JSONObject jsonResponse){
    	ArrayList<GaData> gaDataList = new ArrayList<GaData>();
    	
    	if( jsonResponse != null ){
    		// A null response, a missing key or a non-array value each yield an empty list, never
    		// null.
    		JSONArray jGAArray = jsonResponse.optJSONArray("GA");
    		
    		if( jGAArray != null ){
    			for( int i = 0 ; i < jGAArray.length(); i ++){
    				// Elements that are not JSON objects come back null and are skipped.
    				JSONObject jGAData = jGAArray.optJSONObject(i);

    				if(jGAData != null){
    					// -1 marks a missing or non-integer index, and such entries are dropped,
    					// while a missing value becomes an empty string. Example:
    					// [{"index":3,"value":"A"},{"value":"B"}] yields one GaData with index 3
    					// and value A.
    					int index = jGAData.optInt("index", -1);

    					String value = jGAData.optString("value");

    					if( index != -1 ) {
    						GaData mGAData = new GaData();
    						mGAData.setIndex(index);
    						mGAData.setValue(value);

    						gaDataList.add(mGAData);
    					}
    				}
    			}
    		}
    	}
    	
    	return gaDataList;
    }
}
