/*
 * Declares a single method that returns an array of strings.
 */
package com.beltevex.mylife.model;

public interface ShopModel {
    public String [] replaceKeyFromPropertyName();
}
