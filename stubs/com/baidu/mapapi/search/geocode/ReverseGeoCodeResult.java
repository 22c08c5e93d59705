/*
 * Stand-in for the Baidu search SDK's reverse geocoding result (a device-bound SDK, not served
 * here): the address text, or null when nothing was found.
 */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
