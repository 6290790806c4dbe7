/*
 * Collects the fixed sizes, spacings, text sizes, colors, request and result codes, view ids,
 * delimiters, durations and state values that the Android UI shares, grouped under the Chinese
 * section comments. It has no methods and no mutable state, and every member is public static
 * final. Members set from literals, and those copied from Color.GRAY, Color.LTGRAY or Color.WHITE,
 * are compile-time constants that javac inlines into each caller, so a changed value takes effect
 * only in classes that are recompiled. Members set by calling Color.parseColor or Color.argb are
 * computed once, when the class is first initialized.
 */
package com.fr.android.stable;

import android.graphics.Color;

public class IFUIConstants {
	
	/**
	 * UI尺寸相关定义
	 */
    //文本尺寸
    public static final int TEXT_SIZE = 17;
	/**
	 * Phone and pad sizes are separate constants, here 12 against 16 in TEXT_SIZE_SEARCH_BAR_PAD,
	 * so changing one never changes the other.
	 */
	public static final int TEXT_SIZE_SEARCH_BAR = 12;
	public static final int TEXT_SIZE_SEARCH_BAR_PAD = 16;
	public static final int TEXT_SIZE_SETTING_PANE_BUTTON = 15;//参数面板跳转按钮文字大小
	public static final int VERSION_SIZE = 15;
	public static final int VALUE_SIZE = 11;
	public static final int TITLE_SIZE = 18;
	public static final int BUTTON_SIZE = 17;	
	
	// 选择区域高度
	public static final int PICKER_HEIGHT = 214;
	public static final int EDITOR_HEIGHT = 177;
	
	//工具栏控件间隔、背景
	public static final int LABEL_HEIGHT = 40;
	/**
	 * Same value as LABEL_HEIGHT but a separate constant; editing one leaves the other at 40.
	 */
	public static final int LABEL_HEIGHT_BUTTON = 40;
	public static final int PADDING_LABEL_TOP_BUTTON = 9;
	public static final int PADDING_LABEL_LEFT_RIGHT = 16;
	public static final int LABEL_WIDTH_BUTTON = 50;
	/**
	 * The phone and pad heights are both 50 yet stay independent, unlike TOOL_BAR_HEIGHT_PHONE and
	 * TOOLBAR_HEIGHT_PAD below, which differ.
	 */
	public static final int LABEL_HEIGHT_PHONE = 50;
	public static final int LABEL_HEIGHT_PAD = 50;
	
	//参数区域
	
	// 标签颜色尺寸宽
	public static final int BUBBLE_WIDTH = 25;
	public static final int BUBBLE_HEIGHT = 38;
	public static final int BUBBLE_TEXT_PADDING = 8;
	public static final int FORM_LABEL_WIDTH = 150;
	public static final int FORM_LABEL_HEIGHT = 43;
	
	// 按钮尺寸宽  
	public static final int BUTTON_HEIGHT = 28;
	
	public static final int PARA_LABEL_HEIGHT = 55;
	
	// 间隔
	public static final int PARA_TEXT_PADDING = 5;
	public static final int PARA_TEXT_PADDING_EXTRA = 15;
	public static final int PARA_ITEM_WIDTH = 53;
	public static final int PARA_ICON_WIDTH = 30;
	
	// 分割线
	public static final int LINE_HEIGHT = 1;// 1个像素
	public static final int LINE_SHADOW_HEIGHT = 4;
	
	// 间隔
	public static final int PADDING_HORIZONTAL = 15;
	public static final int PADDING_VERTICAL = 7;
	public static final int PADDING_REPORT_ICON = 12;
	public static final int PADDING_BACK_PAD = 19;
	
	/**
	 * Shares 120 with MAIN_PAGE_BUTTON_WIDTH, but the two are not linked.
	 */
	public static final int BUTTON_WIDTH = 120;
	public static final int ICON_AREA_WIDTH = 52;
	public static final int NEW_ICON_AREA_WIDTH = 70;
	
