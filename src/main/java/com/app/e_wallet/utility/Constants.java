/*
 * App-wide values: the SharedPreferences file name and keys that Pref and FingerprintHandler read
 * and write, the two values stored under LoginOption, integer codes, and the endpoint the
 * fingerprint login POST is sent to.
 */
package com.app.e_wallet.utility;

public class Constants {
    public static String IMAGE_DIRECTORY_NAME = "EWallet";
    public static final int ADDCARD = 300;
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 400;
    public static final int MEDIA_TYPE_IMAGE = 500;
    public static final String MyPREFERENCES = "EWallet";
    public static final String LOGIN_OPTION = "LoginOption";
    public static final String LOGIN_FINGER_PRINT = "FINGER_PRINT";
    public static final String LOGIN_PASSCODE = "PASSCODE";
    public static final String PREF_USERID = "userid";
    public static final String PREF_PASSCODE = "passcode";
    public static final String SERVER_URL = "http://backend.example/php/mobileapps/ewallet/api";
}
