/*
 * Shadows Geocoder so tests decide what reverse geocoding finds. A test fills the static addresses
 * list, usually through address(). getFromLocation then returns up to maxResults of those
 * addresses whatever the coordinates, and the resetter empties the list between tests.
 */
package com.teldatec.quran;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder as the host gives it: Robolectric's ShadowGeocoder answers each new
 * Geocoder with no address, so a test names here the addresses the device finds for a place
 * (register with @Config(shadows = HostGeocoder.class)).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Shared by every Geocoder instance; its order matters, because getFromLocation returns its
     * leading entries.
     */
    public static List<Address> addresses = new ArrayList<>();

    /** An address as the platform's geocoder gives it: one formatted line and its parts. */
    public static Address address(String line, String city, String state, String country) {
        Address address = new Address(java.util.Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryName(country);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        // Reported as present, so code that checks isPresent before geocoding goes on to call
        // getFromLocation.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a new list holding the first min(maxResults, size) entries. With three addresses
        // and maxResults 1 the caller gets only the first, and with none it gets an empty list.
        // Changes the caller makes leave the static list untouched.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Resetter
    public static void reset() {
        // Robolectric calls this between tests, so addresses one test set up are not seen by the
        // next.
        addresses = new ArrayList<>();
    }
}