	public static final int MESSAGER_WIDTH = 290;
	public static final int MESSAGER_HEIGHT = 102;
	
	//弹出窗尺寸
	public static final int PAD_DIALOG_WIDTH = 540;
    public static final int PAD_PARA_WIDTH = 640;
    public static final int PAD_DIALOG_HEIGHT = 620;
	
    public static final int FORM_WIDGET_PADDING_HORIZONTAL = 8;
    public static final int FORM_WIDGET_PADDING_VERTICAL  =4;
    //树加载第三级后 最后一个title显示不全 ，需要在减去75的宽度（树集合上下左右控件加上 每级向右偏移的位移 和 展开折叠按钮的载入）
    public static final int TREE_LABEL_TEXT_PADDING = 75;
    public static final int FORM_RESERVED_HEIGHT = 80;	
    public static final int FORM_TOOLBAR_HEIGHT = 30;
    
	// 仅仅pad用到,定义pad的页面的间隔（通用白色间隔，标题距离两边）
	public static final int GLOBAL_PADDING_PAD = 50;
	public static final int BACK_BUTTON_PADDING = 9;	
	/**
	 * A float like REFRESH_AREA_HEIGHT, while nearly all other sizes here are int.
	 */
	public static final float MIN_SCROLL_LENGTH = 70f;
	public static final int TEXT_VERTICAL_PADDING = 10;
	//自适应屏幕默认的高度
	public static final int FIT_HEIGHT = 700;
	
	//工具栏详细中区域的最大高度
	public static final int AREA_MAX_HEIGHT = 300;
	
	// 其他相关
	// 标题栏返回文字长度：
	public static final int BACK_TEXT_WIDTH = 43;
	
	// 标题栏按钮相关
	public static final int WIDTH_TITLE_BUTTON = 60;

	// 刷新使用，如果超过此刷新距离就刷新
	public static final int REFRESH_HEIGHT = 75;
	public static final int PADDING_REPORT_ICON_TOOL_BAR = 12;
	public static final int PADDING_ADD_SERVER_ECIT_TEXT = 13;
	public static final int MAGIN_TOP_ADD_SERVER_ECIT_TEXT = 14;
	public static final int MAGIN_LEFT_4_PHONE = 15;
	//首次添加服务器，手机ui上文字右边距
	public static final int MAGIN_4_PHONE_RIGHT_BUTTON = 10;
	//添加第二个服务器，手机ui上首个文字高度
	public static final int MAGIN_TOP_SECOND_PAGE_4_PHONE = 20;
	
	public static final int MAGIN_LOGIN_PAGE_4_PAD = 30;
	
	public static final int MAGIN_TOP_SUBMIT_4_PHONE = 10;
	public static final int MAGIN_TOP_4_PHONE = 109;
	
	// 列表的行高
	public static final int LIST_ITEM_HEIGHT = 44;
	public static final int TEXT_SIZE_PAD = 18;
	public static final int PADICON_WIDTH = 50;
	//登录界面的间隔（Pad界面和手机界面）
	public static final int PAD_PADDING  = 10;
	
	//添加服务器界面，确定按钮到最右边的距离16
	public static final int PADDING_RIGHT_OPER_BUTTON = 16;
	
	//主界面参数
	
	public static final int MAIN_PAGE_TITLE_WIDTH = 150;
	public static final int MAIN_PAGE_BUTTON_WIDTH = 120;
	public static final int MAIN_PAGE_BUTTON_HEIGHT = 34;
	
	public static final int  MAGIN_MAIN_MENU_NORMAL = 14;
	public static final int  MAGIN_MAIN_MENU_CANCEL = 28;
	
