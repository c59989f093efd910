/*
 * Stand-in for the Google Play services class CameraUpdateFactory. Pixel-based updates use the Web
 * Mercator projection with a world 256 dp wide at zoom 0.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each factory returns a CameraUpdate that builds a new CameraPosition from the current one and
 * the view size, with zoom clamped to [2, 21]. scrollBy turns the pixel offset into a fraction of
 * the Mercator world, and newLatLngBounds takes the largest zoom that fits the projected box
 * inside the padded view.
 */
public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
            }
        };
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double world = 256 * density * Math.pow(2, current.zoom);
                double x = toX(current.target.longitude) + xPixel / world;
                double y = toY(current.target.latitude) + yPixel / world;
                return new CameraPosition(new LatLng(toLatitude(y), toLongitude(x)), current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double west = toX(bounds.southwest.longitude), east = toX(bounds.northeast.longitude);
                double north = toY(bounds.northeast.latitude), south = toY(bounds.southwest.latitude);
                double fit = Math.min(Math.max(1, width - 2 * padding) / Math.max(east - west, 1e-12),
                        Math.max(1, height - 2 * padding) / Math.max(south - north, 1e-12));
                float zoom = (float) (Math.log(fit / (256 * density)) / Math.log(2));
                LatLng center = new LatLng(toLatitude((north + south) / 2), toLongitude((west + east) / 2));
                return new CameraPosition(center, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
            }
        };
    }

    /** Longitude to x in [0, 1) of the world. */
    private static double toX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to y in (0, 1) of the world, 0 at the north. */
    private static double toY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double toLongitude(double x) {
        return x * 360 - 180;
    }

    private static double toLatitude(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
