/*
 * Holds one product of the user's shop: name, collect and sale counts, two amounts, shop name,
 * picture and product_pid. All fields have plain accessors, except product_pid, which can only be
 * set.
 */
package com.beltevex.mylife.model;

/**
 * 我的店铺商品
 */
public class MyProduct {
    private int id;
    private String product_name;
    /**
     * Counts are ints with no check for negatives.
     */
    private int collect_count;
    private int sale_count;
    /**
     * Both amounts are doubles, so a value like 0.1 is not exact; round them when formatting for
     * display.
     */
    private double product_money;
    private double product_price;
    private String shop_name;
    /**
     * Set only; no getter reads it.
     */
    private int product_pid;
    private String product_picture;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public int getSale_count() {
        return sale_count;
    }

    public void setSale_count(int sale_count) {
        this.sale_count = sale_count;
    }

    public double getProduct_money() {
        return product_money;
    }

    public void setProduct_money(double product_money) {
        this.product_money = product_money;
    }

    public double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(double product_price) {
        this.product_price = product_price;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }


    public void setProduct_pid(int product_pid) {
        this.product_pid = product_pid;
    }

    public String getProduct_picture() {
        return product_picture;
    }

    public void setProduct_picture(String product_picture) {
        this.product_picture = product_picture;
    }
}
