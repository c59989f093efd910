/*
 * Holds three label and field string pairs, read from the object that CarPark takes from "infoEx".
 * parseFrom copies label01 through field03 straight from the JSON, and toString prints all six.
 */
package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

public class CarParkEx {
	private String label01;
	private String field01;
	private String label02;
	private String field02;
	private String label03;
	private String field03;

	/**
	 * Returns null only for null input. Each missing key becomes the empty string, so a pair with
	 * no data reads as two empty strings rather than null.
	 */
	public static CarParkEx parseFrom(JSONObject rootJO) {
		CarParkEx carParkEx = null;
		if (rootJO != null) {
			carParkEx = new CarParkEx();

			carParkEx.setLabel01(rootJO.optString("label01"));
			carParkEx.setField01(rootJO.optString("field01"));
			carParkEx.setLabel02(rootJO.optString("label02"));
			carParkEx.setField02(rootJO.optString("field02"));
			carParkEx.setLabel03(rootJO.optString("label03"));
			carParkEx.setField03(rootJO.optString("field03"));
		}
		return carParkEx;
	}

	public String getLabel01() {
		return label01;
	}

	public void setLabel01(String label01) {
		this.label01 = label01;
	}

	public String getField01() {
		return field01;
	}

	public void setField01(String field01) {
		this.field01 = field01;
	}

	public String getLabel02() {
		return label02;
	}

	public void setLabel02(String label02) {
		this.label02 = label02;
	}

	public String getField02() {
		return field02;
	}

	public void setField02(String field02) {
		this.field02 = field02;
	}

	public String getLabel03() {
		return label03;
	}

	public void setLabel03(String label03) {
		this.label03 = label03;
	}

	public String getField03() {
		return field03;
	}

	public void setField03(String field03) {
		this.field03 = field03;
	}

	/**
	 * Quotes every value, so an empty field shows as '' and a field set to null shows as 'null'.
	 */
	@Override
	public String toString() {
		return "CarParkEx{" +
				"label01='" + label01 + '\'' +
				", field01='" + field01 + '\'' +
				", label02='" + label02 + '\'' +
				", field02='" + field02 + '\'' +
				", label03='" + label03 + '\'' +
				", field03='" + field03 + '\'' +
				'}';
	}
}
