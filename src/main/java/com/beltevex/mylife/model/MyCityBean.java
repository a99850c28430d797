/*
 * Second-level picker entry holding a label text, a value and its AreaBean children.
 */
package com.beltevex.mylife.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 市（第二级）
 */
public class MyCityBean implements IPickerViewData {
    private String text;
    private String value;
    private List<AreaBean> children;

    /**
     * text has no getter, so the label is read only through getPickerViewText.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the stored list itself; null until set.
     */
    public List<AreaBean> getChildren() {
        return children;
    }

    public void setChildren(List<AreaBean> children) {
        this.children = children;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
