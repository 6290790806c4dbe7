/*
 * String constants shared by code that sends and receives these names, so both sides use the same
 * literal. Several values differ from their constant names (MAIN_CONTENT_TYPE is "back_to_main",
 * BACK_TEMPPAGE is "back_temp_page"), so anything matching raw strings must use the values shown
 * here.
 */
package com.fr.android.stable;

public class IFBroadConstants {

    public static final String COVER_CHANGE = "cover_change";

    public static final String OFFLINE_CHANGE = "off_line_change";

    public static final String FOLDER_CHANGE = "folder_change";

    public static final String UPDATE_INDICATOR_CHANGE = "update_indicator_change";

    /**
     * This is the only value written in upper case; matching it with plain string equality is
     * case-sensitive.
     */
    public static final String SCAN_TEXT = "SCAN_TEXT";

    public static final String FORM_GET_RESULT = "form_get_result";

    public static final String BACK_TO_CONTENT_UI = "back_to_content_ui";

    public static final String BACK_TYPE = "back_type";

    public static final String MAIN_CONTENT_TYPE = "back_to_main";

    public static final String PARA_CONTENT_TYPE = "back_to_para";

    public static final String WRITE_CONTENT_TYPE = "back_to_write";

    public static final String BACK_TEMPPAGE = "back_temp_page";

    public static final String UPDATE = "update";

    public static final String LOGIN_FROM_VPN = "login_from_vpn";

    public static final String REFRESH_ROOT = "refresh_root";

}
