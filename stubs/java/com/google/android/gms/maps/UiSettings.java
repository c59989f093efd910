/*
 * Stand-in for the Google Play services class UiSettings: the map's UI switches. Nothing is drawn,
 * so they change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
