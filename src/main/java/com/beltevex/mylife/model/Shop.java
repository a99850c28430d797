/*
 * Shop list entry that also serves as a picker item labelled by name. Besides id, logo, name,
 * address, is_guanzhu and distance, it holds the shop's Product list and, on a header entry,
 * street and topList. price can only be set; it has no getter.
 */
package com.beltevex.mylife.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;
import java.util.Map;

/**
 * 店铺；列表首项只带街道 street 和轮播图 topList，distance 单位千米
 */
public class Shop implements IPickerViewData {
    private String street;
    /**
     * Each map holds untyped values, so readers cast per key and should check for missing keys.
     */
    private List<Map<String, Object>> topList;
    private int id;
    private String logo;
    private String name;
    private String price;
    private String address;
    /**
     * A String flag; compare its contents with equals.
     */
    private String is_guanzhu;
    /**
     * Kept as text; parse it before any numeric comparison.
     */
    private String distance;
    /**
     * Returned as the stored list, not a copy.
     */
    private List<Product> products;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public List<Map<String, Object>> getTopList() {
        return topList;
    }

    public void setTopList(List<Map<String, Object>> topList) {
        this.topList = topList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_guanzhu() {
        return is_guanzhu;
    }

    public void setIs_guanzhu(String is_guanzhu) {
        this.is_guanzhu = is_guanzhu;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
