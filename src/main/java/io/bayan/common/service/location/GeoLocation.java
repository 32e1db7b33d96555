package io.bayan.common.service.location;

import io.bayan.common.util.MapUtils;

import java.util.Map;

public class GeoLocation {
    /**
     * Angle between the meridian containing the location and the Prime Meridian
     */
    public double longitude;

    /**
     * Angle between the equatorial plane and the straight line that passes through
     * that point and through (or close to) the center of the Earth.
     */
    public double latitude;

    public String country;
    public String state;
    public String city;

    @SuppressWarnings("unchecked")
    public static GeoLocation fromMap(Map map) {
        if (MapUtils.isEmpty(map)) {
            return null;
        }

        return new GeoLocation(((Number) map.get("longitude")).doubleValue(),
                ((Number) map.get("latitude")).doubleValue(),
                (String) map.get("country"),
                (String) map.get("state"),
                (String) map.get("city"));
    }

    public GeoLocation(double longitude, double latitude,
                       String country, String state, String city) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.country = country;
        this.state = state;
        this.city = city;
    }
}
