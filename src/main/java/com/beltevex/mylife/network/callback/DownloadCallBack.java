package com.beltevex.mylife.network.callback;

import com.beltevex.mylife.network.callback.base.ProgressCallBack;

/**
 * 文件下载的回调接口
 */

public interface DownloadCallBack extends ProgressCallBack {

    void onStartCheck();

    /**
     * Receives the failure message for the check that onStartCheck announced.
     */
    void onCheckFailed(String errMsg);

    /**
     * SD卡空间不足
     *
     * @param totalSize   总空间 byte
     * @param availSpaces 可用空间(byte)
     */
    void onSdCardLockMemory(long totalSize, long availSpaces);

}
