/*
 * Stand-in for the Baidu search SDK's GeoCoder (a device-bound SDK with its own servers, not served
 * here): answers from android.location.Geocoder on the context given to SDKInitializer. The answer
 * comes before the call returns; coordinates are the platform's, not converted to bd09ll.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        if (SDKInitializer.getContext() == null) {
            throw new IllegalStateException("SDKInitializer.initialize has not been called");
        }
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        String query = (option.city == null ? "" : option.city) + option.address;
        Address address = first(() -> geocoder().getFromLocationName(query, 1));
        // A failed or empty platform lookup reaches the listener as a result whose location is
        // null, with no error code, while the SDK's results carry an error state such as a network
        // error or no result found.
        listener.onGetGeoCodeResult(new GeoCodeResult(address == null || !address.hasLatitude()
                ? null : new LatLng(address.getLatitude(), address.getLongitude())));
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        Address address = first(() -> geocoder().getFromLocation(option.location.latitude, option.location.longitude, 1));
        listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address == null ? null : address.getAddressLine(0)));
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private interface Lookup {
        List<Address> run() throws IOException;
    }

    private static Address first(Lookup lookup) {
        try {
            List<Address> addresses = lookup.run();
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Geocoder geocoder() {
        return new Geocoder(SDKInitializer.getContext());
    }
}
