/*
 * Keeps the single Application object in a static field so other code can reach it, initialises
 * the map SDK at startup, and holds a few values shared across screens. showImage loads a remote
 * picture into an ImageView through Picasso.
 */
package com.beltevex.mylife.utils;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.squareup.picasso.Picasso;

/**
 * 应用：保存升级下载地址、微信支付的订单信息，并统一加载网络图片
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    private String download_url;
    private boolean is_upload;
    private String wxzf_type;
    private String order_id;

    public static MyApplication getInstance() {
        // Null until onCreate has run, so callers must not use it before the application starts.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 百度地图须在加载 MapView 之前初始化
        SDKInitializer.initialize(this);
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public boolean getIs_upload() {
        return is_upload;
    }

    public void setIs_upload(boolean is_upload) {
        this.is_upload = is_upload;
    }

    public void setWxzf_type(String wxzf_type) {
        this.wxzf_type = wxzf_type;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void showImage(Context context, ImageView imageView, String url) {
        // Null, empty and the literal text "null" are all skipped, leaving the ImageView's current
        // image untouched.
        if (url == null || url.equals("") || url.equals("null")) {
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }
}
