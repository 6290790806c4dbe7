/*
 * Shows the report's pages as a cover-flow of tiles and returns the page the user picks. onCreate
 * reads the page count, the current page, sheet names and per-sheet page counts from the launching
 * Intent. It gives the view a listener that draws each tile on request through getBitmap. A tile
 * is the cached page image, or a placeholder, under a white header showing the sheet name and a
 * "page/total" label. Tapping the front tile posts the 1-based page to mHandler, which sets it as
 * the result and closes the activity.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.report.core.DynamicNumberList;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFGalleryActivity extends Activity {

    /**
     * Height in pixels of the header band above the page image. TEXT_Y is the text baseline inside
     * that band.
     */
    private static final int TOP_HEIGHT = 60;
    private static final int LINE_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);

    private static final int BACKGROUND_COLOR = Color.WHITE;
    private static final int SHEET_TEXT_COLOR = Color.BLUE;
    private static final int TEXT_COLOR = Color.BLACK;
    private static final int TEXT_Y = 45;
    private static final float SHEET_NAME_TEXT_SIZE = 30f;

    /**
     * One Paint is reused for every tile, so getBitmap sets its color, size and bold state each
     * time before drawing.
     */
    private Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

    private IFCoverFlowOpenGL mCoverFlow;

    private int totalPages ;
    private int totalPageIndex;


    private String[] sheets;

    /**
     * Holds each sheet's page count by sheet index. getReportSheetIndex and getTotalPages read
     * from it.
     */
    protected DynamicNumberList sheetTotalPageList = new DynamicNumberList(1);



    private String reportID;
    private Handler mHandler = new Handler(){
        // msg.what carries the chosen page, and values of 0 or less are returned as 0 in the
        // "newPage" extra.
        public void handleMessage(Message msg) {
            Intent i = new Intent();
            i.putExtra("newPage", msg.what > 0 ? msg.what : 0);
            setResult(IFUIConstants.SHOW_PAGE_RESULT_CODE,i);
            finish();
        };
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both default to 1 when the caller passes nothing.
        totalPageIndex = intent.getIntExtra("totalPageIndex", 1);
        totalPages = intent.getIntExtra("totalPages", 1);
        sheets = intent.getStringArrayExtra("sheets");
        int[] sheetsPageNumbers = intent.getIntArrayExtra("sheetsPageNumbers");
        if (sheetsPageNumbers != null) {
            for (int i = 0; i < sheetsPageNumbers.length; i++) {
                sheetTotalPageList.set(i, sheetsPageNumbers[i]);
            }
        }

        reportID = intent.getStringExtra("reportID");
        mCoverFlow = new IFCoverFlowOpenGL(this);
        mCoverFlow.setCoverFlowListener(new IFCoverFlowOpenGL.CoverFlowListener() {

            @Override
            public int getCount(IFCoverFlowOpenGL view) {
                return totalPages;
            }

            @Override
            public Bitmap getImage(IFCoverFlowOpenGL anotherCoverFlow, int position) {
                return getBitmap(position);
            }

            @Override
            public void tileOnTop(IFCoverFlowOpenGL view, int position) {

            }

            @Override
            public void topTileClicked(IFCoverFlowOpenGL view, int position) {
                // Position 0 shows page 1, as getImage draws it.
                mHandler.sendEmptyMessage(position + 1);
            }
        });

        // Opens at the current page: page 3 is position 2.
        mCoverFlow.setSelection(totalPageIndex - 1);
        mCoverFlow.setBackgroundTexture(IFResourceUtil.getDrawableId(this,"fr_index_background"));
        setContentView(mCoverFlow);
    }

    /**
     * With sheet names present, hands a 0-based page position to sheetTotalPageList, and the
     * result is used as an index into sheets. Without sheet names, the position is returned
     * unchanged.
     */
    protected int getReportSheetIndex(int dashIndex) {
        if(sheets != null && sheets.length > 0){
            return sheetTotalPageList.getValueIndex(dashIndex);
        }
        return dashIndex;
    }

    /**
     * With sheet names, the page total comes from sheetTotalPageList over all sheets instead of
     * the totalPages extra.
     */
    protected int getTotalPages() {
        if(sheets != null && sheets.length > 0){
            return sheetTotalPageList.getRangeValue(0, sheets.length);
        }
        return totalPages;
    }

    private String getSheetName(int position) {
        // Falls back to a numbered label, so position 0 gives "sheet1".
        String sheet = "sheet" + (position + 1);
        if (sheets != null && getTotalPages() > position) {
            int reportSheetIndex = getReportSheetIndex(position);
            if (reportSheetIndex < sheets.length) {
                sheet = sheets[reportSheetIndex];
            }
        }
        // Names are capped at a third of the screen width, measured with a 30-size bold font.
        double maxWidth = IFDeviceUtils.getScreenWidth(this) / 3.0;
        IFChartTextAttr cellTextAttr = new IFChartTextAttr(30);
        cellTextAttr.getFont().setFontName("bold");
        double sheetWidth = IFGlyphUtils.calculateTextDimensionWithNoRotation(sheet, cellTextAttr).getWidth();
        if (sheetWidth < maxWidth) {
            return sheet;
        }
        String tmp = "";
        // Grows a prefix one character at a time. The first prefix whose width reaches the cap,
        // including the character that crossed it, gets "..." appended.
        for (int i = 0; i < sheet.length(); i++) {
            tmp += sheet.charAt(i);
            double tmpWidth = IFGlyphUtils.calculateTextDimensionWithNoRotation(tmp, cellTextAttr).getWidth();
            if (!(tmpWidth < maxWidth)) {
                sheet = tmp + "...";
                break;
            }
        }
        return sheet;
    }

    private Bitmap getBitmap(int position) {
        int curPageIndex = position + 1;
        // Position 4 of 10 pages gives the label "5/10".
        String centerTitle = curPageIndex + "/" + totalPages;

        String sheetName = getSheetName(position);

        // Cached images are looked up by 1-based page and report ID. A bundled placeholder is used
        // when none is cached.
        Bitmap photo = IFReportCachePages.getCacheReportBitmap(curPageIndex,reportID);
        if(photo == null){
            photo = BitmapFactory.decodeResource(getResources(), IFResourceUtil.getDrawableId(this,"report_cover_flow"));
        }

        int width = photo.getWidth();
        int hight = photo.getHeight();
        Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_4444);
        // A 1x1 bitmap stands in if none was created.
        if(icon == null){
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(icon);

        if (photoPaint == null) {
            photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }

        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);
        photoPaint.setAntiAlias(true);
        photoPaint.setColor(BACKGROUND_COLOR);
        canvas.drawRect(0, 0, width, hight, photoPaint);

        Rect src = new Rect(0, 0, width, hight);
        // The whole page image is scaled into the area below the header, so it is squeezed
        // vertically by TOP_HEIGHT pixels.
        Rect dst = new Rect(0, TOP_HEIGHT, width, hight);

        canvas.drawBitmap(photo, src, dst, photoPaint);

        photoPaint.setTextSize(SHEET_NAME_TEXT_SIZE - 3);
        photoPaint.setFakeBoldText(true);
        // The sheet name is drawn in blue at the left only when sheet names exist and the position
        // lies within getTotalPages.
        if (sheets != null && getTotalPages() > position) {
            photoPaint.setColor(SHEET_TEXT_COLOR);
            canvas.drawText(sheetName, 0, TEXT_Y, photoPaint);
        }

        photoPaint.setColor(TEXT_COLOR);
        // Centers the label: width 400 and text width 60 give x = 340 >> 1 = 170.
        canvas.drawText(centerTitle, (int) (width - photoPaint.measureText(centerTitle)) >> 1, TEXT_Y, photoPaint);
        photoPaint.setColor(LINE_COLOR);
        photoPaint.setStrokeWidth(1);
        // A grey rule at TOP_HEIGHT separates the header from the page image.
        canvas.drawLine(0, TOP_HEIGHT, width, TOP_HEIGHT, photoPaint);

        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG );
        canvas.restore();
        return icon;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
