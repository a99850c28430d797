/*
 * One order record: id, day and hour texts, shop and product names, a double price, order number,
 * shop id, goumai_num and a head image URL. order_shop_name and shop_id have setters only, while
 * the other fields have both accessors.
 */
package com.beltevex.mylife.model;

/**
 * 店铺订单
 */
public class ShopOrder {
    private int id;
    /**
     * Day and hour are kept as separate texts; nothing here parses or joins them.
     */
    private String time_day;
    private String time_hour;
    private String order_shop_name;
    private String order_product_name;
    /**
     * A double, so round it when formatting; 19.9 * 3 gives 59.699999999999996.
     */
    private double order_price;
    /**
     * Held as a String, so leading zeros and long values survive unchanged.
     */
    private String order_num;
    private String shop_id;
    /**
     * A String; parse it before any arithmetic.
     */
    private String goumai_num;
    private String head_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime_day() {
        return time_day;
    }

    public void setTime_day(String time_day) {
        this.time_day = time_day;
    }

    public String getTime_hour() {
        return time_hour;
    }

    public void setTime_hour(String time_hour) {
        this.time_hour = time_hour;
    }


    public void setOrder_shop_name(String order_shop_name) {
        this.order_shop_name = order_shop_name;
    }

    public String getOrder_product_name() {
        return order_product_name;
    }

    public void setOrder_product_name(String order_product_name) {
        this.order_product_name = order_product_name;
    }

    public double getOrder_price() {
        return order_price;
    }

    public void setOrder_price(double order_price) {
        this.order_price = order_price;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }


    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getGoumai_num() {
        return goumai_num;
    }

    public void setGoumai_num(String goumai_num) {
        this.goumai_num = goumai_num;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }
}
