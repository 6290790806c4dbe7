package com.fr.android.base;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 集成方对发往服务器的请求的定制 (如加上自己的请求头), 通过 IFOEMUtils.setHttpOEM 设置
 */
public interface IFHttpOEM {
    public void dealWithRequest(HttpUriRequest request);
}
