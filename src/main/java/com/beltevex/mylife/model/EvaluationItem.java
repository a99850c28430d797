/*
 * Data holder for one review: the reviewer's name, a whole-number grade, text, attached pictures
 * and an Avatar. Every field has a plain getter and setter, and lists and nested objects are
 * stored as given, with no copying.
 */
package com.beltevex.mylife.model;

import java.util.List;

/**
 * 店铺评价
 */
public class EvaluationItem {
    private String userName;
    /**
     * No range check is made here.
     */
    private int grade;
    private String content;
    /**
     * Null until set.
     */
    private List<EvaluationPic> attachments;
    private Avatar avatar;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<EvaluationPic> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EvaluationPic> attachments) {
        this.attachments = attachments;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }
}