	public static final int MAIN_PAGE_ITEM_IMAGE_WIDTH= 132;
	public static final int MAIN_PAGE_ITEM_IMAGE_HEIGHT = 100;
	public static final int MAIN_PAGE_ITEM_IMAGE_PADDING = 6;
	public static final int PADDING_MAIN_PAGE_TITLE_ITEM_PAD = 6;
	public static final int PADDING_MAIN_PAGE_TITLE_ITEM_MENU_PAD = 8;
	public static final int PADDING_MAIN_PAGE_TITLE_ITEM_PHONE = 3;
	
	
	public static final int MAIN_PAGE_ITEM_IMAGE_HEIGHT_PAD = 120;
	public static final int MAIN_PAGE_GRID_H_SPACING_PAD = 28;
	public static final int MAIN_PAGE_GRID_V_SPACING_PAD = 40;
	
	
	/*
	 * 设置了margin--left
	 * 
	 * = 298 + 30
	 */
	public static final int MAIN_PAGE_GRID_H_FILLING_PHONE = 328;
	/**
	 * The 480 variant is 32 below the regular phone filling of 328.
	 */
	public static final int MAIN_PAGE_GRID_H_FILLING_PHONE_480 = 296;
	public static final int MAIN_PAGE_GRID_V_SPACING_PHONE = 13;
	//垂直间隔 35
	public static final int MAIN_PAGE_GRID_MARGIN_TOP_PAD = 35;
	public static final int MAIN_PAGE_GRID_MARGIN_LEFT_PAD = 40;
	public static final int MAIN_PAGE_2_GRID_MARGIN_TOP_PAD = 6;
	public static final int MAIN_PAGE_2_GRID_MARGIN_TOP_PHONE = 6;
	//中间参数
	public static final int MAIN_PAGE_2_GRID_MARGIN_LEFT_PHONE = 15;
	public static final int MAIN_PAGE_2_GRID_V_SPACING_PAD = 5;
	
	public static final int MAIN_PAGE_2_TEXT_V_MAGIN_PAD = 16;
	public static final int MAIN_PAGE_2_TEXT_V_MAGIN_PHONE = 16;
	
	//主界面内表格标题文字高度 
	public static final int MAIN_PAGE_ITEM_TITLE_HEIGHT =  15;
	public static final int MAIN_PAGE_ITEM_TITLE_HEIGHT_PAD =  29;
	
	public static final int SERVER_ITEM_MARGIN_RIGHT_PAD =  13;
	
	public static final int PADDING_REPORT = 2;
	
	//添加服务器界面，按钮宽高(暂时用于手机ui)
	public static final int  ADD_SERVER_BUTTON_WIDTH_PHONE= 50;
	public static final int  ADD_SERVER_BUTTON_HEIGHT_PHONE= 30;
	public static final int  ADD_SERVER_EDIT_TEXT_WIDTH= 347;
	//新品标准title字体尺寸宽度500
	public static final int  TITLE_UI_TEXT_WIDTH  = 500;
	
	//新ui标准title分割线高度 (Paper用):
	public static final int DIVER_HEIGHT_MAIN_PAGE = 24;
	
	public static final int STROKE_WIDTH = 2;
	//主界面ListView和标题栏之间间距
	public static final int PADDING_TOP_LISTVIEW_IN_MAIN_PAGE = 16;
	
	public static final int MARGIN_POPWINDOW_PARENT = 27;
	
	// 不带搜索的情况下ToolBar的高度
	public static final int TOOL_BAR_HEIGHT_PHONE = 50;
	/**
	 * Spelled TOOLBAR rather than TOOL_BAR, so a search for the phone constant's spelling misses
	 * this pad value of 40.
	 */
	public static final int TOOLBAR_HEIGHT_PAD = 40;
	
	public static final int IMAGE_TILE_HEIGHT = 120;
	// 由于要加上默认图片的切边，所以间距要小一点才行，不然看着难受
	public static final int IMAGE_TILE_PADDING = 3;
	
	public static final int SELECTER_SIZE = 26;
	
	//ListView一屏可以显示的长度
	public static final int LIST_HEIGHT = 100;
	//ListView尾部多余的间距
	public static final int LIST_PADDING = 5;
	
