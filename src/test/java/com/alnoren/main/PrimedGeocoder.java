package com.alnoren.main;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Geocoder shadow that every instance answers from the same primed list. */
@Implements(Geocoder.class)
public class PrimedGeocoder {
    public static List<Address> addresses = new ArrayList<>();
    public static String lastName;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        lastName = locationName;
        return addresses;
    }

    public static Address address(double latitude, double longitude, String line) {
        Address address = new Address(java.util.Locale.CHINA);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, line);
        return address;
    }
}
