/*
 * Id and name pair with plain accessors and no checks.
 */
package com.beltevex.mylife.model;

/**
 * 子行业（右侧列表）
 */
public class IndustRight {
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
