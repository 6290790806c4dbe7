/*
 * Describes one report to cache: its template path, its request parameters and the name it is
 * stored under. All three are fixed in the constructor and only read afterwards.
 */
package com.fr.android.app.offline.utils;

import java.util.Map;

/**
 * 一键下载的一张报表: 模板路径, 请求参数和暂存的名称
 */
public class IFTempCacheReport {

    private String reportPath;
    /**
     * Kept as the caller's own map, not a copy, so later changes to that map show through
     * getParameters.
     */
    private Map<String, String> parameters;
    private String cacheName;

    public IFTempCacheReport(String reportPath, Map<String, String> parameters, String cacheName) {
        this.reportPath = reportPath;
        this.parameters = parameters;
        this.cacheName = cacheName;
    }

    public String getReportPath() {
        return reportPath;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getCacheName() {
        return cacheName;
    }
}
