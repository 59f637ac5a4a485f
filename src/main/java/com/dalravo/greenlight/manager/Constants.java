/*
 * Collects shared codes and keys: the success response code, dialog ids, permission and activity
 * request codes, list view types, date patterns, status strings and intent keys. Some numbers
 * repeat across groups: PERMISSION_CAMERA and REWARD_TYPE are both 10001, and DEAL_TYPE and
 * ACTION_SHARE are both 1001. Compare a value only against constants from its own group.
 */
package com.dalravo.greenlight.manager;

public class Constants {
    public static final int CODE_SUCCESS =0;
    public static final int ID_DIALOG_NEW_CART = 1;
    public static final int ID_DIALOG_CANCEL = 2;
    public static final String CART = "CART";
    public static final int PERMISSION_STORAGE = 10000;
    public static final int PERMISSION_CAMERA = 10001;
    public static final int PERMISSION_LOCATION = 10003;
    public static final int REQUEST_CODE_LIBRARY = 10002;
    public static final int REQUEST_CODE_GPS = 10004;
    /**
     * These two are distinct bits and can be combined: TYPE_VARIANT | TYPE_QTY equals 3.
     */
    public static final int TYPE_VARIANT = 0x1;
    public static final int TYPE_QTY = 0x2;
    public  static final int REWARD_TYPE = 10001;
    public  static final int DEAL_TYPE = 1001;
    public  static final int HISTORY_TYPE = 2001;
    public static final int ITEM_TYPE = 1;
    public static final int ITEM_ORDER_TYPE = 1002;
    public static final int MENU_TYPE = 0;
    public static final int DISPENSARY_FRAGMENT = 103;
    public static final int ACTION_SHARE = 1001;
    public static final int REASON_TYPE = 104;
    /**
     * These are SimpleDateFormat patterns. hh is the 12-hour clock and aa is the AM/PM marker.
     * DATE_FOMAT is DAY_FOMAT and TIME_FOMAT joined by a space.
     */
    public static final String DAY_FOMAT = "EEEE, MMM dd yy";
    public static final String TIME_FOMAT = "hh:mm aa";
    public static final String DATE_FOMAT = "EEEE, MMM dd yy hh:mm aa";
    public static final int PRODUCT_AMOUNT = 1;
    public static final int PRODUCT_COLOR = 2;
    public static final int PRODUCT_EACH = 3;
    /**
     * The number of seconds in one hour.
     */
    public static final int HOUR = 3600;
    public static final String RE_ORDER = "re_order";

    public static final int ALL_PRODUCTS = -1;
    public static final String TIME = "TIIME";
    public static final String LIST_TIME = "LIST_TIME";

    public static final int NUMBER_PAGE_LIMIT = 12; //1 page have maximun 12 items
    public static final int RESERVATION_HISTORY_FRAGMENT =-2;
    public static final int RESERVATION_REVIEW_FRAGMENT =102;

    /**
     * These are exact lowercase strings, so any comparison against them must match case and
     * spelling.
     */
    public static final String STT_READY ="ready";
    public static final String STT_CONFIRMED ="confirmed";
    public static final String STT_COMPLETE ="completed";
    public static final String STT_CANCELED ="canceled";
    public static final String STT_NOSHOW ="noshow";
    public static final String TYPE_RESERVATION ="TYPE_RESERVATION";

    public static final String SHOW_LOADING ="show_loading";
    public static final int HISTORY =1;
    public static final int FOLLOW =2;

}
