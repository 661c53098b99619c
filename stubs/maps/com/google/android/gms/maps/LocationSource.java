/* Plain stand-in for Google Maps' LocationSource, with the listener interface the app implements. */
package com.google.android.gms.maps;

import android.location.Location;

/**
 * This omits activate and deactivate, which Google Maps' LocationSource declares.
 */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
