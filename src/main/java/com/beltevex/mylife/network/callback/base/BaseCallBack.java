/*
 * Generic callback: success carries a typed result, while failure and error carry ErrorInfo.
 */
package com.beltevex.mylife.network.callback.base;

import com.beltevex.mylife.network.callback.ErrorInfo;

/**
 * 回调接口的基类
 */

public interface BaseCallBack<T> {

    void onSuccess(T t);

    void onFailed(ErrorInfo errorInfo);

    void onError(ErrorInfo errorInfo);
}
