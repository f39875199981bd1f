/* Stand-in for Google Maps' SupportMapFragment: only declared, the app never shows one. */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
