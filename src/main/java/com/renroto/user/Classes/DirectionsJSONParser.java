/*
 * Reduces a directions reply to one total distance and one total duration per route. It adds up
 * the value fields of every leg and keeps the totals as decimal strings. A reply whose routes
 * array is empty yields an empty list.
 */
package com.renroto.user.Classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {

    // Per route: element 0 holds "distance" (metres), element 1 "duration" (seconds), summed over its legs
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                // The totals restart for each route; for example, legs of 1200 m and 800 m give a
                // distance of 2000.
                int distance = 0, duration = 0;
                for (int j = 0; j < jLegs.length(); j++) {
                    distance += jLegs.getJSONObject(j).getJSONObject("distance").getInt("value");
                    duration += jLegs.getJSONObject(j).getJSONObject("duration").getInt("value");
                }
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> hmDistance = new HashMap<String, String>();
                // Concatenating with an empty string turns the int total into its decimal text,
                // such as "2000".
                hmDistance.put("distance", "" + distance);
                path.add(hmDistance);
                HashMap<String, String> hmDuration = new HashMap<String, String>();
                hmDuration.put("duration", "" + duration);
                path.add(hmDuration);
                routes.add(path);
            }
        } catch (JSONException e) {
            // A malformed route stops parsing, and the routes completed before it are still
            // returned.
            e.printStackTrace();
        }
        return routes;
    }
}
