package com.fr.android.utils;

import com.fr.android.tools.IFFeature;

/**
 * 被监测使用情况的功能, 提供自己的功能描述 (交给 IFMonitor)
 */
public interface IFFeatureObserver {
    public IFFeature feature();
}
