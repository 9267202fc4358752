/*
 * Everything is computed from the point at construction. Calling Places.near also records that
 * point for later keyword searches. The address detail carries only the city, and
 * getBusinessCircle always gives an empty string.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point and the places
 * around it, from the stand-ins' gazetteer (Places).
 */
public class ReverseGeoCodeResult extends SearchResult {

    private final String address;
    private final AddressComponent addressDetail = new AddressComponent();
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng point) {
        address = Places.address(point.latitude, point.longitude);
        addressDetail.city = Places.city();
        poiList = Places.near(point);
    }

    public static class AddressComponent {
        public String city;

        @Override
        public String toString() {
            return "city=" + city;
        }
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getBusinessCircle() {
        return "";
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
