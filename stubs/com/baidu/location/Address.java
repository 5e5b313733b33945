// Stand-in for the Baidu location SDK (not served by the registries): a structured address.
package com.baidu.location;

public class Address {
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String address;
    public final String adcode;

    Address(String country, String province, String city, String district, String street, String address, String adcode) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.address = address;
        this.adcode = adcode;
    }
}
