/*
 * Plain holder for one beacon reading: a beacon code, a float distance radius and a long record
 * time. Values are set only through setters, with no parsing or checks, and fields start as null
 * or 0.
 */
package hk.com.cyroren.link.pojo;

public class BeaconCubeRawInfo {
	private String beaconCode;
	private float distanceRadius;
	private long recordTime;

	public BeaconCubeRawInfo() {

	}

	public String getBeaconCode() {
		return beaconCode;
	}

	public void setBeaconCode(String beaconCode) {
		this.beaconCode = beaconCode;
	}

	public float getDistanceRadius() {
		return distanceRadius;
	}

	public void setDistanceRadius(float distanceRadius) {
		this.distanceRadius = distanceRadius;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

}
