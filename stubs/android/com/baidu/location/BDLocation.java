// Plain stand-in for the Baidu location SDK's BDLocation (a device, not rebuilt): the fix this machine reports,
// read from the Java system properties mylife.lat, mylife.lng and mylife.address (default: Nandajie, Yantai).
package com.baidu.location;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude = Double.parseDouble(System.getProperty("mylife.lat", "37.4638"));
    private final double longitude = Double.parseDouble(System.getProperty("mylife.lng", "121.4479"));
    private final Address address;

    public BDLocation() {
        // "山东省烟台市芝罘区南大街" -> province, city, district, street
        String full = System.getProperty("mylife.address", "山东省烟台市芝罘区南大街");
        Matcher m = Pattern.compile("(.*?省)?(.*?市)?(.*?[区县])?(.*)").matcher(full);
        m.matches();
        address = new Address(full, part(m.group(2)), part(m.group(3)), part(m.group(4)));
    }

    private static String part(String s) {
        return s == null ? "" : s;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public Address getAddress() { return address; }

    public String getCity() { return address.city; }

    public String getDistrict() { return address.district; }

    /** Accuracy in metres of a GPS fix. */
    public float getRadius() { return 10f; }

    /** The device reports no heading. */
    public float getDirection() { return 0f; }

    public int getLocType() { return TypeGpsLocation; }
}
