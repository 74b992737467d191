/*
 * Part of the AMap SDK stand-in (no registry serves the SDK): the places its search and location
 * stand-ins know. They are the bank branches and ATMs of the server stand-in's data file
 * (standin/server/data.json, "branches") on the class path, each with its bank, city, name, address
 * and position. Not a class of the SDK.
 */
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class StandInPlaces {

    private StandInPlaces() {
    }

    /** The branches and ATMs of the data file, or none when it can't be read. */
    public static List<JSONObject> all() {
        List<JSONObject> places = new ArrayList<JSONObject>();
        try (InputStream in = StandInPlaces.class.getResourceAsStream("/standin/server/data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONArray branches = new JSONObject(out.toString("UTF-8")).getJSONArray("branches");
            for (int i = 0; i < branches.length(); i++) {
                places.add(branches.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /** Distance in metres between two points on the earth (haversine). */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
