/*
 * First level of the three-level picker tree: each province holds MyCityBean children, which in
 * turn hold AreaBean children. getPickerViewText supplies every level's label, and value is read
 * back through getValue.
 */
package com.beltevex.mylife.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省（第一级），Gson 从 my_province.json 解析
 */
public class ProvinceBean implements IPickerViewData {
    private String text;
    private String value;
    private List<MyCityBean> children;

    /**
     * text has no getter; the picker reads it through getPickerViewText.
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

    public List<MyCityBean> getChildren() {
        return children;
    }

    public void setChildren(List<MyCityBean> children) {
        this.children = children;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
