package com.beltevex.mylife.network.callback;

import com.beltevex.mylife.network.callback.base.BaseCallBack;

/**
 * 将字符串转换成指定Java Bean的回调接口
 */


public interface BeanCallBack<B> extends BaseCallBack<B> {
}
