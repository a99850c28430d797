/*
 * Holds a name, a resource icon, an icon URL and a table id for one entry.
 */
package com.beltevex.mylife.model;

public class TradingIcon {
    public String appName;
    public int iconRes;
    public String iconUrl;
    /**
     * Boxed but always set from the constructor's int.
     */
    public Integer id;//表的ID

    public TradingIcon(String appName, int iconRes,String iconUrl,int id) {
        this.appName = appName;
        this.iconRes = iconRes;
        this.iconUrl = iconUrl;
        this.id = id;
    }
}
