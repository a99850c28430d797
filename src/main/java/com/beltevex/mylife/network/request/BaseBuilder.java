/*
 * Base class for fluent request builders that holds the URL, tag and headers; each setter returns
 * this cast to T, so calls on a subclass can be chained.
 */
package com.beltevex.mylife.network.request;

import android.text.TextUtils;

import java.util.Map;

/**
 * 请求构造器的基类
 */
public class BaseBuilder<T extends BaseBuilder> {
    protected String mUrl;
    protected String mTag;
    protected Map<String, String> mHeaders;

    public BaseBuilder(String url) {
        mUrl = url;
    }

    public T tag(String tag) {
        mTag = tag;
        // A null or empty tag falls back to "default_tag".
        if (TextUtils.isEmpty(mTag)) {
            mTag = "default_tag";
        }
        return (T) this;
    }

    public T handers(Map<String, String> headers) {
        mHeaders = headers;
        return (T) this;
    }

}
