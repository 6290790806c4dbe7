package com.fr.android.app.offline.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.app.contents.IFEditItemPadBottomTool;
import com.fr.android.ifbase.IFInternationalUtil;

/**
 * pad离线暂存页面: 底部是全选和提交
 */
public class IFTempStoragePage4Pad extends IFTempStoragePage {

    private IFEditItemPadBottomTool bottomTool;

    @Override
    protected View createFootView() {
        bottomTool = new IFEditItemPadBottomTool(this, IFInternationalUtil.getString(this, "fr_commit_all"));
        bottomTool.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                bottomTool.getLayoutParams().height));
        bottomTool.setOnCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selectAll = !bottomTool.isSelected();
                if (selectAll && !isInEdit) {
                    setInEdit(true);
                }
                setSelectedAll(selectAll);
            }
        });
        bottomTool.setOnButtonClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return bottomTool;
    }

    @Override
    protected void refreshFootView() {
        if (bottomTool == null) {
            return;
        }
        bottomTool.setSelectedAll(isAllItemsSelected());
        bottomTool.setMainButton(!isSubmitting && getItemCount() > 0);
    }
}
