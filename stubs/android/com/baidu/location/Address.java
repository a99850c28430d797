// Plain stand-in for the Baidu location SDK's Address (a device, not rebuilt): the parts of the reported address.
package com.baidu.location;

public class Address {
    public final String address;
    public final String city;
    public final String district;
    public final String street;

    Address(String address, String city, String district, String street) {
        this.address = address;
        this.city = city;
        this.district = district;
        this.street = street;
    }
}
