/*
 * Wraps one small picture URL, used as the avatar field of EvaluationItem.
 */
package com.beltevex.mylife.model;

/**
 * 评价人头像
 */
public class Avatar {
    private String smallPicUrl;

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }
}
