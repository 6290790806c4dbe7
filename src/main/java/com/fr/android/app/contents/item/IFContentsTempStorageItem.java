/*
 * A temporary-storage list row that adds an error mark to IFContentsCollectionItem.
 * initViewContent creates a holder row and a right-aligned error area alongside the inherited
 * views. initViewLayout places the fixed-width text and the mark side by side under the line view.
 * setError shows or hides the mark.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fr.android.app.offline.widget.IFNoticeIcon;
import com.fr.android.stable.IFHelper;

public class IFContentsTempStorageItem extends IFContentsCollectionItem{

	/**
	 * Width of the error mark before dip2px conversion.
	 */
	private static final int ITEM_SIZE = 50;
	/**
	 * Fixed text width, leaving the rest of the holder row for the right-aligned error area.
	 */
	private static final int TEXT_WIDTH = 200;
    private IFNoticeIcon errorMark;

    private LinearLayout errorLayout;
    private LinearLayout holderLayout;

	public IFContentsTempStorageItem(Context context){
		super(context);
	}

    /**
     * Calls the superclass first so the inherited views exist too. initViewLayout adds both those
     * and the containers made here.
     */
    @Override
    protected void initViewContent() {
        super.initViewContent();

        holderLayout = new LinearLayout(getContext());
        holderLayout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        errorLayout = new LinearLayout(getContext());
        errorLayout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorLayout.setGravity(Gravity.RIGHT);

        errorMark = new IFNoticeIcon(this.getContext());
        errorMark.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(this.getContext(), ITEM_SIZE), LayoutParams.MATCH_PARENT));
    }

    /**
     * Order: check box, cover, then a text column with the line view above a row of fixed-width
     * text and the error mark.
     */
    @Override
    protected void initViewLayout() {
        checkBoxLayout.addView(checkBox);
        this.addView(checkBoxLayout);

        coverLayout.addView(coverView);
        this.addView(coverLayout);


        textLayout.addView(lineView);
        textView.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), TEXT_WIDTH), LayoutParams.MATCH_PARENT));
        textView.setPadding(0, 0, 0, 0);
        holderLayout.addView(textView);
        errorLayout.addView(errorMark);
        holderLayout.addView(errorLayout);
        textLayout.addView(holderLayout);
        this.addView(textLayout);
    }
	
	/**
	 * Does nothing until initViewContent has created the mark.
	 */
	public void setError(boolean isError){
		if(errorMark != null){
			if(isError){
				errorMark.setVisible();
			}else{
				errorMark.setInvisible();
			}
		}
	}
}
