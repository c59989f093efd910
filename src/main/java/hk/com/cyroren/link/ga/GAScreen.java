/*
 * Fixed screen names for analytics, held as public string constants. The string text, not the
 * field name, is what a report shows when a constant is passed as the screen argument of
 * GAManager's send methods. Several screens share a base text and differ only by a bracketed
 * suffix that records the state or filter in effect.
 */
package hk.com.cyroren.link.ga;

public class GAScreen {
	/**
	 * Reports group hits by these exact texts, so editing a value splits a screen's history across
	 * two names.
	 */
	public final static String HOME = "Home";
	public final static String MEMBER_REGISTRATION = "Member Registration";
	public final static String MEMBER_LOGIN_FROM_MENU = "Member Login (From Menu)";
	public final static String MENU = "Menu";
	public final static String SETTINGS = "Settings";
	/**
	 * The Park My Car screens share one prefix and differ only in the bracketed suffix, which
	 * keeps them together when sorted by name.
	 */
	public final static String PARK_MY_CAR_LANDING = "Park My Car Landing";
	public final static String PARK_MY_CAR_LANDING_LOCATION_RECORDED = "Park My Car Landing (location recorded)";
	public final static String PARK_MY_CAR_PARKING_LOCATION_RECORD = "Park My Car (parking location record)";
	public final static String PARK_MY_CAR_INSTRUCTION_GUIDE = "Park My Car (instruction Guide)";
	public final static String CARPARK_DIRECTORY = "Carpark Directory";
	public final static String CARPARK_DIRECTORY_MAP_VIEW = "Carpark Directory (Map View)";
	public final static String CARPARK_DETAIL = "Carpark Detail";
	/**
	 * QR_CODE_SCANNER further down has a different text, so the two are reported as separate
	 * screens.
	 */
	public final static String QR_SCANNER = "QR Scanner";
	public final static String COUPON_SELECTION_PAGE = "Coupon Selection Page";
	/**
	 * Four coupon-list texts cover no filter, a mall, a category, and both; the shopping and
	 * dining directories below use the same Mall, Category and Mall & Category suffixes.
	 */
	public final static String COUPON_LIST = "Coupon List";
	public final static String COUPON_LIST_MALL_SELECTED = "Coupon List (Mall selected)";
	public final static String COUPON_LIST_CATEGORY_SELECTED = "Coupon List (Category selected)";
	public final static String COUPON_LIST_MALL_CATEGORY_SELECTED = "Coupon List (Mall & Category selected)";
	/**
	 * The coupon state texts here, with redeemed further down, report one coupon screen separately
	 * for each state.
	 */
	public final static String COUPON_NOT_ACTIVATED = "Coupon (not activated)";
    public final static String COUPON_OUT_OF_STOCK = "Coupon (out of stock)";
	public final static String COUPON_ACTIVATED = "Coupon (activated)";
	public final static String COUPON_DETAIL = "Coupon Detail";
	public final static String MALL_DETAIL = "Mall Detail";
	public final static String MALL_EVENT_PROMOTIONS = "Mall Event Promotions";
	public final static String MALL_EVENT_PROMOTIONS_MALL_SELECTED = "Mall Event Promotions (Mall selected)";
	public final static String MALL_EVENT_PROMOTIONS_DETAIL = "Mall Event Promotions Detail";
	public final static String MALL_PAST_EVENTS_PROMOTIONS = "Mall Past Events & Promotions";
	public final static String MALL_DIRECTORY = "Mall Directory";
	public final static String MALL_DIRECTORY_DISTRICT_FILTERED = "Mall Directory (District filtered)";
	public final static String MALL_DIRECTORY_LIST_VIEW = "Mall Directory (List View)";
	public final static String SHOPPING_DIRECTORY_MALL_SELECTED = "Shopping Directory (Mall selected)";
	public final static String SHOPPING_DIRECTORY_CATEGORY_SELECTED = "Shopping Directory (Category selected)";
	public final static String SHOPPING_DIRECTORY_MALL_CATEGORY_SELECTED = "Shopping Directory (Mall & Category selected)";
	public final static String SHOPPING_CATEGORY = "Shopping Category";
	public final static String DINING_DIRECTORY_MALL_SELECTED = "Dining Directory (Mall selected)";
	public final static String DINING_DIRECTORY_CATEGORY_SELECTED = "Dining Directory (Category selected)";
	public final static String DINING_DIRECTORY_MALL_CATEGORY_SELECTED = "Dining Directory (Mall & Category selected)";
	public final static String DINING_DIRECTORY_ALL = "Dining Directory (All)";
	public final static String DINING_CATEGORY = "Dining Category";
	public final static String TENANT_IN_DOOR_MAP = "Tenant In-door Map";
	public final static String INFO_ABOUT_THE_LINK = "Info - About The Link";
	public final static String INFO_DISCLAIMER = "Info - Disclaimer";
	/**
	 * Differs from INFO_DISCLAIMER only by its suffix, so the same page shown at start-up is
	 * counted apart.
	 */
	public final static String INFO_DISCLAIMER_IN_STARTUP = "Info - Disclaimer in StartUp";
	public final static String INFO_TNC = "Info - T&C";
	public final static String INFO_PRIVACY_POLICY = "Info - Privacy Policy";
	public final static String CARPARK_ROUTE_GUIDE = "Carpark Route Guide";
	public final static String QR_CODE_SCANNER = "QR Code Scanner";
	public final static String EQUEUING_LISTING = "eQueuing Listing";
	public final static String COUPON_REDEEMED = "Coupon (redeemed)";
	public final static String MEMBER_LOGIN_FROM_OTHER_ACTION = "Member Login (From other action)";
	public final static String MEMBER_FORGOT_PASSWORD = "Member Forgot Password";
	public final static String MEMBER_PROFILE = "Member Profile";
	/**
	 * Reported as Tenant Detail Equeing rather than under a Dining text, and kept apart from
	 * TENANT_DETAIL_DINING below.
	 */
	public final static String DINING_DETAIL = "Tenant Detail Equeing";
	public final static String TENANT_DETAIL_SHOPPING = "Tenant Detail (Shopping)";
	public final static String TENANT_DETAIL_DINING = "Tenant Detail (Dining)";
	public final static String BOOK_TICKET_PAGE = "Book Ticket Page";
	public final static String VIEW_TICKET = "View Ticket";
	/**
	 * Its text has no suffix, while the used case adds (Used).
	 */
	public final static String VIEW_EXCLUSIVE_OFFER_NOT_USED = "View Exclusive Offer";
	public final static String VIEW_EXCLUSIVE_OFFER_USED = "View Exclusive Offer (Used)";
	/**
	 * A single word with no space, unlike the other texts.
	 */
	public final static String POP_UP = "PopUp";
}
