/*
 * Holds string keys for Intent extras and integer request codes, all in one place so that a screen
 * starting another activity and the code handling its result use the same values.
 */
package com.melmetro.app.activity;

public class ActivityRequestCodes {
	/**
	 * These keys are matched by their string value, not their field name, so changing a literal
	 * stops reading any extra written under the old text.
	 */
	public final static String REQUEST_CODE = "request_code";
	public final static String REQUEST_EVENT = "request_notification";
	public final static String REQUEST_RESULT = "result_result";
	/**
	 * NONE is -1, so it cannot clash with any real code below, since they are all positive.
	 */
	public final static int NONE = -1;
	/**
	 * The codes 2 through 24 are all different; a new code must take an unused value such as 25,
	 * or two results would look the same.
	 */
	public final static int VERIFY_PHONE  = 2;
	public final static int CAPTURE_REQUEST_CODE = 3;
	public final static int CROP_REQUEST_CODE = 4;
	public final static int FRIEND_PICKER_REQUEST_CODE = 5;
	public final static int REDEEM_WEBVIEW = 6;
	public final static int FACEBOOK_CONNECT   = 7;
	public final static int FACEBOOK_CONNECT_REGISTER  = 8;
	public final static int FACEBOOK_CONNECT_LOGIN = 9;
	public final static int FACEBOOK_PUBLISH_REQUEST_CODE = 10;
	public final static int WEB_REGISTRATION_REQUEST_CODE = 11;
	public final static int BUY_AND_COLLECT_ENROLLMENT_WEBVIEW = 12;
	public final static int BUY_AND_COLLECT_LAUNCH_ENROLLMENT = 13;
	public final static int CW_SCREEN = 14;
	public final static int CONTACT_PICKER = 15;
	public final static int SCAN_DETAILS = 16;
	public final static int EMAIL = 17;
	public final static int SMS = 18;
	public final static int MODAL_WEB_VIEW = 19;
	public final static int MAIN_ACTIVITY = 20;
	public final static int VIDEO_HANDLER = 21;
	public final static int CHOOSE_GALLERY_PICTURE = 22;
	public final static int WEBCHROME_UPLOAD_FILE = 23;
	public final static int SHARE_FACEBOOK = 24;

}
