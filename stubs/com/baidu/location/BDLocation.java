// Stand-in for the Baidu location SDK (not served by the registries): one location fix.
package com.baidu.location;

public class BDLocation {
    /** Fix from satellites, fix from the network, no fix. */
    static final int TypeGpsLocation = 61;
    static final int TypeNetWorkLocation = 161;
    static final int TypeNone = 62;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;
    private final int locType;
    private final Address address;

    BDLocation(double latitude, double longitude, float radius, String coorType, int locType, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
        this.locType = locType;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }

    /** Never null; fields that are not known are empty. */
    public Address getAddress() {
        return address;
    }
}
