/*
 * Keeps parking beacon state in one private SharedPreferences file: the last beacon record's code,
 * distance and save time as separate keys, and a BeaconCubeData object as one JSON string.
 * storeBeaconCubeRawInfo and storeBeaconCubeData write these, and the two restore methods read
 * them back. The readiness checks build on the restore methods. isBeaconDataReady needs the stored
 * beacon code to match the cube code in the stored data. isMapFileReady needs the data's floor
 * plan file to exist in app storage. filterParkingBeacons is separate: it narrows a scan list to
 * beacons whose MAC address is in a fixed set or whose UUID equals a fixed string.
 */
package hk.com.cyroren.link.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.NorviNia.NorviNia;

import hk.com.cyroren.link.pojo.BeaconCubeData;
import hk.com.cyroren.link.pojo.BeaconCubeRawInfo;
import hk.com.cyroren.link.pojo.CarParkBeaconCube;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class BeaconUtils
{
	// ########## Public variables ##########
    public final static String PARKING_PREFS_NAME = "PARKING_PREFS_NAME";
    /**
     * Record time, beacon code and beacon distance are written and removed together by
     * storeBeaconCubeRawInfo, while the beacon data key holds the JSON of a BeaconCubeData and is
     * never touched by that method.
     */
    public final static String PREF_KEY_RECORD_TIME = "PREF_KEY_RECORD_TIME";
    public final static String PREF_KEY_BEACON_CODE = "PREF_KEY_BEACON_CODE";
    public final static String PREF_KEY_DISTANCE_RADIUS = "PREF_KEY_DISTANCE_RADIUS";
    public final static String PREF_KEY_BEACON_DISTANCE = "PREF_KEY_BEACON_DISTANCE";
	public final static String PREF_KEY_BEACON_DATA = "PREF_KEY_BEACON_DATA";

    // ########## Functions ##########
	public static boolean isBLESupported(Context mContext)
	{
		// True when the device reports the Bluetooth Low Energy system feature; this is a hardware
		// capability check and says nothing about whether Bluetooth is switched on.
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
    /**
     * Overwrites any earlier record. The time saved is when this runs, not when the beacon was
     * scanned. A null beaconRawInfo clears the record, as the callers that pass null mean.
     */
    public static void storeBeaconCubeRawInfo(Context mContext, BeaconCubeRawInfo beaconRawInfo)
    {
    	// Mode 0 is Context.MODE_PRIVATE, and every method here opens the same file this way, so
    	// they all share one set of values.
    	SharedPreferences parkingPreference = mContext.getSharedPreferences(PARKING_PREFS_NAME, 0);
        SharedPreferences.Editor editor = parkingPreference.edit();
        if (beaconRawInfo == null)
        {
            // Removes only the three raw-record keys in one commit, so the stored beacon data
            // survives; restoreBeaconCubeRawInfo then returns null because the code key is gone.
            editor.remove(PREF_KEY_RECORD_TIME).remove(PREF_KEY_BEACON_CODE).remove(PREF_KEY_BEACON_DISTANCE).commit();
            return;
        }
        
        editor.putLong(PREF_KEY_RECORD_TIME, System.currentTimeMillis());
        editor.putString(PREF_KEY_BEACON_CODE, beaconRawInfo.getBeaconCode());
        editor.putFloat(PREF_KEY_BEACON_DISTANCE, beaconRawInfo.getDistanceRadius());
        // commit writes synchronously, so a restore call made right after this one sees the new
        // values.
        editor.commit();
    }
    
    public static void storeBeaconCubeData(Context mContext, BeaconCubeData mBeaconCubeData)
    {
    	// A null context or null data makes this a silent no-op, and whatever data was stored
    	// before stays in place.
    	if((mContext != null) && (mBeaconCubeData != null))
    	{
    		SharedPreferences parkingPreference = mContext.getSharedPreferences(PARKING_PREFS_NAME, 0);
    		SharedPreferences.Editor editor = parkingPreference.edit();
        
    		// The whole object is stored as one JSON string from GsonUtils.getGson(), replacing
    		// any earlier value; restoreBeaconCubeData parses it back with the same getGson()
    		// call.
    		editor.putString(PREF_KEY_BEACON_DATA, GsonUtils.getGson().toJson(mBeaconCubeData));
    		editor.commit();
    	}
    }
    
    public static BeaconCubeData restoreBeaconCubeData(Context mContext)
    {
    	SharedPreferences parkingPreference = mContext.getSharedPreferences(PARKING_PREFS_NAME, 0);
    	// A missing key yields null here, and the method then returns null without calling Gson.
    	String beaconCubeDataGson = parkingPreference.getString(PREF_KEY_BEACON_DATA, null);
    	BeaconCubeData mData = null;
    	
    	if(beaconCubeDataGson != null)
    	{
    		mData = GsonUtils.getGson().fromJson(beaconCubeDataGson, BeaconCubeData.class);
    	}
    	
    	return mData;
    }
    
    public static BeaconCubeRawInfo restoreBeaconCubeRawInfo(Context mContext)
    {
    	BeaconCubeRawInfo mInfo = null;
    	
        SharedPreferences parkingPreference = mContext.getSharedPreferences(PARKING_PREFS_NAME, 0);
        String beaconCode = parkingPreference.getString(PREF_KEY_BEACON_CODE, null);
        // Absent keys fall back to a distance of 0.0f and a record time of 0, so a stored code
        // with no other keys still yields a record with distance 0 and time 0.
        float distance = parkingPreference.getFloat(PREF_KEY_BEACON_DISTANCE, 0.0f);
        long recordTime = parkingPreference.getLong(PREF_KEY_RECORD_TIME, 0);
        
        // A record is built only when a code exists and the distance is not negative: code "A1"
        // with distance 2.5 gives a record, while distance -1.0 or no stored code gives null.
        if((beaconCode != null) && (distance >= 0.0f))
        {
        	mInfo = new BeaconCubeRawInfo();
        	mInfo.setBeaconCode(beaconCode);
        	mInfo.setDistanceRadius(distance);
        	mInfo.setRecordTime(recordTime);
        }
        
        return mInfo;
    }
    
    public static boolean isBeaconDataReady(Context mContext)
    {
    	// Both reads go through the restore methods, so every call re-reads preferences and
    	// re-parses the stored JSON.
    	BeaconCubeRawInfo mRawInfo = BeaconUtils.restoreBeaconCubeRawInfo(mContext);
    	BeaconCubeData mData = BeaconUtils.restoreBeaconCubeData(mContext);
    	boolean readyResult = false;
    	
    	if((mRawInfo != null) && (mData != null))
    	{
    		String detectedCubeCode = mRawInfo.getBeaconCode();
    		CarParkBeaconCube mCube = mData.getCarParkBeaconCube();
    		
    		if((detectedCubeCode != null) && (mCube != null))
    		{
    			String cubeCode = mCube.getCode();
    			
    			// The match is exact, case included: raw code "B7" with cube code "B7" gives true,
    			// while "b7" or a null cube code gives false.
    			if(detectedCubeCode.equals(cubeCode))
    			{
    				readyResult = true;
    			}
    		}
    	}
    	
    	return readyResult;
    }
    
    public static boolean isMapFileReady(Context mContext)
    {
    	BeaconCubeData mData = BeaconUtils.restoreBeaconCubeData(mContext);
    	boolean readyResult = false;
    	
    	if(mData != null)
    	{
    		// Check the file is download or not
    		String floorPlanName = mData.getCarParkFloorPlan();
    		
    		if(floorPlanName != null)
    		{
    			// The floor plan name is treated as a file name under the app's internal files
    			// directory, so "L1.png" becomes <filesDir>/L1.png. Only existence is checked, not
    			// size or content.
    			String localFilePath = mContext.getFilesDir() + "/" + floorPlanName;
    			File mFile = new File(localFilePath);
    			
    			if(mFile.exists())
    			{
    				readyResult = true;
    			}
    		}
    	}
    	
    	return readyResult;
    }
    
    /**
     * Returns a new list, in input order, of the beacons that pass either test: a MAC address in
     * the set below, or failing that a UUID equal to the fixed string. A null input gives an empty
     * list, and duplicates in the input are kept.
     */
    public static ArrayList<NorviNia> filterParkingBeacons(ArrayList<NorviNia> inBeaconList)
    {
    	// ########## Hardcoded MAC addresses of the old parking beacons ##########
        HashSet<String> oldParkingBeaconSet = new HashSet<String>();
        // The set is rebuilt on every call. Entries are twelve uppercase hex characters with no
        // separators, and contains() compares exactly, so an address written another way,
        // lowercase or with colons, does not match.
        oldParkingBeaconSet.add("C6A5CDE0F238");
        oldParkingBeaconSet.add("C7633C911245");
        oldParkingBeaconSet.add("C400937337B1");
        oldParkingBeaconSet.add("C20288CEB727");
        oldParkingBeaconSet.add("F16220EA4CA3");
        oldParkingBeaconSet.add("FBAD3BD1E386");
        oldParkingBeaconSet.add("D3A56F1B5E76");
        oldParkingBeaconSet.add("D6BE2850C04F");
        oldParkingBeaconSet.add("EB539D93DFE8");
        oldParkingBeaconSet.add("C687E4E16B7E");
        oldParkingBeaconSet.add("FDE065E8B7B4");
        oldParkingBeaconSet.add("EF885BAD3523");
        oldParkingBeaconSet.add("F2FEC1F567C8");
        oldParkingBeaconSet.add("FC62D3E5702F");
        oldParkingBeaconSet.add("D68549C0DE8B");
        oldParkingBeaconSet.add("F2EA0A62BC5A");
        oldParkingBeaconSet.add("C340EB982382");
        oldParkingBeaconSet.add("D4091C09DB4E");
        oldParkingBeaconSet.add("F6A47B8A7238");
        oldParkingBeaconSet.add("F971C446E1A2");
        oldParkingBeaconSet.add("E4832D1A9DE7");
        oldParkingBeaconSet.add("E58FD57BE106");
        oldParkingBeaconSet.add("D9C9A5277AA1");
        oldParkingBeaconSet.add("EDF276D0FF78");
        oldParkingBeaconSet.add("F13ED615F0DC");
        oldParkingBeaconSet.add("C2429F83E9F9");
        oldParkingBeaconSet.add("EA6AE1BCBFD6");
        oldParkingBeaconSet.add("F352E1E76F7A");
        oldParkingBeaconSet.add("E0CE4FECDA35");
        oldParkingBeaconSet.add("FDF8C944A435");
        oldParkingBeaconSet.add("CDF489894931");
        oldParkingBeaconSet.add("CCBCBBFA4986");
        oldParkingBeaconSet.add("D92433930D4C");
        oldParkingBeaconSet.add("D12D8240C62E");
        oldParkingBeaconSet.add("CE7667112306");
        oldParkingBeaconSet.add("F104CD3D2A07");
        oldParkingBeaconSet.add("D9E991859D98");
        oldParkingBeaconSet.add("F579B99F8F94");
        oldParkingBeaconSet.add("D1C1C660E880");
        oldParkingBeaconSet.add("C57989B5AD39");
        oldParkingBeaconSet.add("FF286EEF4761");
        oldParkingBeaconSet.add("D2C8C78A6C77");
        oldParkingBeaconSet.add("DD38CF37A873");
        oldParkingBeaconSet.add("C49E018D4D98");
        oldParkingBeaconSet.add("E191EBED488F");
        oldParkingBeaconSet.add("D65213895255");
        oldParkingBeaconSet.add("F18FE763F282");
        oldParkingBeaconSet.add("ED3AF9AD1A0B");
        oldParkingBeaconSet.add("CD68977E0553");
        oldParkingBeaconSet.add("CC1FD96B5DE6");
        oldParkingBeaconSet.add("EFB9A2008BFA");
        oldParkingBeaconSet.add("E603439CB21E");
        oldParkingBeaconSet.add("EFFFB739A681");
        oldParkingBeaconSet.add("C07C2BFFF0A2");
        oldParkingBeaconSet.add("F7D6F7FA3163");
        oldParkingBeaconSet.add("F1FAE7E5288F");
        oldParkingBeaconSet.add("D8B8B0985620");
        oldParkingBeaconSet.add("D95552B73498");
        oldParkingBeaconSet.add("E4734FE7759B");
        oldParkingBeaconSet.add("C94060266976");
        oldParkingBeaconSet.add("D1B77099BA4B");
        oldParkingBeaconSet.add("EFE53369B624");
        oldParkingBeaconSet.add("D0E2F6CE7141");
        oldParkingBeaconSet.add("CB19CA53C08D");
        oldParkingBeaconSet.add("DC4073B5BB25");
        oldParkingBeaconSet.add("FC9B895CC4BE");
        oldParkingBeaconSet.add("F65482826908");
        oldParkingBeaconSet.add("F9C2B4D5D548");
        oldParkingBeaconSet.add("EC65EBE75769");
        oldParkingBeaconSet.add("FB0211BC41B6");
        oldParkingBeaconSet.add("C3FC1980B144");
        oldParkingBeaconSet.add("F4A20BBE9CF3");
        oldParkingBeaconSet.add("FA0B3F0EF3F4");
        oldParkingBeaconSet.add("C3A9C9F276BC");
        oldParkingBeaconSet.add("C8489975925C");
        oldParkingBeaconSet.add("C0D3D6CB0418");
        oldParkingBeaconSet.add("C2FA0E6A855A");
        oldParkingBeaconSet.add("F6C2E3C0DD08");
        oldParkingBeaconSet.add("E3C957BAD908");
        oldParkingBeaconSet.add("EFC10EE6FEF5");
        oldParkingBeaconSet.add("E511EA771D7B");
        oldParkingBeaconSet.add("C8D9B0F19CED");
        oldParkingBeaconSet.add("DDB721A76F78");
        oldParkingBeaconSet.add("C3426A8A20F3");
        oldParkingBeaconSet.add("EAF7CEBEDE19");
        oldParkingBeaconSet.add("C5D02B541815");
        oldParkingBeaconSet.add("C8B18CC88C2D");
        oldParkingBeaconSet.add("FD1C193C89D8");
        oldParkingBeaconSet.add("F66E3B37A47D");
        oldParkingBeaconSet.add("EF0648547310");
        oldParkingBeaconSet.add("D411087E4864");
        oldParkingBeaconSet.add("FAD9759258C7");
        oldParkingBeaconSet.add("E738C85D4E62");
        
    	ArrayList<NorviNia> outBeaconList = new ArrayList<NorviNia>();
    	
    	if(inBeaconList != null)
    	{
    		for(int i = 0; i < inBeaconList.size(); i++)
    		{
    			NorviNia beaconToCheck = inBeaconList.get(i);
    			
    			// A MAC match adds the beacon without looking at its UUID; only beacons that miss
    			// the set fall through to the UUID test.
    			if(oldParkingBeaconSet.contains(beaconToCheck.mac_address))
    			{
    				outBeaconList.add(beaconToCheck);
    			}
    			else
    			{
    				// A beacon that misses the MAC set and has a null UUID is dropped.
    				if(beaconToCheck.uuid != null)
    				{
    					String thereUuidString = "484b47544c696e6b686b43617250616b";
    					
    					// Both sides are lower-cased, so case never matters. A scanned UUID is
    					// accepted only when it equals the fixed string.
    					if(thereUuidString.toLowerCase().equals(beaconToCheck.uuid.toLowerCase()))
    					{
    						outBeaconList.add(beaconToCheck);
    					}
    				}
    			}
    		}
    	}
    	
    	return outBeaconList;
    }
}
