/*
 * Models one car park as read from a JSON object: identity and location, many rate and schedule
 * strings, a space count, and nested shop centre, district, facility, extra-info, privilege,
 * payment option and GaData parts. The static parseFrom is the only code that fills it from JSON.
 * It reads every scalar with org.json defaults and hands each nested object or array element to
 * that type's own parseFrom. GaData comes from GAManager.getGADataList on the same root object.
 * Everything else is getters and setters without checks.
 */
package hk.com.cyroren.link.pojo;

import hk.com.cyroren.link.ga.GAManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarPark {
	private int id;
	private int shopCentreId;
	private int districtId;
	private String name;
	private String address;
	/**
	 * Boxed, but parseFrom always stores a value: 0 when the key is missing or not a number. So 0
	 * rather than null marks an unknown position.
	 */
	private Double longitude;
	private Double latitude;
	private String privilegesDescription;
	private String hourlyRateDescription;
	private String hourRate;
	private String hourRate24;
	private String hourRate12;
	private String telephone;
	private String weekend12Hr;
	private String weekend24Hr;
	private String weekdayDay;
	private String weekdayNight;
	private String weekendDay;
	private String weekendNight;
	private String weekday12Hr;
	private String weekday24Hr;
	/**
	 * Read from "carParkSpace"; this is separate from the total and available counts held by the
	 * facility object.
	 */
	private int carParkSpace;
	private String propCode;
	/**
	 * Never read by parseFrom; it stays 0 until setNearCarParkListColor is called.
	 */
	private int nearCarParkListColor;
	private Districts districts;
	/**
	 * parseFrom fills this from "tbCarParkFacility" when that object is present; otherwise it
	 * builds one from the top-level space fields.
	 */
	private TbCarParkFacility tbCarParkFacility;
	private ShopCentre shopCentre;
	/**
	 * After parseFrom, this list and the payment option list are never null but may be empty,
	 * since each is created before its JSON array is checked.
	 */
	private ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList;
	private ArrayList<PaymentOptionType> paymentOptionTypesList;
	/**
	 * Set from GAManager.getGADataList on the same root object, with no check on the result.
	 */
	private ArrayList<GaData> gaDataList;
	/**
	 * Left null unless the JSON has an "infoEx" object that parses to non-null.
	 */
	private CarParkEx carParkEx;
	/**
	 * parseFrom always sets remarks and disclaimer, using the empty string when the key is absent.
	 */
	private String remarks;
	private String disclaimer;

	public int getNearCarParkListColor() {
		return nearCarParkListColor;
	}

	public void setNearCarParkListColor(int nearCarParkListColor) {
		this.nearCarParkListColor = nearCarParkListColor;
	}

	public ShopCentre getShopCentre() {
		return shopCentre;
	}

	public void setShopCentre(ShopCentre shopCentre) {
		this.shopCentre = shopCentre;
	}

	public ArrayList<PaymentOptionType> getPaymentOptionTypesList() {
		return paymentOptionTypesList;
	}

	public void setPaymentOptionTypesList(
			ArrayList<PaymentOptionType> paymentOptionTypesList) {
		this.paymentOptionTypesList = paymentOptionTypesList;
	}

	public Districts getDistricts() {
		return districts;
	}

	public void setDistricts(Districts districts) {
		this.districts = districts;
	}

	public TbCarParkFacility getTbCarParkFacility() {
		return tbCarParkFacility;
	}

	public void setTbCarParkFacility(TbCarParkFacility tbCarParkFacility) {
		this.tbCarParkFacility = tbCarParkFacility;
	}

	public ArrayList<CarParkPrivilegeType> getCarParkPrivilegeTypeList() {
		return carParkPrivilegeTypeList;
	}

	public void setCarParkPrivilegeTypeList(
			ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList) {
		this.carParkPrivilegeTypeList = carParkPrivilegeTypeList;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShopCentreId() {
		return shopCentreId;
	}

	public void setShopCentreId(int shopCentreId) {
		this.shopCentreId = shopCentreId;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrivilegesDescription() {
		return privilegesDescription;
	}

	public void setPrivilegesDescription(String privilegesDescription) {
		this.privilegesDescription = privilegesDescription;
	}

	public String getHourlyRateDescription() {
		return hourlyRateDescription;
	}

	public void setHourlyRateDescription(String hourlyRateDescription) {
		this.hourlyRateDescription = hourlyRateDescription;
	}

	public String getHourRate() {
		return hourRate;
	}

	public void setHourRate(String hourRate) {
		this.hourRate = hourRate;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getCarParkSpace() {
		return carParkSpace;
	}

	public void setCarParkSpace(int carParkSpace) {
		this.carParkSpace = carParkSpace;
	}

	public String getHourRate24() {
		return hourRate24;
	}

	public void setHourRate24(String hourRate24) {
		this.hourRate24 = hourRate24;
	}

	public String getHourRate12() {
		return hourRate12;
	}

	public void setHourRate12(String hourRate12) {
		this.hourRate12 = hourRate12;
	}

	public String getWeekdayDay() {
		return weekdayDay;
	}

	public void setWeekdayDay(String weekdayDay) {
		this.weekdayDay = weekdayDay;
	}

	public String getWeekdayNight() {
		return weekdayNight;
	}

	public void setWeekdayNight(String weekdayNight) {
		this.weekdayNight = weekdayNight;
	}

	public String getWeekendDay() {
		return weekendDay;
	}

	public void setWeekendDay(String weekendDay) {
		this.weekendDay = weekendDay;
	}

	public String getWeekendNight() {
		return weekendNight;
	}

	public void setWeekendNight(String weekendNight) {
		this.weekendNight = weekendNight;
	}

	public String getWeekday12Hr() {
		return weekday12Hr;
	}

	public void setWeekday12Hr(String weekday12Hr) {
		this.weekday12Hr = weekday12Hr;
	}

	public String getWeekend12Hr() {
		return weekend12Hr;
	}

	public void setWeekend12Hr(String weekend12Hr) {
		this.weekend12Hr = weekend12Hr;
	}

	public String getWeekday24Hr() {
		return weekday24Hr;
	}

	public void setWeekday24Hr(String weekday24Hr) {
		this.weekday24Hr = weekday24Hr;
	}

	public String getWeekend24Hr() {
		return weekend24Hr;
	}

	public void setWeekend24Hr(String weekend24Hr) {
		this.weekend24Hr = weekend24Hr;
	}

	public String getPropCode() {
		return propCode;
	}

	public void setPropCode(String propCode) {
		this.propCode = propCode;
	}

	public ArrayList<GaData> getGaDataList() {
		return gaDataList;
	}

	public void setGaDataList(ArrayList<GaData> gaDataList) {
		this.gaDataList = gaDataList;
	}

	public CarParkEx getCarParkEx() {
		return carParkEx;
	}

	public void setCarParkEx(CarParkEx carParkEx) {
		this.carParkEx = carParkEx;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	/**
	 * Returns null only for null input; any other object gives a CarPark whose privilege and
	 * payment lists are non-null. Missing ints read as 0, missing strings as "" and missing
	 * coordinates as 0.0, so callers cannot tell absence from a real zero.
	 */
	public static CarPark parseFrom(JSONObject rootJO) {
		CarPark carPark = null;
		if (rootJO != null) {
			// Created first because the extra-info, remarks and disclaimer setters below run
			// before the bulk of the setters at the end.
			carPark = new CarPark();

			int id = rootJO.optInt("id");
			int shopCentreId = rootJO.optInt("shopCentreId");
			int districtId = rootJO.optInt("districtId");
			String name = rootJO.optString("name");
			String address = rootJO.optString("address");
			// The fallback also covers a non-numeric value: for example, "longitude":"n/a" stores
			// 0.0.
			Double longitude = rootJO.optDouble("longitude", 0);
			Double latitude = rootJO.optDouble("latitude", 0);
			String privilegesDescription = rootJO
					.optString("privilegesDescription");
			String hourlyRateDescription = rootJO
					.optString("hourlyRateDescription");
			String hourRate = rootJO.optString("hourRate");
			String telephone = rootJO.optString("telephone");
			int carParkSpace = rootJO.optInt("carParkSpace");
			String hourRate24 = rootJO.optString("hourRate24");
			String hourRate12 = rootJO.optString("hourRate12");
			String weekdayDay = rootJO.optString("weekdayDay");
			String weekdayNight = rootJO.optString("weekdayNight");
			String weekendDay = rootJO.optString("weekendDay");
			String weekendNight = rootJO.optString("weekendNight");

			String weekday12Hr = rootJO.optString("weekday12Hr");
			String weekend12Hr = rootJO.optString("weekend12Hr");

			String weekday24Hr = rootJO.optString("weekday24Hr");
			String weekend24Hr = rootJO.optString("weekend24Hr");

			String propCode = rootJO.optString("propCode");

			// Delegated to GAManager, which receives the whole root object rather than one nested
			// array.
			ArrayList<GaData> mGaDataList = GAManager.getGADataList(rootJO);

			// Reads the JSON key "carParkPrivilegeTypes". Entries that are not objects, or that
			// parse to null, are skipped, so the list can be shorter than the array.
			ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList = new ArrayList<CarParkPrivilegeType>();
			JSONArray carParkPrivilegsTypesJA = rootJO
					.optJSONArray("carParkPrivilegeTypes");
			if (carParkPrivilegsTypesJA != null) {
				int length = carParkPrivilegsTypesJA.length();
				for (int i = 0; i < length; i++) {
					JSONObject carParkPrivilegsTypesJO = carParkPrivilegsTypesJA
							.optJSONObject(i);
					if (carParkPrivilegsTypesJO != null) {
						CarParkPrivilegeType carParkPrivilegeType = CarParkPrivilegeType
								.parseFrom(carParkPrivilegsTypesJO);
						if (carParkPrivilegeType != null) {
							carParkPrivilegeTypeList.add(carParkPrivilegeType);
						}
					}
				}
			}

			// Same filtering as the privilege list, applied to "paymentOptionTypes".
			ArrayList<PaymentOptionType> paymentOptionTypeList = new ArrayList<PaymentOptionType>();
			JSONArray paymentOptionTypeJA = rootJO
					.optJSONArray("paymentOptionTypes");
			if (paymentOptionTypeJA != null) {
				int length = paymentOptionTypeJA.length();
				for (int i = 0; i < length; i++) {
					JSONObject paymentOptionTypeJO = paymentOptionTypeJA
							.optJSONObject(i);
					if (paymentOptionTypeJO != null) {
						PaymentOptionType paymentOptionType = PaymentOptionType
								.parseFrom(paymentOptionTypeJO);
						if (paymentOptionType != null) {
							paymentOptionTypeList.add(paymentOptionType);
						}
					}
				}
			}

			// Nested parts stay null when their key is absent or not an object. The district is
			// read from the singular key "district", though the field is named districts.
			ShopCentre shopCentre = null;
			JSONObject shopCentreJO = rootJO.optJSONObject("shopCentre");
			if (shopCentreJO != null) {
				shopCentre = ShopCentre.parseFrom(shopCentreJO);
			}

			Districts districts = null;
			JSONObject districtsJO = rootJO.optJSONObject("district");
			if (districtsJO != null) {
				districts = Districts.parseFrom(districtsJO);
			}

			TbCarParkFacility tbCarParkFacility = null;
			JSONObject tbCarParkFacilityJO = rootJO
					.optJSONObject("tbCarParkFacility");
			if (tbCarParkFacilityJO != null) {
				tbCarParkFacility = TbCarParkFacility
						.parseFrom(tbCarParkFacilityJO);
			}

			// These are read even when a nested facility exists, but are used only in the fallback
			// below. An absent total gives -1 while an absent available count gives 0, so -1 flags
			// a missing total. For example, JSON with only availableCarParkSpace 12 yields
			// available 12 and total -1.
			int availableCarparkspce = rootJO.optInt("availableCarParkSpace");
			int totalCarparkspace = rootJO.optInt("totalCarParkSpace", -1);
			// Copied as a raw string, "" when absent; no date parsing happens here.
			String modifiedDate = rootJO.optString("modifiedDate");

			// Without a nested facility object, build one from the top-level space fields
			if(tbCarParkFacility == null){
				tbCarParkFacility = new TbCarParkFacility();
				tbCarParkFacility.setAvailableCarparkspce(availableCarparkspce);
				tbCarParkFacility.setTotalCarparkspace(totalCarparkspace);
				tbCarParkFacility.setModifiedDate(modifiedDate);
			}

			// Only the "infoEx" key feeds this. The carParkEx field keeps its null default when
			// the key is absent or its parse yields null.
			JSONObject jCarParkEx = rootJO.optJSONObject("infoEx");
			if (jCarParkEx != null && jCarParkEx != null) {
				CarParkEx mCarParkEx = CarParkEx.parseFrom(jCarParkEx);
				if (mCarParkEx != null) {
					carPark.setCarParkEx(mCarParkEx);
				}
			}
			// optString returns "" for a missing key, so remarks and disclaimer are set on every
			// parsed car park.
			String mRemarks = rootJO.optString("remarks");
			if (mRemarks != null) {
				carPark.setRemarks(rootJO.optString("remarks"));
			}
			
			String mDisclaimer = rootJO.optString("disclaimer");
			if (mDisclaimer != null) {
				carPark.setDisclaimer(rootJO.optString("disclaimer"));
			}

			// Scalar fields and the collected parts are stored last. The org.json opt reads above
			// do not throw on missing or wrong-typed keys.
			carPark.setId(id);
			carPark.setShopCentreId(shopCentreId);
			carPark.setDistrictId(districtId);
			carPark.setName(name);
			carPark.setAddress(address);
			carPark.setLongitude(longitude);
			carPark.setLatitude(latitude);
			carPark.setPrivilegesDescription(privilegesDescription);
			carPark.setHourlyRateDescription(hourlyRateDescription);
			carPark.setHourRate(hourRate);
			carPark.setTelephone(telephone);
			carPark.setCarParkSpace(carParkSpace);
			carPark.setHourRate24(hourRate24);
			carPark.setHourRate12(hourRate12);
			carPark.setWeekdayDay(weekdayDay);
			carPark.setWeekdayNight(weekdayNight);
			carPark.setWeekendDay(weekendDay);
			carPark.setWeekendNight(weekendNight);
			carPark.setWeekday12Hr(weekday12Hr);
			carPark.setWeekend12Hr(weekend12Hr);
			carPark.setWeekday24Hr(weekday24Hr);
			carPark.setWeekend24Hr(weekend24Hr);
			carPark.setPropCode(propCode);
			carPark.setCarParkPrivilegeTypeList(carParkPrivilegeTypeList);
			carPark.setPaymentOptionTypesList(paymentOptionTypeList);
			carPark.setShopCentre(shopCentre);
			carPark.setDistricts(districts);
			// Holds either the nested facility or the fallback built above, so readers see the
			// same object type either way.
			carPark.setTbCarParkFacility(tbCarParkFacility);
			carPark.setGaDataList(mGaDataList);
		}
		return carPark;
	}
}
