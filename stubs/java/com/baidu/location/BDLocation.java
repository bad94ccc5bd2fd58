package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): one fix and its city.
 */
public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