	//扫描出的服务器搜索栏尺寸相关定义
	public static final int WIDTH_SEARCH_TOOL_BAR_BUTTON = 64;
	public static final int WIDTH_SEARCH_TOOL_BAR_TEXT_VIEW = 204;
	
	/**
	 * 参数面板尺寸相关定义
	 */
	public static final int WIDTH_DIMENSION_SETTING_PANE_HEADER = 301;
	public static final int HEIGHT_DIMENSION_SETTING_PANE_HEADER = 104;
	
	public static final int PADDING_LEFT_RIGHT_DIMENSION_SETTING_PANE_HEADER = 13;
	public static final int PADDING_TOP_BOTTOM_DIMENSION_SETTING_PANE_HEADER = 8;
	public static final int MARGIN_LEFT_LIST_VIEW_ITEM_TEXT = 20;
	public static final int MARGIN_LEFT_LIST_VIEW_CHECK_BUTTON = 14;
	
	public static final int MARGIN_RIGHT_LIST_VIEW_BUTTON_GROUP = 16;
	public static final int HEIGHT_LIST_VIEW_ITEM = 24;
	
	//流式标签相关
	public static final int HEIGHT_FLOW_INDICATOR = 15;
	public static final int WIDTH_FLOW_INDICATOR_SEPARATION = 14;
	public static final int RADIUS_FLOW_INDICATOR_INACTIVE = 3;
	public static final int RADIUS_FLOW_INDICATOR_ACTIVE = 4;
	
	//参数面板下拉树参数
	public static final int MARGIN_RIGHT_TREE_CHECK_BUTTON = 15;
	public static final int WIDTH_HEIGHT_CHECK_BUTTON = 20;
	
	public static final int MARGIN_RIGHT_MAP_LINK_BUTTON = 8;
	public static final int MARGIN_TOP_BUTTOM_MAP_LINK_BUTTON = 2;
	public static final int WIDTH_MAP_LINK_BUTTON = 60;
	public static final int HEIGHT_MAP_LINK_BUTTON = 16;
	public static final int HEIGHT_GAP_LINE = 2;
	
	public static final int MARGIN_RIGHT_FORM_TITLE_SETTING_BUTTON = 13;
	public static final int MARGIN_LEFT_RIGHT_BOTTOM_DIMENSION_SETTING_PANE = 10;
	public static final int MARGIN_TOP_DIMENSION_SETTING_PANE = 30;
	public static final int HEIGHT_SETTING_PANE_TITLE_BAR = 40;
	
	//参数面板日历组件中顶部跳转按钮左右边距
	public static final int MARGIN_LEFT_RIGHT_DIMENSION_SETTING_PANE_BUTTON = 15;
	public static final int HEIGHT_NUMBER_RANGE_EDITOR = 32;
	public static final int WIDTH_NUMBER_RANGE_SYMBOL_COLUMN = 100;
	public static final int WIDTH_NUMBER_RANGE_SYMBOL = 40;
	public static final int WIDTH_NUMBER_RANGE_SYMBOL_TEXT = 20;
	public static final int MARGIN_LEFT_RIGHT_NUMBER_RANGE_EDITOR = 10;
	public static final int MARGIN_TOP_NUMBER_RANGE_EDITOR = 20;
	public static final int PADDING_LEFT_NUMBER_RANGE_EDITOR = 6;
	public static final int TEXT_SIZE_NUMBER_RANGE = 18;
	
	public static final int HEIGHT_EDITOR_ERROR_HINT = 32;
	public static final int MARGIN_EDITOR_ERROR_HINT = 10;
	
	public static final int TEXT_SIZE_EDITOR_ERROR_HINT = 16;
	public static final int TEXT_SIZE_EDITOR_BUTTON = 16;
	public static final int PADDING_LEFT_RIGHT_EDITOR_BUTTON = 16;
	public static final int PADDING_LEFT_DATE_EDITOR_VALUE_LABEL = 20;
	public static final int PADDING_LEFT_DATE_EDITOR_NAME_LABEL = 16;
	public static final int TEXT_SIZE_DATE_EDITOR = 14;
	
