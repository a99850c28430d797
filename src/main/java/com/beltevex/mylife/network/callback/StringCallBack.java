/*
 * Callback that receives the response body as a String, with separate hooks for failure and error.
 */
package com.beltevex.mylife.network.callback;

import com.beltevex.mylife.network.callback.base.BaseCallBack;

/**
 * 将响应结果转换成字符串的回调接口
 */
public interface StringCallBack extends BaseCallBack<String> {

     void onSuccess(String s);

    void onFailed(ErrorInfo errorInfo);

    void onError(ErrorInfo errorInfo);
}
