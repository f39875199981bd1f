/* Stand-in for Google Places' PlaceAutocompleteFragment: a text field and a clear button; the text submitted from the
   field (IME action or Enter) is looked up through the geocode web API at System property "renroto.mapsapi", and the
   first result goes to the listener. There are no suggestions while typing, and the filter is not applied. */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_autocomplete_fragment, container, false);
        final View clear = view.findViewById(R.id.place_autocomplete_clear_button);
        TextView input = (TextView) view.findViewById(R.id.place_autocomplete_search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any editor action, or Enter on key down, starts one lookup of the whole text,
                // whereas the library's fragment opens Google's autocomplete screen when the field
                // is tapped.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    new SearchTask().execute(textView.getText().toString());
                }
                return true;
            }
        });
        return view;
    }

    public void setFilter(AutocompleteFilter filter) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private class SearchTask extends AsyncTask<String, Void, Place> {
        @Override
        protected Place doInBackground(String... text) {
            try {
                URL url = new URL(System.getProperty("renroto.mapsapi", "https://maps.googleapis.com")
                        + "/maps/api/geocode/json?address=" + URLEncoder.encode(text[0], "UTF-8"));
                String body;
                try (InputStream in = url.openStream()) {
                    body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
                JSONObject result = new JSONObject(body).getJSONArray("results").getJSONObject(0);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                String address = result.getString("formatted_address");
                // A result without a name field is named by its formatted address, unlike the
                // library, whose Place carries the place's own name.
                return new Place(result.optString("name", address), address,
                        new LatLng(location.getDouble("lat"), location.getDouble("lng")));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Place place) {
            if (listener == null) {
                return;
            }
            if (place != null) {
                listener.onPlaceSelected(place);
            } else {
                // AsyncTask has its own Status, hence the full name
                listener.onError(new com.google.android.gms.common.api.Status(CommonStatusCodes.ERROR, "No place found"));
            }
        }
    }
}
