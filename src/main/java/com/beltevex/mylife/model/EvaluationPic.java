/*
 * Pairs a thumbnail URL with a full-size URL; both fields are public, and imageUrl has only a
 * setter, so readers take it from the field.
 */
package com.beltevex.mylife.model;

/**
 * 评价图片：缩略图与大图地址
 */
public class EvaluationPic {
    public String smallImageUrl;
    public String imageUrl;

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
