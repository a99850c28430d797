/*
 * Callbacks for a tab first selected and for a tab selected again.
 */
package com.beltevex.mylife.utils;

/**
 * 标签栏选中回调
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
