/*
 * Id and name of a sub-industry; Serializable so it can be put into an Intent extra, unlike
 * IndustRight, which has the same two fields.
 */
package com.beltevex.mylife.model;

import java.io.Serializable;

/**
 * 子行业，随 Intent 传递
 */
public class Trade implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
