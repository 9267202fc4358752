package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Not part of the Baidu SDK: the made-up gazetteer the stand-ins share (LocationClient, GeoCoder,
 * PoiSearch, SuggestionSearch). Places lie on a grid of 0.001 degree; a place's uid, name and
 * address are built from its grid coordinates, so every answer follows from the coordinates or
 * keyword asked about. The city is the device's city, the setting helpeach.location.city (code:
 * helpeach.location.citycode); null when unset.
 */
public final class Places {

    private static volatile LatLng lastAsked;

    private Places() {
    }

    public static String city() {
        return System.getProperty("helpeach.location.city");
    }

    public static String cityCode() {
        return System.getProperty("helpeach.location.citycode");
    }

    public static String address(double latitude, double longitude) {
        String city = city();
        return (city == null ? "" : city) + String.format(Locale.US, "纬度%.6f 经度%.6f", latitude, longitude);
    }

    /** The place nearest to the point first, then its four neighbours. */
    public static List<PoiInfo> near(LatLng point) {
        lastAsked = point;
        long i = Math.round(point.latitude * 1000);
        long j = Math.round(point.longitude * 1000);
        List<PoiInfo> list = new ArrayList<PoiInfo>();
        list.add(place(i, j));
        list.add(place(i + 1, j));
        list.add(place(i - 1, j));
        list.add(place(i, j + 1));
        list.add(place(i, j - 1));
        return list;
    }

    /** Places for a keyword, near the point last asked about (no uid when none was). */
    public static List<PoiInfo> matching(String keyword) {
        String[] suffixes = {"", "路", "广场"};
        LatLng around = lastAsked;
        List<PoiInfo> list = new ArrayList<PoiInfo>();
        for (int n = 0; n < suffixes.length; n++) {
            PoiInfo poi = new PoiInfo();
            if (around != null) {
                poi = place(Math.round(around.latitude * 1000) + 2 + n, Math.round(around.longitude * 1000) + 2 - n);
            }
            poi.name = keyword + suffixes[n];
            list.add(poi);
        }
        return list;
    }

    /** The place with this uid, or null when the uid is not one of the gazetteer's. */
    public static PoiInfo byUid(String uid) {
        try {
            String[] ij = uid.split("_");
            return place(Long.parseLong(ij[0]), Long.parseLong(ij[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static PoiInfo place(long i, long j) {
        PoiInfo poi = new PoiInfo();
        poi.uid = i + "_" + j;
        poi.location = new LatLng(i / 1000.0, j / 1000.0);
        String where = String.format(Locale.US, "纬度%.3f 经度%.3f", i / 1000.0, j / 1000.0);
        poi.name = "地点(" + where + ")";
        String city = city();
        poi.address = (city == null ? "" : city) + where;
        return poi;
    }
}
