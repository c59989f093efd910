/*
 * Wraps one list of GaData behind a getter and setter; the list stays null until set.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

public class GaDataCollection {
	private ArrayList<GaData> gaDataList;

	public ArrayList<GaData> getGaDataList() {
		return gaDataList;
	}

	public void setGaDataList(ArrayList<GaData> gaDataList) {
		this.gaDataList = gaDataList;
	}
}
