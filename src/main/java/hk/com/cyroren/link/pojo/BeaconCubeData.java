/*
 * Gathers what one JSON object describes about a car park: the car park itself, its shop centre
 * and beacon cube records, a floor-plan string, and integer X, Y and radius values. parseFrom
 * builds every part from that single object, passing each nested object to its own type's
 * parseFrom. The rest of the class is plain getters and setters.
 */
package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

public class BeaconCubeData {
	private String carParkFloorPlan;
	private int carParkFloorPlanX;
	private int carParkFloorPlanY;
	private int carParkRadius;
	private CarPark carPark;
	private ShopCentre shopCentre;
	private CarParkBeaconCube carParkBeaconCube;

	/**
	 * Returns null only when rootJO is null. An absent nested key passes null into the nested
	 * parser, and CarPark.parseFrom returns null then, so carPark can be null on a non-null
	 * result. Absent numeric keys read as 0 and an absent floor plan as the empty string, so
	 * callers cannot tell a real 0 from a missing value.
	 */
	public static BeaconCubeData parseFrom(JSONObject rootJO) {
		BeaconCubeData mData = null;
		if (rootJO != null) {
			mData = new BeaconCubeData();

			JSONObject jCarPark = rootJO.optJSONObject("carPark");
			CarPark mCarPark = CarPark.parseFrom(jCarPark);
			mData.setCarPark(mCarPark);

			String mCarParkFloorPlan = rootJO.optString("carParkFloorPlan");
			mData.setCarParkFloorPlan(mCarParkFloorPlan);

			int carParkFloorPlanX = rootJO.optInt("carParkFloorPlanX");
			mData.setCarParkFloorPlanX(carParkFloorPlanX);

			int carParkFloorPlanY = rootJO.optInt("carParkFloorPlanY");
			mData.setCarParkFloorPlanY(carParkFloorPlanY);

			int carParkRadius = rootJO.optInt("carParkRadius");
			mData.setCarParkRadius(carParkRadius);

			JSONObject jCarParkBeaconCube = rootJO
					.optJSONObject("carParkBeaconCube");
			CarParkBeaconCube mCarParkBeaconCube = CarParkBeaconCube
					.parseFrom(jCarParkBeaconCube);
			mData.setCarParkBeaconCube(mCarParkBeaconCube);

			JSONObject jShopCentre = rootJO.optJSONObject("shopCentre");
			ShopCentre mShopCentre = ShopCentre.parseFrom(jShopCentre);
			mData.setShopCentre(mShopCentre);
		}
		return mData;
	}

	public String getCarParkFloorPlan() {
		return carParkFloorPlan;
	}

	public void setCarParkFloorPlan(String carParkFloorPlan) {
		this.carParkFloorPlan = carParkFloorPlan;
	}

	public CarPark getCarPark() {
		return carPark;
	}

	public void setCarPark(CarPark carPark) {
		this.carPark = carPark;
	}

	public ShopCentre getShopCentre() {
		return shopCentre;
	}

	public void setShopCentre(ShopCentre shopCentre) {
		this.shopCentre = shopCentre;
	}

	public CarParkBeaconCube getCarParkBeaconCube() {
		return carParkBeaconCube;
	}

	public void setCarParkBeaconCube(CarParkBeaconCube carParkBeaconCube) {
		this.carParkBeaconCube = carParkBeaconCube;
	}

	public int getCarParkFloorPlanX() {
		return carParkFloorPlanX;
	}

	public void setCarParkFloorPlanX(int carParkFloorPlanX) {
		this.carParkFloorPlanX = carParkFloorPlanX;
	}

	public int getCarParkFloorPlanY() {
		return carParkFloorPlanY;
	}

	public void setCarParkFloorPlanY(int carParkFloorPlanY) {
		this.carParkFloorPlanY = carParkFloorPlanY;
	}

	public int getCarParkRadius() {
		return carParkRadius;
	}

	public void setCarParkRadius(int carParkRadius) {
		this.carParkRadius = carParkRadius;
	}
}
