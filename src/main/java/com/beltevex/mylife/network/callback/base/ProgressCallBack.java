package com.beltevex.mylife.network.callback.base;

/**
 * 进度回调接口
 */


public interface ProgressCallBack extends BaseCallBack<String> {
    /**
     * 开始上传
     *
     * @param totalLength 文件总大小
     */
    void onStart(long totalLength);

    /**
     * 上传进度
     *
     * @param current 当前进度
     * @param total   总文件大小
     */
    void onLoading(long current, long total);

    /**
     * 上传取消
     */
    void onCancel();
}
