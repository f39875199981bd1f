/* Stand-in for Google Maps' BitmapDescriptor: names a marker icon by hue or by drawable resource (0 when not used). */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
