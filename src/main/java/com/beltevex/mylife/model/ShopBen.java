/*
 * Picker option whose name is the label shown and whose int value is read back after selection.
 */
package com.beltevex.mylife.model;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 发布商品时可选的店铺，value 为 shop_id
 */
public class ShopBen implements IPickerViewData {
    private String name;
    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
