/*
 * Lays out a report sheet as an Android view: row heights, column widths and frozen counts come
 * from JSON page-layout data, the display size and fit settings give a starting zoom with a min
 * and max, and cell JSON becomes IFCell objects grouped into IFPageItemCaches for one
 * IFPageShowView. Constructors do the sizing; a subclass then calls createPageShowViewWithJSON,
 * which cuts the data into items, adds the view and hands reportUI to the cells. A single sheet is
 * paged by rows, while a block list becomes one item. Built cells stay in allCellsTmp, which the
 * lookups and setters scan.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.core.DynamicNumberList;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Subclasses supply saveRowColumnSizeInfo and isCellInGrid and may override the paging hooks
 * getStartRow, getEndRow, isFrozenRow, isCellNotInGrid and removeFrozenText. The grid is a
 * transparent LinearLayout with drawing enabled, and it holds the page view as its only child
 * added here.
 */
public abstract class IFAbstractGrid extends LinearLayout {
    public static final float Y_SHOW_RATIO                      = 0.3f;
    protected static final int DEFAULT_VALUE                    = 0;                           // 默认值
	protected static final int ZERO                             = 0;                           // 零
    /**
     * Upper zoom bound for the default fit, which never starts above it; the horizontal and
     * vertical fits can start higher and then use their own ratio as the maximum.
     */
    private static final float MAX_SCALE                        = 1.5f;
    /**
     * Rows per page in single-sheet paging: cutPageToItems tries to close a page at each row
     * number that is a multiple of this, and delays the cut while a merged cell runs past that
     * row.
     */
    private static final int ROW_IN_PAGE                        = 100;
    /**
     * Fit modes read from fitConfig's horFit (landscape) or verFit (portrait); initBestScale
     * treats any value other than 1, 2 or 3 like SCALE_DEFAULT.
     */
    public static final int SCALE_DEFAULT = 0;    // 不敏感
    public static final int SCALE_HORIZONTAL = 1; // 水平
    public static final int SCALE_VERTICAL = 2;   // 垂直
    public static final int SCALE_NO = 3;         // 不缩放
	
    protected IFReportUI                       reportUI;
	protected JSONObject						options;
	/**
	 * When true and options is set, scaleGrid widens the measured size to cover every entry of
	 * options' "floats" array before it chooses the scale.
	 */
	protected boolean									polyBlockShowInOne;

	
	// row,column size
	protected DynamicNumberList					columnWidthList					= new DynamicNumberList(70);
	/**
	 * Sizes handed to saveRowColumnSizeInfo have already been multiplied by initScale in
	 * scaleGrid; createPageItemCaches reads offsets from these two lists and applies no further
	 * scaling.
	 */
	protected DynamicNumberList					rowHeightList					= new DynamicNumberList(70);
    /**
     * Right and bottom extent of the table together with its floats. These are set only in the
     * float path of scaleGrid, then multiplied by initScale with int truncation.
     */
    protected double                            sumFloatWidth                   = 0;
    protected double                            sumFloatHeight                  = 0;


	// frozen info
	protected int										frozenRow;
	/**
	 * Frozen row and column counts taken from options; initFrozenRowCol fills them only when opt
	 * is not null.
	 */
	protected int										frozenCol;
	protected int										frozenWidth;
	protected int										frozenHeight;

	
	// data
	protected List<IFCell>							allCellsTmp						= new ArrayList<IFCell>();
	protected List<IFPageItemCaches>					pageItemLists					= new ArrayList<IFPageItemCaches>();
	// inner scale (notice: scaled size is the real size)
	protected float									initScale						= 1;
	/**
	 * initScale is the starting zoom, and minScale and maxScale bound it. All three start at 1,
	 * are set together by initBestScale, and are copied into each IFPageItemCaches through its
	 * initScale call.
	 */
	protected float									minScale						= 1;
    protected float                                 maxScale                        = 1;
    protected IFPageShowView                        pageView;
	protected int gridHeight = 0;
    protected int gridWidth = 0;
    /**
     * Largest half-border width, in px, among cells on the last row or last column;
     * dealWithBorderOffset only ever raises these values.
     */
    protected int                                   bottomBorderOffset              = 0;
    protected int                                   rightBorderOffset               = 0;
    protected IFDoubleTapListener pageViewDoubleTapListener;

    /**
     * Frozen info is read first, and options and polyBlockShowInOne are assigned before sizing
     * because scaleGrid reads both to choose between float-aware and plain scaling. For any show
     * type other than WRITE, opt must not be null, since initRowColListSize reads pageLayoutInfo
     * from it directly.
     */
    public IFAbstractGrid(Context context, IFReportShowType showType, JSONObject opt, IFReportUI reportUI,
			int showWidth, int showHeight, float currentScale, boolean polyBlockShowInOne) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setWillNotDraw(false);
		
