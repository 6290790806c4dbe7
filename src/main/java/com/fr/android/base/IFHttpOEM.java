package com.fr.android.base;

import java.net.HttpURLConnection;

/**
 * 集成方对发往服务器的请求的定制 (如加上自己的请求头), 通过 IFOEMUtils.setHttpOEM 设置
 */
public interface IFHttpOEM {
    /**
     * 在请求发出之前调用
     */
    public void dealWithConnection(HttpURLConnection connection);
}
