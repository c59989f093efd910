package hk.com.cyroren.link;

/**
 * constant 
 */
public class TheLinkConstant {
	
	/**
	 * The duration of the recycle list animation time
	 */
	public static int RECYCLE_LIST_ANIMATION_TIME = 50;
	
	/**
	 * image height and width to download
	 */
	public static final float MAIN_PAGE_VIEW_RATIO = 0.45f;
	
	/**
	 * Pixel size for mall images. The 273:205 ratio (about 1.33) matches shop category images.
	 */
	public static final int MALL_IMAGE_WIDTH = 273;
	public static final int MALL_IMAGE_HEIGHT = 205;
	
	/**
	 * Promotion images are portrait, at a 2:3 ratio.
	 */
	public static final int PROMOTION_IMAGE_WIDTH = 840;
	public static final int PROMOTION_IMAGE_HEIGHT = 1260;
	
	public static final int SHOP_IMAGE_WIDTH = 360;
	public static final int SHOP_IMAGE_HEIGHT = 240;
	
	public static final int SHOP_CATEGORY_IMAGE_WIDTH = 273;
	public static final int SHOP_CATEGORY_IMAGE_HEIGHT = 205;

	/**
	 * Event detail images use 3:2, the same ratio as shop images at 360x240.
	 */
	public static final int EVENT_DETAIL_IMAGE_WIDTH = 600;
	public static final int EVENT_DETAIL_IMAGE_HEIGHT = 400;
	
	public static final int ABOUT_THE_LINK_IMAGE_WIDTH = 640;
	public static final int ABOUT_THE_LINK_IMAGE_HEIGHT = 436;

	/**
	 * The user name should be greater than or equal to 6
	 */
	public static final int USERNAME_MIN_LENGTH = 6;
	
	/**
	 * The password should be greater than or equal to 6
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	
	public static final int ALL_CAR_PARK_LIST_SIZE = 10000;
	
	/**
	 * Status codes are strings, so "0000" must keep its leading zeros when compared.
	 */
	public static final String NORMAL_CONNECTION_STATUS = "0000";
	public static final String INVALID_ACCESS_TOKEN = "9001";

	/**
	 * constants for blur effect
	 */
	public static final int BLUR_RADIUS = 10;

	/**
	 * Beacon Scanning Interval 
	 */
	public static final long PARKING_BEACON_SCAN_INTERVAL = 10000L;
	
	/**
	 * Beacon Scanning TimeOut 
	 */
	public static final int BEACON_SCAN_TIMEOUT = 15;

	/**
	 * Location Request Period 
	 */
	public static final int LOCATION_REQUEST_INTERVAL = 30000;

	/**
	 * SERVICE_BEACON_UPDATE_TIME
	 */
	public static final long SERVICE_BEACON_UPDATE_TIME = 30000L;

	/**
	 * PARKING_BEACON_UUID
	 */
	public static final String PARKING_BEACON_UUID = "484b47544c696e6b686b43617250616b";

	/**
	 * PARKING_NO_NETWORK_DOWNLOAD_RETRY_INTERVAL
	 */
	public static final int PARKING_NO_NETWORK_DOWNLOAD_RETRY_INTERVAL = 30000;

	/**
	 * PARKING_NO_NETWORK_DOWNLOAD_RETRY_TIME_LIMIT
	 */
	public static final int PARKING_NO_NETWORK_DOWNLOAD_RETRY_TIME_LIMIT = 1800000;

	/**
	 * SERVICE_BEACON_MALL_UUID
	 */
	public static final String SERVICE_BEACON_MALL_UUID = "53684D616C6C4C696E6B686B484B4754";

	/**
	 * Key under which the launcher badge value is stored. Renaming it orphans values saved under
	 * the old key.
	 */
	public static final String LAUNCHER_BADGE_PREF = "launcher_badge_pref";

	public static final String PUSH_MSG_ACTION_QUEUEALERT = "queueAlert";

	public static final String PUSH_MSG_ACTION_QUEUEENTERED = "queueEntered";

}
