/*
 * Holds fixed string tags for page controls such as back, submit, save and the filter, collection
 * and share image views, plus one integer constant.
 */
package com.fr.android.base;

public class IFTagConstants {

    public final static String PAGE_BACK = "page_back_linearLayout";

    public final static String PAGE_SUBMIT = "page_submit";

    public final static String PAGE_SAVE = "page_save";

    public final static String PAGE_LINEARLAYOUT = "page_linearLayout";

    public final static String FILTER_IMAGE_VIEW = "filter_image_view";

    public final static String COLLECT_IMAGE_VIEW = "collection_image_view";

    public final static String SHARE_IMAGE_VIEW = "share_image_view";

    public final static int BUTTON_TEST = 1;
}
