/*
 * One topic post: id, avatar URL, title, time and content, the counters zan, pl and zf as text,
 * the ids quan_id and r_id, and a list of pictures. zf can only be set; every other field has both
 * accessors.
 */
package com.beltevex.mylife.model;

import java.util.List;

/**
 * 探索话题
 */
public class TanSuo {
    /**
     * The same picture type as EvaluationItem's attachments, holding a thumbnail and a full-size
     * URL per entry.
     */
    private List<EvaluationPic> attachments;
    private int id;
    /**
     * A plain URL string here, unlike EvaluationItem, whose avatar is an Avatar object.
     */
    private String avatar;
    private String title;
    private String time;
    private String content;
    /**
     * Counters are Strings, so updating one needs a round trip such as Integer.parseInt("12") + 1
     * then String.valueOf, giving "13".
     */
    private String zan;
    private String pl;
    private String zf;
    /**
     * The ids are Strings, compared by contents.
     */
    private String quan_id;
    private String r_id;

    public List<EvaluationPic> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EvaluationPic> attachments) {
        this.attachments = attachments;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getQuan_id() {
        return quan_id;
    }

    public void setQuan_id(String quan_id) {
        this.quan_id = quan_id;
    }

    public String getR_id() {
        return r_id;
    }

    public void setR_id(String r_id) {
        this.r_id = r_id;
    }
}
