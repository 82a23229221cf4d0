/*
 * Runs in two stages. doInBackground fetches the first url as UTF-8 text, reads
 * routes[0].overview_polyline.points from the JSON and decodes it into coordinates. onPostExecute,
 * on the main thread, then draws them on the constructor's map as a blue polyline 8 pixels wide.
 * Any exception or an empty routes array yields null, which draws nothing.
 */
package com.daldeto.doctoreleks.fragment;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a Directions answer and draws its route on the map.
 */
public class DownloadTask extends AsyncTask<String, Void, List<LatLng>> {

    private final GoogleMap mMap;

    public DownloadTask(GoogleMap map) {
        mMap = map;
    }

    @Override
    protected List<LatLng> doInBackground(String... urls) {
        try {
            JSONArray routes = new JSONObject(downloadUrl(urls[0])).getJSONArray("routes");
            if (routes.length() > 0) {
                return decodePolyline(routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            mMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(Color.BLUE));
        }
    }

    private String downloadUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getInputStream throws for HTTP error codes, which doInBackground turns into null.
            InputStream stream = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            return result.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Decodes an encoded polyline: each coordinate is a zig-zag varint in 5-bit chunks offset by
     * 63, stored as the difference to the previous point in 1e-5 degrees.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int value = 0;
                int chunk;
                do {
                    // Subtracting 63 makes each char a 6-bit value: bit 0x20 means another chunk
                    // follows, and the low 5 bits carry data, least significant first. A char with
                    // code 95 gives 32, a continuing chunk with data 0.
                    chunk = encoded.charAt(index++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Undoes the zig-zag step, where odd values are negative: 3 becomes ~1 = -2, and 4
                // becomes 2.
                result[i] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            // Each pair is a delta from the previous point, hence the running sums.
            lat += result[0];
            lng += result[1];
            // The sums are in 1e-5 degrees, so a running lat of 3850000 gives 38.5.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
