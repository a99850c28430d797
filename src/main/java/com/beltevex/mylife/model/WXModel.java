/*
 * Holds one key and value pair of strings, set by the constructor.
 */
package com.beltevex.mylife.model;

public class WXModel {
    public String key;
    public String value;

    public WXModel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
