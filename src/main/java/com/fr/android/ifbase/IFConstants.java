/*
 * Shared integer and string codes for file types, screens, login and add-server results, menu
 * operations, title refresh, gesture results and analysis widget types. Values are unique only
 * within a group; for example DIR, IO_ECEPTION, LOGIN_SUCCESS and ADD_TEST_SUCESS are all 0, so a
 * code can only be read along with its group.
 */
package com.fr.android.ifbase;

public class IFConstants {

    //没有或者空
    public static final int NULL = -1;

    // cpt, cpr, frm, url
    public static final int DIR = 0;
    public static final int CPT = 2;
    public static final int FRM = 4;
    public static final int URL = 3;
    public static final int CPR = 1;


    // some path
    // 主页
    public static final int MAIN_PAGE = 5;
    // 分析服务器
    public static final int BI = 7;

    // io错误
    public static final int IO_ECEPTION = 0;

    /**
     * 服务器返回信息
     */
    public static final int LOGIN_SUCCESS = 0;
    /**
     * Login result codes; a connection failure also counts as a login error.
     */
    public static final int LOGIN_USER_PASS_WRONG = 1;
    public static final int LOGIN_NO_LIC = 2;
    public static final int LOGIN_DEVUNSUPPORT = 3;
    public static final int LOGIN_SERVER_VERSION_LOW = 4;
    public static final int LOGIN_CONNECT_FAIL = 5;   //连接异常也算登陆错误
    public static final int LOGIN_CANCEL = 6;
    public static final int LOGIN_CUSTOM_MSG = 7; //自定义消息提示语

    /**
     * Add-server result codes use their own numbering, so ADD_NO_LIC is 4 while LOGIN_NO_LIC is 2.
     */
    public static final int ADD_TEST_SUCESS = 0;
    public static final int ADD_CONNECT_FAIL = 1;
    public static final int ADD_SERVER_VERSION_LOW = 2;
    public static final int ADD_NAME_REPEAT = 3;
    public static final int ADD_NO_LIC = 4;
    public static final int ADD_CANCEL = 5;       //取消也算登陆错误
    public static final int ADD_SERVER_CANT_DECODE = 6;


    //菜单值
    public static final String OP_FS_LOAD = "fs_load";
    public static final String OP_FS_MOBILE_MAIN = "fs_mobile_main"; //fs to h5 main
    public static final String OP_FS_MOBILE_CONNECT_MAIN = "fs_mobile_connect_main";
    public static final String OP_FS_MAIN = "fs_main";
    public static final String OP_FS_MAIN_CMD = "entry_report";

    public static final String OP_ID = "id";

    /**
     * 标题刷新情况
     */
    public static final int REFRESH_SUCCESS = 1;
    public static final int REFRESH_FAILED = 0;
    public static final int TO_MAIN_PAGE = 1;

    /**
     * Separator placed between image names when several are joined into one string, with
     * IMAGE_MAX_NUM as the upper count.
     */
    public static final String IMAGE_NAME_GAP = ",";    //name之间的分隔符
    public static final int IMAGE_MAX_NUM = 8;

    /**
     * 手势返回值
     */
    public static final int GESTURE_RESULT_ABANDONED = 0;
    public static final int GESTURE_RESULT_RETRY_TOO_MANY = 1;
    public static final int GESTURE_RESULT_RESET_SUCCESS = 2;
    public static final int GESTURE_RESULT_SWITCH_USER = 3;
    public static final int GESTURE_RESULT_FORGET_GESTURE = 4;
    public static final int GESTURE_RESULT_UNLOCK_SUCCESS = 5;


    /**
     * bi控件类型
     */
    //文本
    public static final String BI_WIDGET_TEXT = "32";
    //数值区间
    public static final String BI_WIDGET_NUMBER_RANGE = "33";
    //日期区间
    public static final String BI_WIDGET_DATE_RANGE = "48";
    //年
    public static final String BI_WIDGET_YEAR = "16";
    //年季
    public static final String BI_WIDGET_YEAR_QUARTER = "50";
    //年月
    public static final String BI_WIDGET_YEAR_MONTH = "51";
    //日
    public static final String BI_WIDGET_DATE = "52";
    //树控件
    public static final String BI_WIDGET_TREE = "34";

    public static final String BI_EXTEND_WIDGET_TEXT = "55";
    public static final String BI_EXTEND_WIDGET_IMAGE = "56";
    public static final String BI_EXTEND_WIDGET_WEB = "57";

    public static final int HUNDRED_FU_PER_INCH = 36576;
}