	public static final int TOAST_TEXT_SIZE = 16;
	
	/**
	 * 文字、背景、分割线颜色  
	 */

	public static final int TEXT_COLOR_DARK = Color.parseColor("#3a454e");
	
	/**
	 * Color.parseColor runs during class initialization: six-digit strings get full alpha,
	 * eight-digit strings carry alpha in their first two hex digits, and a malformed string throws
	 * IllegalArgumentException, which fails initialization of the whole class with
	 * ExceptionInInitializerError.
	 */
	public static final int TEXT_COLOR_BLUE = Color.parseColor("#007aff");
	
	public static final int TEXT_COLOR_LIGHT = Color.parseColor("#6a7883");
	
	public static final int TEXT_COLOR_RED = Color.parseColor("#ff3b30");
	public static final int BUTTON_COLOR_LTBLUE = Color.parseColor("#c0dff1");
	
	
	/**
	 * Color.GRAY and Color.LTGRAY are themselves constants, so these two are inlined like the
	 * literal sizes above.
	 */
	public static final int BACKGROUND_COLOR_GREY = Color.GRAY;
	public static final int BACKGROUND_COLOR_LTGREY = Color.LTGRAY;
	public static final int BACKGROUND_COLOR_LTBLUE = Color.parseColor("#d9eef6");
	public static final int BACKGROUND_COLOR_LTBLUE_1 = Color.parseColor("#f0f3fb");
	/**
	 * Alpha 0x33 is 51 of 255, so this shadow is black at about 20% opacity; the selected color
	 * below uses 0x99, or 153, which is about 60%.
	 */
	public static final int MAIN_PAGE_SHADOW = Color.parseColor("#33000000");
	public static final int MAIN_PAGE_SELCTED = Color.parseColor("#99000000");
	/**
	 * The RGB part matches TEXT_COLOR_DARK, and alpha 0x24 is 36 of 255, about 14% opacity.
	 */
	public static final int CENTER_LINE_BACKGROUND = Color.parseColor("#243a454e");
	/**
	 * Every channel is zero, so this int is 0, the same value as Color.TRANSPARENT.
	 */
	public static final int  TRANSPARENT_COLOR =   Color.parseColor("#00000000");
	/**
	 * Full alpha plus the RGB of TEXT_COLOR_LIGHT yields exactly the int of TEXT_COLOR_LIGHT,
	 * since six-digit strings also get alpha 0xff.
	 */
	public static final int VERSION_COLOR = Color.parseColor("#ff6a7883");
	/**
	 * Opaque white, the same int as Color.WHITE and BORDER_COLOR.
	 */
	public static final int  TOAST_COLOR =   Color.parseColor("#ffffffff");
	
	/**
	 * Alpha 0xb3 is 179 of 255, so the bar is white at about 70% opacity.
	 */
	public static final int  TOOL_BAR_BACKGROUND =   Color.parseColor("#b3FFFFFF");
	
	/**
	 * Alpha 0x77 is 119, so the cover is black at about 47% opacity.
	 */
	public static final int  COVER_VIEW_COLOR =   Color.parseColor("#77000000");
	public static final int DIVIDING_LINE_GREY = Color.parseColor("#b2b2b2");
	
	public static final int  SEARCH_BAR_TEXT_COLOR =   Color.parseColor("#8E8E93");
	/**
	 * An alpha number, not a packed color; on the 0 to 255 scale of the alpha bytes above, 49 is
	 * about 19%.
	 */
	public static final int SEARCH_BAR_BACKGROUND_ALPHA = 49;
	
	public static final int   BORDER_COLOR =   Color.WHITE;
	
