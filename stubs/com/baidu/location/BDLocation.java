/*
 * Stand-in for the Baidu location SDK's fix (a device-bound SDK, not served here): coordinates
 * from android.location.Location, address fields from android.location.Address when asked for.
 * Fields that Address has no counterpart for (town, city and area codes) stay null.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(Location location, Address address) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getCountryCode() {
        return address == null ? null : address.getCountryCode();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getCityCode() {
        return null;
    }

    public String getTown() {
        return null;
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getStreetNumber() {
        return address == null ? null : address.getSubThoroughfare();
    }

    public String getAdCode() {
        return null;
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }
}
