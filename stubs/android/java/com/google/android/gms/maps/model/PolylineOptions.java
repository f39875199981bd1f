/* Stand-in for Google Maps' PolylineOptions: the app only creates them and never draws a line. */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
}