	/**参数面板尺寸相关定义*/
	public static final int BACKGROUND_COLOR_FIELD_DIMENSION = Color.parseColor("#d8f2fd");
	public static final int BACKGROUND_COLOR_FIELD_TARGET = Color.parseColor("#e1f4e7");
	/**
	 * Color.argb takes alpha first, so 160 of 255 makes this dark grey mask about 63% opaque.
	 */
	public static final int COLOR_MASK = Color.argb(160, 30, 30, 30);
	/**
	 * Alpha, red, green and blue are all 55, giving a dark grey at about 22% opacity.
	 */
	public static final int COLOR_DRAG_ITEM_BACKGROUND = Color.argb(55, 55, 55, 55);
	
	//流式标签相关
	public static final int COLOR_FLOW_INDICATOR_CIRCLE_INACTIVE = Color.argb(128,255,255,255);
	public static final int COLOR_FLOW_INDICATOR_CIRCLE_ACTIVE = Color.WHITE;
	/**
	 * Alpha 51 is about 20% opacity over a near-black grey of 25 per channel.
	 */
	public static final int COLOR_FLOW_INDICATOR_BACKGROUND = Color.argb(51,25,25,25);
	
	//参数面板下拉树参数
	public static final int COLOR_WIDGET_TITLE_TEXT = Color.parseColor("#333333");
	public static final int COLOR_GAP_LINE = Color.parseColor("#e7edf2");
	public static final int TEXT_COLOR_ERROR_HINT = Color.parseColor("#e85052");
	/**
	 * Same string, and so the same int, as COLOR_WIDGET_TITLE_TEXT, but the two stay separate
	 * constants.
	 */
	public static final int TEXT_COLOR_EDITOR = Color.parseColor("#333333");
	
	//参数面板日历组件中线条颜色
	public static final int GESTURE_POINT_LINE_LTGRAY = Color.parseColor("#dfdfdf");
	/**
	 * Alpha 0x1A is 26 of 255, about 10% black.
	 */
	public static final int COLOR_DIMENSIONS_SETTING_PANE_TITLEBAR_BORDER = Color.parseColor("#1A000000");
	public static final int COLOR_DIMENSIONS_SETTING_PANE_TITLE_TEXT = Color.WHITE;
	
	/**
	 * 请求码 
	 */
	public static final int RESERVED_REQUEST_CODE = 20;
	/**
	 * SHOW_PAGE_RESULT_CODE is a result code, not a request code; its value 1 equals
	 * Activity.RESULT_FIRST_USER and differs from RESULT_OK, -1, and RESULT_CANCELED, 0.
	 */
	public static final int SHOW_PAGE_REQUEST_CODE = 21;
	public static final int SHOW_PAGE_RESULT_CODE = 1;
	
	/*** 参数相关定义*/
	public static final int DATA_LIMIT = 500;
	//自助数据集树型控件中最大节点数：
	public static final int TREE_DATA_LIMIT = 100;
	
	//参数面板段落参数限制数量(整数) 
	public static final int PARA_ITEM_NUM = 16;
	
	/**
	 * 请求码 
	 */
	public static final int GLOBAL_RESERVED_RESERVED_REQ = 177;
	/**
	 * The six request codes in this class, 20, 21, 177, 9357, 106 and 999, all differ, so one
	 * onActivityResult can branch on them; a new code should not reuse any of them.
	 */
	public static final int GESTURE_LOCK_REQ_CODE = 9357;
	public static final int SHARE_REQUEST_CODE = 106;
	public static final int ADD_SERVER_REQ_CODE = 999;
	/**
	 * Result code 1 is also SHOW_PAGE_RESULT_CODE; the two are told apart only by the request code
	 * that comes back with them.
	 */
	public static final int ADD_SERVER_SUCCESS_RESULT_CODE = 1;
	
	/*** 分隔符方法 */
	public static final String COMMA = "、";
	public static final String DELIMITER = ",";
	public static final String TREE_DELIMITER = ";";
	/**
	 * String.split reads its argument as a regular expression in which "<|>" means "<" or ">", so
	 * "a<|>b".split("<|>") gives a, | and b; splitting on this delimiter needs Pattern.quote or an
	 * indexOf loop.
	 */
	public static final String CHART_PARA_DELIMITER = "<|>";
	
