package com.fr.android.bi.contents.PinnedHeader;

import android.view.View;

/**
 * Contract the pinned list relies on; IFPinnedHeaderListView casts its adapter to this type.
 * Header states (0–2) and footer states (3–5) do not overlap, so the list's switches do nothing
 * with a value from the other set.
 */
public interface IFPinnedHeaderAdapter {
    /**
     * Pinned header state: don't show the header.
     */
    public static final int PINNED_HEADER_GONE = 0;

    /**
     * Pinned header state: show the header at the top of the list.
     */
    public static final int PINNED_HEADER_VISIBLE = 1;

    /**
     * Pinned header state: show the header. If the header extends beyond
     * the bottom of the first shown element, push it up and clip.
     */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Pinned footer state: don't show the footer.
     */
    public static final int PINNED_FOOTER_GONE = 3;

    /**
     * Pinned footer state: show the footer.
     */
    public static final int PINNED_FOOTER_VISIBLE = 4;

    /**
     * Pinned footer state: show the footer, shifted by the last shown element.
     */
    public static final int PINNED_FOOTER_PUSHED_UP = 5;

	/**
	 * Computes the desired state of the pinned header for the given
	 * position of the first visible list item. Allowed return values are
	 * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
	 * {@link #PINNED_HEADER_PUSHED_UP}.
	 */
	int getPinnedHeaderState(int position, int i);

    /**
     * Computes the desired state of the pinned footer for the given
     * position of the last visible list item. Allowed return values are
     * {@link #PINNED_FOOTER_GONE}, {@link #PINNED_FOOTER_VISIBLE} or
     * {@link #PINNED_FOOTER_PUSHED_UP}.
     */
    int getPinnedFooterState(int position, int i);

	/**
	 * Configures the pinned header view to match the first visible list item.
	 *
	 * @param header            pinned header view.
	 * @param position          position of the first visible list item.
	 * @param deep              level of the header inside the container.
	 */
	void configurePinnedHeader(View header, int position, int deep);

    /**
     * Configures the pinned footer view to match the last visible list item.
     *
     * @param footer            pinned footer view.
     * @param position          position of the last visible list item.
     * @param deep              level of the footer inside the container.
     */
    void configurePinnedFooter(View footer, int position, int deep);


    /**
     * The list passes (0, 0) when the row is simply visible. When pushed up, it passes the offset
     * (zero or negative) as x, with y 0.
     */
    void setHeaderOffset(View header, int x, int y, int i);

    /**
     * The list passes (0, its bottom) when visible. When pushed, it passes the offset (zero or
     * positive) as x, with the resting bottom as y.
     */
    void setFooterOffset(View footer, int x, int y, int i);

    /**
     * Resting top of the header row at level i; push-up adds the row height to it to find where
     * the row ends.
     */
    int getHeaderInitialTop(int i);

    /**
     * Resting bottom of the footer row at level i for a list of the given height; push-down
     * compares the last list rows against it.
     */
    int getFooterInitialBottom(int i, int listHeight);
}
