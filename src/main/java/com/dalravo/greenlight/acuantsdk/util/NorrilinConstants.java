/*
 * Holds shared string keys for card type, country id and facial scan, plus request code 1001.
 */
package com.dalravo.greenlight.acuantsdk.util;

public class NorrilinConstants {
	public static final String KEY_CARD_TYPE = "card_type";
	public static final String KEY_COUNTRY_ID = "country_id";
	public static final String KEY_FACIAL_SCAN = "facial_scan";
	public static final int REQUEST_VERIFICATION_CODE = 1001;
}