	/**
	 * Toast 提醒时间参数 
	 */
	//短提醒时间
	public static final int TOAST_LENGTH_SHORT = 300;
	//常规提醒时间
	public static final int TOAST_LENGTH_NORMAL = 1000;
	//长提醒时间
	public static final int TOAST_LENGTH_LONG = 2500;
	
	/**
	 * 组件使用常量
	 */
	public static final int  CONTENT_UI_ID = 999;
	/**
	 * CONTENT_UI_ID and FORM_UI_ID are both 999, so if both are set on views of one hierarchy, a
	 * lookup by 999 returns whichever view the traversal meets first.
	 */
	public static final int  FORM_UI_ID = 999;
	/**
	 * The three main-page ids, 800, 810 and 801, differ from each other and from 999.
	 */
	public static final int  MAIN_PAGE_CONTENT_ID = 800;
	public static final int  MAIN_PAGE_CONTENT_ID_PAD = 810;
	public static final int  MAIN_PAGE_BAR_ID = 801;
	public static final int NUMS_SERVER_PERPAGE = 4;
	public static final int DURATION_ANIMATION_MAIN = 250;
	
	public static final int OFFEST_DELETE_20 = 20;
	
	//扫描出来的服务器的间隔 
	public static final int MINSETL   = 6;
	public static final int MINSETT   = 6;
	public static final int MINSETR   = 109;
	public static final int MINSETB   = 70;
	public static final int MINSETL_PAD   = 8;
	public static final int MINSETT_PAD   = 8;
	public static final int MINSETR_PAD   = 162;
	public static final int MINSETB_PAD   = 100;
	
	/**
	 * Float constants written from int literals, so arithmetic with them is done in float, e.g.
	 * DEGREE_90 / 60 is 1.5.
	 */
	public static final float DEGREE_90 = 90;
	public static final float DEGREE_180 = 180;
	
	/**
	 * 状态定义
	 */
	// 标签状态
	public static final int SUPERSCRIPT = 1;
	public static final int SUBSCRIPT = 2;
	
	// 平面方向定义
	public static final int LEFT_TOP = 0;
	/**
	 * The corner values are 0, 1, 2 and 4, with 3 unused, so compare against the constants rather
	 * than treating them as a range or array index.
	 */
	public static final int RIGHT_TOP = 1;
	public static final int LEFT_BOTTOM = 2;
	public static final int RIGHT_BOTTOM = 4;
	
	// 图标、页码宽
	public static final int PAGE_ICON_WIDTH = 35;
	public static final int PAGE_ICON_HEIGHT = 30;
	public static final int PAGE_NUM_WIDTH = 20;
	public static final int PAGE_PADDING = 3;
	
	//  图标
	public static final int PAGE_LEFT_WIDTH = 50;
	public static final int PAGE_RIGHT_WIDTH = 50;
	
	// Time Picker
	public static final int TIME_PICKER_ELE_WIDTH = 60;
	public static final int TOTAL_HOURS = 12;
	
	// Numeric Picker
	public static final int MARGIN_WIDTH = 15;
	
	// 刷新区域
	public static final float REFRESH_AREA_HEIGHT = 25f;
	
	// 表格横向滚动条参数
	public static final int CHANGE_DEGREE = -45;
	public static final int CHANGE_PADDING = -212;
	
	//自助数据集相关标签
	public static final String WIDGET_TITLE = "widget_title";
	public static final String TITLE_NAME_INDEX = "TITLE_";
	public static final String SINGLE_LINE_WIDGET = "single_line";
	
	/*补丁相关处理*/
	public static final String COMP_STATE = "compState";
	public static final int STATE_FULL = 0;
	public static final int STATE_ORIGIN = 1;
}
