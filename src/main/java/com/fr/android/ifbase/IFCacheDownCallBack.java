package com.fr.android.ifbase;

import java.util.List;

/**
 * 一键下载 (缓存模板) 结束时的回调
 */
public interface IFCacheDownCallBack {
    /**
     * @param failedReportPaths 下载失败的模板路径, 全部成功时为空
     */
    public void complete(List<String> failedReportPaths);
}
