/*
 * Carries one product row: image, name, detail, price and money text, num, a collect flag, two id
 * strings, a distance, four display flags and a banner URL list. Every field has a setter, and all
 * but num and is_collect also have getters.
 */
package com.beltevex.mylife.model;

import java.util.List;

/**
 * 商品；列表首项只带轮播图 banner，distance 单位米（未知时为 null）
 */
public class Product {
    private int id;
    private String img_url;
    private String name;
    private String detail;
    /**
     * price and money are Strings, so arithmetic needs parsing first, e.g.
     * Double.parseDouble("19.90") gives 19.9.
     */
    private String price;
    private String money;
    private String num;
    /**
     * Set only, like num; nothing here reads either of them.
     */
    private int is_collect;
    /**
     * The getter names getrId and getpId keep the lowercase letter after get.
     */
    private String rId;
    private String pId;
    /**
     * Boxed so that null can be stored; unboxing a null into double throws NullPointerException,
     * so check before comparing or formatting.
     */
    private Double distance;
    /**
     * All four flags are false until set.
     */
    private boolean showTag1;
    private boolean showTag2;
    private boolean showTag3;
    private boolean showTag4;
    private List<String> banner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean isShowTag1() {
        return showTag1;
    }

    public void setShowTag1(boolean showTag1) {
        this.showTag1 = showTag1;
    }

    public boolean isShowTag2() {
        return showTag2;
    }

    public void setShowTag2(boolean showTag2) {
        this.showTag2 = showTag2;
    }

    public boolean isShowTag3() {
        return showTag3;
    }

    public void setShowTag3(boolean showTag3) {
        this.showTag3 = showTag3;
    }

    public boolean isShowTag4() {
        return showTag4;
    }

    public void setShowTag4(boolean showTag4) {
        this.showTag4 = showTag4;
    }

    public List<String> getBanner() {
        // Returns the stored list itself, so changes made through it alter this object.
        return banner;
    }

    public void setBanner(List<String> banner) {
        this.banner = banner;
    }
}
