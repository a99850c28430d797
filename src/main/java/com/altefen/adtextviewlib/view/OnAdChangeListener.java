package com.altefen.adtextviewlib.view;

import android.widget.TextView;

/**
 * 描述        ： 公告改变接口,通过这个接口可以实现对于Textview的自由定制
 */
public interface OnAdChangeListener {

    /**
     * 自定义设置
     */
    void DiyTextView(TextView tv);

}