		this.reportUI = reportUI;
		this.polyBlockShowInOne = polyBlockShowInOne;
		options = opt;
        initFrozenRowCol(showType, opt);
        initRowColListSize(showType, opt, showWidth, showHeight, currentScale);
	}

    /**
     * Block-list form: the sheet's size is the furthest right and bottom corner over all blocks.
     * From that size, initSizeAndScale sets the zoom range and a scaled gridWidth and gridHeight
     * for the single page item built later.
     */
    public IFAbstractGrid(Context context, JSONArray blockDetails, IFReportUI reportUI, int showWidth, int showHeight, float currentScale) {
        super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setWillNotDraw(false);

        this.reportUI = reportUI;
        initSizeAndScale(blockDetails, showWidth, showHeight, currentScale);
    }

    /**
     * Sizes the grid from cellData's pageLayoutInfo without scaling. gridWidth and gridHeight are
     * the plain sums of the converted column widths and row heights, while initScale, minScale and
     * maxScale keep their default of 1. Without pageLayoutInfo, the size stays 0 by 0.
     */
    public IFAbstractGrid(Context context, JSONObject cellData) {
        super(context);
        if (cellData != null && cellData.optJSONObject("pageLayoutInfo") != null) {
            JSONObject pageLayoutInfo = cellData.optJSONObject("pageLayoutInfo");

            List<Integer> colWidthList = new ArrayList<Integer>();
            List<Integer> rHeightList = new ArrayList<Integer>();
            initRowColSizeWithPageInfo(getContext(), pageLayoutInfo, rHeightList, colWidthList);
            int sumWidth = getSumValue(colWidthList);
            int sumHeight = getSumValue(rHeightList);
            this.gridWidth = sumWidth;
            this.gridHeight = sumHeight;

            int scaleDirection = SCALE_DEFAULT;
            JSONObject fitConfig = cellData.optJSONObject("fitConfig");
            if (IFDeviceUtils.isLandScape(getContext())) {
                scaleDirection = fitConfig == null ? SCALE_HORIZONTAL : fitConfig.optInt("horFit", SCALE_DEFAULT);
            } else {
                scaleDirection = fitConfig == null ? SCALE_DEFAULT : fitConfig.optInt("verFit", SCALE_DEFAULT);
            }
        }
    }

    /**
     * In WRITE mode the frozen counts sit at the top level of opt under frozenRow and
     * frozenColumn. Otherwise they come from its nested pageLayoutInfo, and a missing object
     * leaves both at 0.
     */
    private void initFrozenRowCol(IFReportShowType showType, JSONObject opt) {
        if(opt == null) return;
        if (showType == IFReportShowType.WRITE) {
            frozenRow = opt.optInt("frozenRow", ZERO);
            frozenCol = opt.optInt("frozenColumn", ZERO);
        } else {
            JSONObject pageLayoutInfo = opt.optJSONObject("pageLayoutInfo");
            if(pageLayoutInfo != null){
                frozenRow = pageLayoutInfo.optInt("frozenRow", ZERO);
                frozenCol = pageLayoutInfo.optInt("frozenColumn", ZERO);
            }
        }
    }

    /**
     * WRITE mode treats opt itself as the page layout, and other modes use its pageLayoutInfo.
     * When that object is absent nothing is measured, and the scale fields keep their defaults.
     */
    private void initRowColListSize(IFReportShowType showType, JSONObject opt, int showWidth,
                                    int showHeight, float currentScale) {
        if (showType == IFReportShowType.WRITE) {
			initEveryRowColWithHeight(opt, showWidth, showHeight, currentScale);
		} else {
            JSONObject pageLayoutInfo = opt.optJSONObject("pageLayoutInfo");
			if(pageLayoutInfo != null){
				initEveryRowColWithHeight(pageLayoutInfo, showWidth, showHeight, currentScale);
			}
		}
	}

    // 求整张表的宽高(所有block的最大右下角), 再求缩放比
    private void initSizeAndScale(JSONArray blockDetails, int showWidth, int showHeight, float currentScale) {
        // Each block's edge is its offset plus its size, converted once. Example: blocks at x 0
        // with width 400 and at x 300 with width 500 give a right edge of max(400, 800) = 800
        // before pixel conversion.
        int sumWidth = 0;
        int sumHeight = 0;
        int blockLength = blockDetails == null ? 0 : blockDetails.length();
        for (int i = 0; i < blockLength; i++) {
            JSONObject oneBlock = blockDetails.optJSONObject(i);
            int x = oneBlock.optInt("x");
            int y = oneBlock.optInt("y");
            int width = oneBlock.optInt("width");
            int height = oneBlock.optInt("height");
            sumWidth = Math.max(sumWidth, IFHelper.pcPix2MobilePix(getContext(), x + width));
            sumHeight = Math.max(sumHeight, IFHelper.pcPix2MobilePix(getContext(), y + height));
        }

        initBestScale(showWidth, showHeight, sumWidth, sumHeight, currentScale);

        // Both sizes are truncated to int after scaling; a non-zero currentScale passed to
        // initBestScale has already replaced initScale at this point.
        this.gridWidth = (int) (sumWidth * initScale);
        this.gridHeight = (int) (sumHeight * initScale);
    }

    /**
     * Builds the converted size lists, scales them in place, and only then passes them on, so
     * saveRowColumnSizeInfo receives sizes already multiplied by initScale.
     */
    private void initEveryRowColWithHeight(JSONObject pageLayoutInfo, final int showWidth, final int showHeight, final float currentScale) {
        List<Integer> colWidthList = new ArrayList<Integer>();
        List<Integer> rHeightList = new ArrayList<Integer>();
        initRowColSizeWithPageInfo(getContext(), pageLayoutInfo, rHeightList, colWidthList);
        scaleGrid(colWidthList, rHeightList, showWidth, showHeight, currentScale);
        saveRowColumnSizeInfo(colWidthList, rHeightList);
    }

    protected abstract void saveRowColumnSizeInfo(List<Integer> colWidthList, List<Integer> rHeightList);

    /**
     * Picks the scale from the total size, then multiplies every list entry by initScale and
     * truncates it. For example, a 75 px column at 0.9 becomes 67. When initScale is exactly 1,
     * the lists are left untouched.
     */
    private void scaleGrid(List<Integer> colWidthList, List<Integer> rHeightList,
                           int showWidth, int showHeight, float currentScale) {
        if (colWidthList == null || rHeightList == null) {
            return;
        }
        int sumWidth = getSumValue(colWidthList);
        int sumHeight = getSumValue(rHeightList);

        // The float path first widens the totals to enclose all floats; both paths end in
        // initBestScale.
        if (polyBlockShowInOne && options != null) {
            dealSumWidthHeightWithFloats(showWidth, showHeight, sumWidth, sumHeight, currentScale);
        } else {
            initBestScale(showWidth, showHeight, sumWidth, sumHeight, currentScale);
        }

		// 缩放大小
        if(initScale != 1) {
            int size = colWidthList.size();
            for (int i = 0; i < size; i++) {
                colWidthList.set(i, (int) (colWidthList.get(i) * initScale));
            }

            int rowSize = rHeightList.size();
            for (int i = 0; i < rowSize; i++) {
                rHeightList.set(i, (int) (rHeightList.get(i) * initScale));
            }

            sumFloatHeight = (int) (sumFloatHeight * initScale);
            sumFloatWidth = (int) (sumFloatWidth * initScale);
        }
    }

    /**
     * Returns 0 for a null or empty list; otherwise returns the int sum of all entries.
     */
    private int getSumValue(List<Integer> values) {
        int sumWidth = 0;
        if (values == null || values.isEmpty()) {
            return sumWidth;
        }
        int hSize = values.size();
        for (int i = 0; i < hSize; i++) {
            sumWidth += values.get(i);
        }
        return sumWidth;
    }

    /**
     * 处理floats
     */
    private void dealSumWidthHeightWithFloats(int showWidth, int showHeight, int sumWidth, int sumHeight, float currentScale) {
        if (polyBlockShowInOne && options != null) {
            // 表格宽高与所有float的右下角取最大值
            JSONArray floats = options.optJSONArray("floats");
            // A float's right edge is left + width and its bottom is top + height, converted with
            // pcPix2MobilePix. The totals grow only when a float reaches further: a table 600 wide
            // with a float whose converted right edge is 650 gives 650.
            int size = floats == null ? 0 : floats.length();
            for (int i = 0; i < size; i++) {
                JSONObject oneFloat = floats.optJSONObject(i);
                if (oneFloat != null) {
                    int startX = oneFloat.optInt("left");
                    int startY = oneFloat.optInt("top");
                    int width = oneFloat.optInt("width");
                    int height = oneFloat.optInt("height");
                    sumWidth = Math.max(IFHelper.pcPix2MobilePix(getContext(), startX + width), sumWidth);
                    sumHeight = Math.max(IFHelper.pcPix2MobilePix(getContext(), startY + height), sumHeight);
                }
            }
            // Stored before scaling; scaleGrid multiplies them by initScale afterwards.
            this.sumFloatWidth = sumWidth;
            this.sumFloatHeight = sumHeight;
            // 获得sumWidth sumHeight 后 求缩放比
            initBestScale(showWidth, showHeight, sumWidth, sumHeight, currentScale);
        }
    }

    /**
     * Chooses the fit mode. In landscape with no fitConfig it uses the horizontal fit, and in
     * portrait with no fitConfig the default fit; otherwise horFit or verFit decides. A non-zero
     * currentScale then replaces initScale, while the min and max from the chosen mode stay as
     * computed.
     */
    private void initBestScale(int showWidth, int showHeight, int sumWidth, int sumHeight,
                               float currentScale) {
        JSONObject fitConfig = reportUI == null ? null : reportUI.getFitConfig();
        int scaleDirection = SCALE_DEFAULT;
        if (IFDeviceUtils.isLandScape(getContext())) {
            scaleDirection = fitConfig == null ? SCALE_HORIZONTAL : fitConfig.optInt("horFit", SCALE_DEFAULT);
        } else {
            scaleDirection = fitConfig == null ? SCALE_DEFAULT : fitConfig.optInt("verFit", SCALE_DEFAULT);
        }

        if (scaleDirection == SCALE_HORIZONTAL) {
            initScalesHorizontal(showWidth, showHeight, sumWidth, sumHeight);
        } else if (scaleDirection == SCALE_VERTICAL) {
            initScalesVertical(showWidth, showHeight, sumWidth, sumHeight);
        } else if (scaleDirection == SCALE_NO) {
            initScalesNoChange(showWidth, showHeight, sumWidth, sumHeight);
        } else {
            initScalesDefault(showWidth, showHeight, sumWidth, sumHeight);
        }

        if (currentScale != DEFAULT_VALUE) {
            initScale = currentScale;
        }
        setInitScale(initScale);
    }

    /**
     * Fits the height: initScale = dh / rh. Example: dh 1800 and rh 1200 give 1.5. With rw 800 the
     * scaled width is 1200, which exceeds dw 1080, so maxScale becomes 1.5 and minScale becomes dw
     * / rw = 1.35.
     */
    private void initScalesVertical(float dw, float dh, float rw, float rh) {
        initScale = dh / rh;
        if (initScale * rw > dw) {
            if (initScale < 1) {
                minScale = initScale;
                maxScale = MAX_SCALE;
            } else if (initScale >= 1) {
                maxScale = initScale;
                minScale = dw / rw;
            }
        } else if (initScale * rw <= dw) {
            if (initScale <= 1) {
                minScale = initScale;
                maxScale = MAX_SCALE;
            } else {
                minScale = 1;
                maxScale = initScale;
            }
        }
    }

    /**
     * Fits the width: initScale = dw / rw. Example: dw 1080 and rw 720 give 1.5; with rh 1000 and
     * dh 1800 the scaled height of 1500 fits, and since 1.5 > 1 the range becomes 1 to 1.5. A
     * fitted scale below 1 yields a range from itself up to MAX_SCALE on both paths.
     */
    private void initScalesHorizontal(float dw, float dh, float rw, float rh) {
        initScale = dw / rw;
        if (initScale * rh > dh) {
            if (initScale < 1) {
                minScale = initScale;
                maxScale = MAX_SCALE;
            } else {
                maxScale = initScale;
                minScale = dh / rh;
            }
        } else if (initScale <= 1) {
            minScale = initScale;
            maxScale = MAX_SCALE;
        } else {
            maxScale = initScale;
            minScale = 1;
        }
    }

    /**
     * Keeps the report at its natural size. The default range is computed first, then initScale is
     * forced to 1 and the range is widened to include 1. For example, a default start of 0.9 with
     * range 0.9 to 1.5 keeps that range while initScale moves to 1.
     */
    private void initScalesNoChange(float dw, float dh, float rw, float rh) {
        initScalesDefault(dw, dh, rw, rh);
        initScale = 1;
        maxScale = Math.max(maxScale, 1);
        minScale = Math.min(minScale, 1);
    }

    /**
     * Compares the width-fit ratio dw / rw with the height-fit ratio dh / rh. Example: a 1080 x
     * 1920 display and a 1200 x 800 report give 0.9 against 2.4, so initScalesDefaultTooWidth is
     * used.
     */
    private void initScalesDefault(float dw, float dh, float rw, float rh) {
        if (dw / rw > dh / rh) {
            // too tall
            initScalesDefaultTooHeight(dw, dh, rw, rh);
        } else {
            // will make width fill in the screen
            initScalesDefaultTooWidth(dw, dh, rw, rh);
        }
    }

    /**
     * When a width fit would enlarge past 1.5, the start is the height-fit ratio capped at 1.5.
     * Example: dw 1080 and rw 600 give 1.8; with dh 1920 and rh 1600 the start is min(1.5, 1.2) =
     * 1.2, so the range becomes 1 to 1.2. Otherwise the width-fit ratio is the start.
     */
    private void initScalesDefaultTooHeight(float dw, float dh, float rw, float rh) {
        if (dw / rw > MAX_SCALE) {
            initScale = Math.min(MAX_SCALE, dh / rh);
            if (initScale > 1) {
                maxScale = initScale;
                minScale = 1;
            } else {
                minScale = initScale;
                maxScale = MAX_SCALE;
            }
        } else {
            initScale = dw / rw;
            if (initScale >= 1) {
                maxScale = initScale;
                // The height-fit ratio is the smaller of the two here, because this method runs
                // only when dw / rw exceeds dh / rh.
                minScale = dh / rh;
            } else {
                minScale = initScale;
                maxScale = MAX_SCALE;
            }
        }
    }

    /**
     * (dw / rw) * rh / dh is the share of display height the report would cover when fitted to
     * width. From 0.3 upward the width fit is used, capped at 1.5; below 0.3 the height fit is
     * used instead. Continuing the 1080 x 1920 example: 0.9 * 800 / 1920 = 0.375, so initScale =
     * 0.9, minScale = 0.9 and maxScale = min(2.4, 1.5) = 1.5.
     */
    private void initScalesDefaultTooWidth(float dw, float dh, float rw, float rh) {
        if ((dw / rw) * rh / dh >= 0.3f) {
            // 充满屏幕 too wide or just fit screen
            if ((dw / rw) > MAX_SCALE) {
                // too wide
                initScale = MAX_SCALE;
                maxScale = MAX_SCALE;
                minScale = 1;
            } else {
                initScale = dw / rw;

                if (initScale > 1) {
                    maxScale = initScale;
                    minScale = 1;
                } else {
                    minScale = initScale;
                    maxScale = Math.min(dh / rh, MAX_SCALE);
                }
            }
        } else {
            // Here a width fit would leave the report under 30% of the display height, so the
            // height-fit ratio sets the start instead.
            if ((dh / rh) > MAX_SCALE) {
                initScale = MAX_SCALE;
                maxScale = MAX_SCALE;
                minScale = 1;
                // This leaves initScale at MAX_SCALE, with the range 1 to 1.5.
            } else {
                initScale = dh / rh;
                if (initScale > 1) {
                    maxScale = initScale;
                    minScale = 1;
                } else {
                    minScale = initScale;
                    maxScale = MAX_SCALE;
                }
            }
        }
    }
	
	// create the pages' adapter by layout info
    protected void createPageShowViewWithJSON(Context context, org.mozilla.javascript.Context cx,
                                              Scriptable scope, JSONArray blockDetails, String sessionID, IFHyperLinkDynamicHandler dynamicHandler) {
        // Forwards double taps and pinch gestures from the page view to reportUI. With no
        // reportUI, a tap is ignored and scale returns false.
        pageViewDoubleTapListener = new IFDoubleTapListener() {

            @Override
		    public void doDoubleTap(MotionEvent e) {
                if (reportUI != null) {
                    reportUI.doubleTap(e);
                }
			}

            @Override
			public boolean scale(MotionEvent ev) {
                if (reportUI != null) {
                    return reportUI.scaleAction(ev);
                } else {
                    return false;
                }
			}
        };

		// cutPageToItems must run before initCellsReportUI, because it rebuilds allCellsTmp, which
		// initCellsReportUI then walks.
		List<IFPageItemCaches> items = cutPageToItems(context, cx, scope, blockDetails, sessionID, dynamicHandler);
        pageView = new IFPageShowView(context, cx, scope, items, pageViewDoubleTapListener);
        addView(pageView);
		initCellsReportUI();
	}

    /**
     * Same sequence as the block-list variant, but the items come from paging a single sheet's
     * rows.
     */
    protected void createPageShowViewWithJSON(Context context, org.mozilla.javascript.Context cx,
                                              Scriptable scope, JSONObject cellData, String sessionID, IFHyperLinkDynamicHandler dynamicHandler) {
        pageViewDoubleTapListener = new IFDoubleTapListener() {

            @Override
            public void doDoubleTap(MotionEvent e) {
                if (reportUI != null) {
                    reportUI.doubleTap(e);
                }
            }

            @Override
            public boolean scale(MotionEvent ev) {
                if (reportUI != null) {
                    return reportUI.scaleAction(ev);
                } else {
                    return false;
                }
            }
        };
        List<IFPageItemCaches> items = cutPageToItems(context, cx, scope, cellData, sessionID, dynamicHandler);
        pageView = new IFPageShowView(context, cx, scope, items, pageViewDoubleTapListener);
        addView(pageView);
        initCellsReportUI();
    }

	private void initCellsReportUI() {
		// 在adapter设置之后要调一次设置reportUI
		for (IFCell cell : allCellsTmp) {
			cell.setReportUI(reportUI);
		}
	}

	/**
	 * Default paging range covers every entry of rows, from index 0 to rows.length(); rows must be
	 * non-null for getEndRow.
	 */
	protected int getStartRow() {
		return 0;
	}

	protected int getEndRow(JSONArray rows) {
		return rows.length();
	}

    /**
     * Appends colCount widths and rowCount heights, each converted with pcPix2MobilePix, to the
     * caller's lists. pageLayoutInfo must hold both colWidth and rowHeight arrays, because their
     * lengths are read without a check. Example: colWidth [80, 100] with colCount 4 gives 80, 100,
     * 100, 100 before conversion. With an empty array, optInt(-1) falls back to 0 for every entry.
     */
    public void initRowColSizeWithPageInfo(Context context, JSONObject pageLayoutInfo, List<Integer> rHeightList, List<Integer> colWidthList){
        JSONArray colWidthArr = pageLayoutInfo.optJSONArray("colWidth");
        JSONArray rowHeightArr = pageLayoutInfo.optJSONArray("rowHeight");
        int colCount = pageLayoutInfo.optInt("colCount");
        int rowCount = pageLayoutInfo.optInt("rowCount");
        // 超出数组长度的行列沿用最后一个值
        int colLen = colWidthArr.length();
        int rowLen = rowHeightArr.length();
        for(int i = 0; i < colCount; i++){
            if(i < colLen) {
                colWidthList.add(IFHelper.pcPix2MobilePix(context, colWidthArr.optInt(i)));
            } else{
                colWidthList.add(IFHelper.pcPix2MobilePix(context, colWidthArr.optInt(colLen - 1)));
            }
        }
        for(int i = 0; i < rowCount; i++) {
            if(i < rowLen) {
                rHeightList.add(IFHelper.pcPix2MobilePix(context, rowHeightArr.optInt(i)));
            } else{
                rHeightList.add(IFHelper.pcPix2MobilePix(context, rowHeightArr.optInt(rowLen - 1)));
            }
        }
    }
    
    /**
     * Builds exactly one page item for all blocks. Its scale range is fixed before any cell is
     * added, and its size is gridWidth and gridHeight as scaled in initSizeAndScale. Blocks of
     * type simplechart become chart options, and any other type is read as a report block.
     */
    protected List<IFPageItemCaches> cutPageToItems(Context context, org.mozilla.javascript.Context cx,
                                                    Scriptable scope, JSONArray blockDetails, String sessionID, IFHyperLinkDynamicHandler dynamicHandler) {
        List<IFPageItemCaches> itemCachesList = new ArrayList<IFPageItemCaches>();
		IFPageItemCaches itemCaches = new IFPageItemCaches(isFrozenRow());
        itemCachesList.add(itemCaches);
        if (reportUI != null) {
            itemCaches.setEntryinfoid(reportUI.getEntryinfoid());
        }
        itemCaches.initScale(initScale, minScale, maxScale);

		// Cells from an earlier build are dropped here, so the lookups only see cells from this
		// build.
		allCellsTmp.clear();

        int blockLength = blockDetails == null ? 0 : blockDetails.length();
        for (int blockIndex = 0; blockIndex < blockLength; blockIndex++) {
            JSONObject oneBlock = blockDetails.optJSONObject(blockIndex);
            // Block offsets are converted to device pixels here but not scaled; scaling happens
            // when each rect is built.
            int x = IFHelper.pcPix2MobilePix(getContext(), oneBlock.optInt("x"));
            int y = IFHelper.pcPix2MobilePix(getContext(), oneBlock.optInt("y"));
            String type = oneBlock.optString("type");

            // 循环加chart 和 表格
            if (IFComparatorUtils.equals(type, "simplechart")) {
                addChartBlock(oneBlock, x, y, sessionID, itemCaches);
            } else {
                addReportBlock(oneBlock, x, y, sessionID, context, cx, scope, itemCaches, dynamicHandler);
			}
		}

        itemCaches.setItemHeight(gridHeight);
        itemCaches.setItemWidth(gridWidth);

        return itemCachesList;
    }

    /**
     * A block without pageLayoutInfo contributes nothing. Its row and column sizes are unscaled
     * and local to the block, and they are copied index by index into DynamicNumberList so that
     * addBlockCells can turn row and column indexes into offsets.
     */
    private void addReportBlock(JSONObject oneBlock, int x, int y, String sessionID, Context context, org.mozilla.javascript.Context cx, Scriptable scope, IFPageItemCaches itemCaches, IFHyperLinkDynamicHandler dynamicHandler) {
        JSONObject pageLayoutInfo = oneBlock.optJSONObject("pageLayoutInfo");
        if(pageLayoutInfo == null) {
            return;
        }
        List<Integer> colWidthList = new ArrayList<Integer>();
        List<Integer> rHeightList = new ArrayList<Integer>();
        initRowColSizeWithPageInfo(getContext(), pageLayoutInfo, rHeightList, colWidthList);
        DynamicNumberList blockRowList = new DynamicNumberList(70);
        for(int i = 0; i < rHeightList.size(); i++){
            blockRowList.set(i, rHeightList.get(i));
        }
        DynamicNumberList blockColList = new DynamicNumberList(70);
        for(int i = 0; i < colWidthList.size(); i++) {
            blockColList.set(i, colWidthList.get(i));
        }
        // 左上角的坐标在blockDetails的json里面而不在cellData里面
        addBlockCells(oneBlock, blockRowList, blockColList, x, y, sessionID, context, cx, scope, itemCaches, dynamicHandler);
    }

    /**
     * Chart geometry is written back into the block JSON itself: the scaled start point, the size
     * and the session id are stored, and the width and height keys are removed. The item receives
     * this modified object. Example: x 100 and chart width 200 at scale 1.5 give left 150, right
     * 450 and width 300.
     */
    private void addChartBlock(JSONObject oneBlock, int x, int y, String sessionID, IFPageItemCaches itemCaches) {
        // 宽高转成mpix后再乘scale
        int width = IFHelper.pcPix2MobilePix(getContext(), oneBlock.optInt("chartWidth"));
        int height = IFHelper.pcPix2MobilePix(getContext(), oneBlock.optInt("chartHeight"));
        Rect rect = new Rect((int) (x * initScale),
                (int) (y * initScale),
                (int) ((x + width) * initScale),
                (int) ((y + height) * initScale));
        try {
                    oneBlock.put("startX",rect.left);
                    oneBlock.put("startY",rect.top);
                    oneBlock.put("chartWidth",rect.width());
                    oneBlock.put("chartHeight",rect.height());
                    oneBlock.put("sessionid",sessionID);
                    oneBlock.remove("width");
                    oneBlock.remove("height");
                } catch (JSONException e) {}
        itemCaches.addChartOption(oneBlock);
    }

    /**
     * The block must have cellData with a rows array, and each row must hold a cells array; null
     * cell entries are skipped. Each rect adds the block offset to the cell's offset inside the
     * block, then multiplies the sum by initScale and truncates each edge. Chart and HTML cells
     * are also registered as chart options or web-view caches, but every cell still becomes an
     * IFCell.
     */
    private void addBlockCells(JSONObject oneBlock, DynamicNumberList blockRowList, DynamicNumberList blockColList, int x, int y, String sessionID, Context context, org.mozilla.javascript.Context cx, Scriptable scope, IFPageItemCaches itemCaches, IFHyperLinkDynamicHandler dynamicHandler) {
        // 缓存block的单元格为IFCell的List
        JSONObject cellData = oneBlock.optJSONObject("cellData");
        JSONArray rows = cellData.optJSONArray("rows");
        int len = rows.length();
        for (int i = 0; i < len; i++) {
            JSONArray columns = rows.optJSONObject(i).optJSONArray("cells");
            int count = columns.length();
            for (int k = 0; k < count; k++) {
                JSONObject singleCellData = columns.optJSONObject(k);
                if (singleCellData == null) continue;
                int col = singleCellData.optInt("col");
                int row = singleCellData.optInt("row");
                int top = blockRowList.getRangeValueFromZero(row);
                int bottom = blockRowList.getRangeValueFromZero(row + singleCellData.optInt("rowSpan"));
                // 加上block左上角的偏移后缩放
                Rect rect = new Rect((int) ((blockColList.getRangeValueFromZero(col) + x) * initScale),
                        (int) ((top + y) * initScale),
                        (int) ((blockColList.getRangeValueFromZero(col + singleCellData.optInt("colSpan")) + x) * initScale),
                        (int) ((bottom + y) * initScale));
                if(IFCellContentFactory.isChartCell(singleCellData)) {
                    itemCaches.addChartOption(createIFChart(singleCellData, sessionID, rect));
                }
                else if(IFCellContentFactory.isShowAsHTML(singleCellData)){
                    itemCaches.addCellWebView4Html(new IFCell4WebViewCache(rect, singleCellData));
                }
                IFCell cell = new IFCell(context, cx, scope, singleCellData, rect, sessionID, initScale, dynamicHandler);
                itemCaches.addCell(cell);
                allCellsTmp.add(cell);
                // Border offsets accumulate across all blocks, and each keeps the largest value
                // found.
                dealWithBorderOffset(cell, row == len - 1, col == blockColList.size() - 1);
            }
        }
    }

	/**
	 * Groups row entries into pages. currentRowToExpand holds the largest row + rowSpan seen so
	 * far, so a page can only close at a row that no earlier merged cell extends past. A cut is
	 * tried at each row number that is a multiple of ROW_IN_PAGE and at the last index. If a merge
	 * blocks the cut, shouldBreak keeps it pending for the following rows. A row is appended
	 * before any cut, so every page holds at least one row.
	 */
	protected List<IFPageItemCaches> cutPageToItems(Context context, org.mozilla.javascript.Context cx,
			Scriptable scope, JSONObject cellData, String sessionID, IFHyperLinkDynamicHandler dynamicHandler) {
		List<List<JSONObject>> everyPages = new ArrayList<List<JSONObject>>();
		// The cells of every page are collected, so getCell and the setters reach all of them.
		allCellsTmp.clear();
		if (cellData != null) {
			JSONArray rows = cellData.optJSONArray("rows");
			int currentRowToExpand = 0;
            boolean shouldBreak = false;
			List<JSONObject> tmpList = new ArrayList<JSONObject>();
			for (int i = getStartRow(), len = getEndRow(rows); i < len; i++) {

				JSONObject rowJSON = rows.optJSONObject(i);
				if (rowJSON == null) {
					continue;
				}

				// 行不能分页, 以行为单位加入某一行的所有单元格
				tmpList.add(rowJSON);

				JSONArray columns = rowJSON.optJSONArray("cells");
				int currentRow = rowJSON.optInt("row");
				// 获取本行单元格中最大的 row + rowSpan值
				for (int k = 0, count = columns.length(); k < count; k++) {
					JSONObject singleCellData = columns.optJSONObject(k);
					if (singleCellData == null || isCellNotInGrid(singleCellData)) {
						continue;
					}
					int row = singleCellData.optInt("row");
					int rowSpan = singleCellData.optInt("rowSpan");
                    currentRowToExpand = Math.max(currentRowToExpand, row + rowSpan);
				}

                // 每ROW_IN_PAGE行(或到末行)尝试切分一页, 有合并单元格跨过时推迟到其结束的那一行
                if (currentRow != 0 || i == len - 1) {
                    if (currentRow % ROW_IN_PAGE != 0 && i != len - 1) {
                        if (shouldBreak && currentRowToExpand <= currentRow + 1) {
                            everyPages.add(tmpList);
                            tmpList = new ArrayList<JSONObject>();
                            shouldBreak = false;
                        }
                    } else if (currentRowToExpand <= currentRow + 1) {
						// 如果本行及以前的cell的rowSpan最大没有超过这行，不需要合并在下一页了
						everyPages.add(tmpList);
						tmpList = new ArrayList<JSONObject>();
                        shouldBreak = false;
					} else {
						shouldBreak = true;
					}
				}
            }
            // Rows after the last cut are flushed here, including a final page whose merge was
            // still pending at the last index.
            if (!tmpList.isEmpty()) {
                everyPages.add(tmpList);
            }
        }
        List<IFPageItemCaches> itemCaches = new ArrayList<IFPageItemCaches>();
		int size = everyPages.size();
		for (int i = 0; i < size; i++) {
			List<JSONObject> oneItem = everyPages.get(i);
			itemCaches.add(createPageItemCaches(context, cx, scope, oneItem, sessionID, dynamicHandler, i == size - 1));
        }
        return itemCaches;
    }

	/**
	 * 每页第一个单元格的冻结文本处理<子类处理>
	 */
	protected JSONObject removeFrozenText(JSONObject cellJSON) {
		return cellJSON;
	}

    /**
     * fromHeight is the vertical offset of the page's first row, and it is subtracted from every
     * top and bottom so each page's rects start at 0. For example, a first-row offset of 3000 and
     * a cell offset of 3040 give a top of 40. Horizontal offsets are not shifted, and the list
     * values are used without any initScale factor.
     */
    private IFPageItemCaches createPageItemCaches(Context context, org.mozilla.javascript.Context cx,
                                                  Scriptable scope, List<JSONObject> pageJSON, String sessionID, IFHyperLinkDynamicHandler dynamicHandler, boolean isEndItem) {
        IFPageItemCaches itemCaches = new IFPageItemCaches(isFrozenRow());
        if (reportUI != null) {
            itemCaches.setEntryinfoid(reportUI.getEntryinfoid());
        }
        itemCaches.initScale(initScale, minScale, maxScale);

		if (pageJSON != null) {
			// Pages from cutPageToItems always hold at least one row, so get(0) has an entry.
			int fromHeight = rowHeightList.getRangeValueFromZero(pageJSON.get(0).optInt("row"));

            for (int i = 0, len = pageJSON.size(); i < len; i++) {
                JSONArray columns = pageJSON.get(i).optJSONArray("cells");
                int count = columns.length();
                for (int k = 0; k < count; k++) {
                    JSONObject singleCellData = columns.optJSONObject(k);
					if (singleCellData == null || isCellNotInGrid(singleCellData)) {
                        continue;
                    }

					// Only the cell at index 0 of the page's first row goes through
					// removeFrozenText, and only when that cell was not skipped above.
					if (k == 0 && i == 0) {
						// 显示在单元格的第1行，第1列的数据要切掉前面
						singleCellData = removeFrozenText(singleCellData);
					}

                    int col = singleCellData.optInt("col");
                    int row = singleCellData.optInt("row");

					// 相对本页起始行的位置
					int top = rowHeightList.getRangeValueFromZero(row) - fromHeight;
					int bottom = rowHeightList.getRangeValueFromZero(row + singleCellData.optInt("rowSpan")) - fromHeight;
                    Rect rect = new Rect(columnWidthList.getRangeValueFromZero(col),
							top,
							columnWidthList.getRangeValueFromZero(col + singleCellData.optInt("colSpan")),
							bottom);

                    if (IFCellContentFactory.isChartCell(singleCellData)) {
                        itemCaches.addChartOption(createIFChart(singleCellData, sessionID, rect));
                    } else if (IFCellContentFactory.isShowAsHTML(singleCellData)) {
                        itemCaches.addCellWebView4Html(new IFCell4WebViewCache(rect, singleCellData));
                    }

                    // getInitScale() is passed to each cell, while the rect keeps the list offsets
                    // unchanged.
                    IFCell cell = new IFCell(context, cx, scope, singleCellData, rect, sessionID, getInitScale(), dynamicHandler);
                    itemCaches.addCell(cell);
                    allCellsTmp.add(cell);
                    // Bottom and right edges are judged against the full row and column lists, so
                    // only cells on the sheet's last row or column raise the border offsets.
                    dealWithBorderOffset(cell, row == rowHeightList.size() - 1, col == columnWidthList.size() - 1);
                }
            }

            initItemCacheWidthHeight(pageJSON, itemCaches, isEndItem);
        }

        return itemCaches;
    }

	/**
	 * Default is no frozen row; the result is passed to each new IFPageItemCaches.
	 */
	protected boolean isFrozenRow() {
		return false;
	}

	/**
	 * The cast binds before the shift, so a 3.0 border becomes 3 >> 1 = 1 before dip2px converts
	 * it. Each offset keeps the maximum over all edge cells seen.
	 */
	private void dealWithBorderOffset(IFCell cell, boolean isBottom, boolean isRight) {
		// 取cell border的1/2,保证刚好显示所有
		if (isBottom) {
            int cellBottom = (int) cell.getBottomBorderWidth() >> 1;
			cellBottom = IFHelper.dip2px(getContext(), cellBottom);
            if (cellBottom > bottomBorderOffset) {
				bottomBorderOffset = cellBottom;
			}
        }
        if (isRight) {
            int cellRight = (int) cell.getRightBorderWidth() >> 1;
            cellRight = IFHelper.dip2px(getContext(), cellRight);
			if (cellRight > rightBorderOffset) {
				rightBorderOffset = cellRight;
			}
        }
    }

    /**
     * Item height runs from the first row's offset through the end of the last row (its index +
     * 1), read with getRangeValue. Width is the whole gridWidth for every page. An empty page
     * leaves the item's size unset.
     */
    protected void initItemCacheWidthHeight(List<JSONObject> pageJSON,
            IFPageItemCaches itemCaches, boolean isEndItem) {
        if (!pageJSON.isEmpty()) {

            int firstRow = pageJSON.get(0).optInt("row");
            int endRow = pageJSON.get(pageJSON.size() - 1).optInt("row") + 1;
            itemCaches.setItemHeight(rowHeightList.getRangeValue(firstRow, endRow));

            itemCaches.setItemWidth(gridWidth);
        }
    }

	/**
	 * Default keeps every cell. Returning true drops a cell both from the merge tracking in paging
	 * and from item building.
	 */
	protected boolean isCellNotInGrid(JSONObject singleCellData) {
		return false;
	}

	public abstract boolean isCellInGrid(int col, int row);

    /**
     * Writes the rect's position and size and the session id into the cell's "value" object, then
     * returns that same object, so the cell JSON changes in place. A JSONException is logged, and
     * the partly filled object is still returned.
     */
    protected JSONObject createIFChart(JSONObject jsonObject, String sessionid, Rect rect) {
        JSONObject options = jsonObject.optJSONObject("value");
		try {
            options.put("startX", rect.left);
            options.put("startY", rect.top);
            options.put("chartWidth", rect.width());
            options.put("chartHeight", rect.height());
            options.put("sessionid", sessionid);
		} catch (JSONException e) {
			IFLogger.error("Error in createIFChart");
        }
        return options;
    }

	/**
	 * These setters reach only cells in allCellsTmp at the time of the call; cells built by a
	 * later cutPageToItems call do not carry the value.
	 */
	public void initReportWidgetName(String reportWidgetName) {
		for (IFCell cell : allCellsTmp) {
			cell.setCurrentReportWidgetName(reportWidgetName);
		}
	}

	public void setSheetName(String sheetName) {
		for (IFCell cell : allCellsTmp) {
			cell.setSheetName(sheetName);
		}
	}


    public void setReportId(String reportName, int entryInfoId) {
        for (IFCell cell : allCellsTmp) {
            cell.setReportId(reportName, entryInfoId);
        }
    }



	public float getInitScale() {
		return initScale;
	}

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }
	
	public void setInitScale(float initScale) {
		this.initScale = initScale;
	}

    public int getGridHeight() {
        return gridHeight;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public IFDoubleTapListener getPageViewDoubleTapListener() {
        return pageViewDoubleTapListener;
    }

    /**
     * Pass-throughs to the page view; they do nothing until createPageShowViewWithJSON has created
     * it.
     */
    public void resetCurrentScale(float endScale) {
        if(pageView != null) {
            pageView.resetCurrentScale(endScale);
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        if(pageView != null) {
            pageView.setOnScrollListener(listener);
        }
    }

    /**
     * Assumes the page view's adapter is an IFPageShowAdapter; notifyDataSetChanged makes it
     * redraw after cell values change.
     */
    public void refreshUI() {
        if(pageView != null) {
            ((IFPageShowAdapter) pageView.getAdapter()).notifyDataSetChanged();
        }
    }


    /**
     * Linear scan that returns the first cell whose column and row match, or null when none does.
     */
    public IFCell getCell(int col, int row) {
        for (IFCell cell : allCellsTmp) {
            if (cell != null && cell.getColumn() == col && cell.getRow() == row) {
                return cell;
            }
        }

        return null;
    }

    public IFPageShowView getPageView() {
        return pageView;
    }

    /**
     * cv and pv may each be a string or an array, and arrays are joined with commas, so ["a", "b",
     * 3] gives a,b,3. A non-empty pv replaces cv, and a value containing date_milliseconds is
     * converted with IFUIHelper.getTimeStr. After the value is set, the first entry of an hy
     * array, if present, updates the cell's hyperlink.
     */
    public void setCellData(JSONObject data) {
        int col = data.optInt("col");
        int row = data.optInt("row");
        // When cv holds an array, optString returns its JSON text, which the join below overwrites
        // if the array is non-empty.
        String value = data.optString("cv");
        String pValue = data.optString("pv");

        JSONArray cValues = data.optJSONArray("cv");
        JSONArray pValues = data.optJSONArray("pv");
        if (cValues != null && cValues.length() > 0) {
            value = "";
            for (int i = 0; i < cValues.length(); i++) {
                value += (cValues.opt(i));
                if (i < cValues.length() - 1) {
                    value += (",");
                }
            }
        }

        if (pValues != null && pValues.length() > 0) {
            pValue = "";
            for (int i = 0; i < pValues.length(); i++) {
                pValue += (pValues.opt(i));
                if (i < pValues.length() - 1) {
                    pValue += (",");
                }
            }
        }
        if (IFStringUtils.isNotEmpty(pValue)) {
            value = pValue;
        }
        if (IFStringUtils.isNotBlank(value) && value.contains("date_milliseconds")) {
            value = IFUIHelper.getTimeStr(value);
        }
        setCellData(col, row, value);
        JSONArray paras = data.optJSONArray("hy");
        if (paras != null) {
            updateHyperlink(col, row, paras.optJSONObject(0));
        }
    }

    /**
     * Only the first matching cell gets the new hyperlink.
     */
    public void updateHyperlink(int col, int row, JSONObject paras) {
        for (IFCell cell : allCellsTmp) {
            if (cell != null && cell.getColumn() == col && cell.getRow() == row) {
                cell.updateHyperLink(paras);
                break;
            }
        }
    }

    /**
     * IFColumnRow splits the reference string into column and row before the lookup.
     */
    public String getCellValue(String cell) {
        return getCellValue(IFColumnRow.colFromString(cell), IFColumnRow.rowFromString(cell));
    }

    public String getCellValue(int col, int row) {
        return getCellData(col, row);
    }

    public void setCellValue(String cell, String para, String value) {
        setCellValue(IFColumnRow.colFromString(cell), IFColumnRow.rowFromString(cell), value);
    }

    public void setCellValue(int col, int row, String value) {
        setCellData(col, row, value);
    }

    /**
     * Returns the first match's value, or an empty string when no cell matches.
     */
    public String getCellData(int col, int row) {
        for (IFCell cell : allCellsTmp) {
            if (cell != null && cell.getColumn() == col && cell.getRow() == row) {
                return cell.getCellValue();
            }
        }

        return "";
    }

    /**
     * Does nothing when the cell list is empty. Otherwise it updates the first match and refreshes
     * the adapter, whether or not a cell matched.
     */
    public void setCellData(int col, int row, String value) {
        if (allCellsTmp == null || allCellsTmp.isEmpty()) {
            return;
        }

        for (IFCell cell : allCellsTmp) {
            if (cell != null && cell.getColumn() == col && cell.getRow() == row) {
                cell.setData(value);
                break;
            }
        }
        refreshUI();
    }
}
