/*
 * Third-level picker entry: getPickerViewText supplies text as its label, and value is read back
 * through getValue.
 */
package com.beltevex.mylife.model;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 区（省市区三级选择的第三级），字段名与 my_province.json 一致
 */
public class AreaBean implements IPickerViewData {
    private String text;
    private String value;

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
