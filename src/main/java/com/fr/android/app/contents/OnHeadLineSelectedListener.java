package com.fr.android.app.contents;

/**
 * 首页目录被点击时通知所在的Activity
 */
public interface OnHeadLineSelectedListener {

    /**
     * @param position 根目录中的位置
     */
    void onItemSelected(int position);
}
