/*
 * Plain id and name pair with getters and setters and no validation.
 */
package com.beltevex.mylife.model;

/**
 * 我的商圈
 */
public class ScopeCircle {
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
