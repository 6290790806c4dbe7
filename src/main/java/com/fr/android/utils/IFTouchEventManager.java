package com.fr.android.utils;

import android.view.GestureDetector;

/**
 * 同时处理单击、双击与滑动等手势
 */
public interface IFTouchEventManager extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
}
