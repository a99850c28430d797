package com.beltevex.mylife.network.callback;

import com.beltevex.mylife.network.callback.base.ProgressCallBack;

/**
 * 上传文件回调接口
 */

public interface UploadCallBack extends ProgressCallBack {
    /**
     * 链接超时(连接,读,取 均有)
     */
    void onTimeOut();
}
