/* Plain stand-in for Google Maps' UiSettings: the map draws nothing, so the settings change nothing. */
package com.google.android.gms.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
