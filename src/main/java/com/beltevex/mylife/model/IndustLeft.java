/*
 * Left-column industry entry holding an id, a name, a show flag and rightData.
 */
package com.beltevex.mylife.model;

/**
 * 行业（左侧列表），rightData 为其子行业列表
 */
public class IndustLeft {
    private int id;
    private String name;
    /**
     * Typed as Object, so readers must cast it to the type it actually holds.
     */
    private Object rightData;
    private boolean show;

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

    public Object getRightData() {
        return rightData;
    }

    public void setRightData(Object rightData) {
        this.rightData = rightData;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
