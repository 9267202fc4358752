package com.tallanor.helpeach.adapter;

/**
 * One place in SerPlaceFragment's list: a search suggestion or a POI near the chosen point.
 * latLng is "lat,lng", or null while the place has no coordinates.
 */
public class SerPlaceBean {

    private String name;
    private String uid;
    private String city;
    private String address;
    /**
     * Kept as a "lat,lng" text, for example "39.9,116.4", not as numbers.
     */
    private String latLng;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The setter is setIsSelected, not setSelected, so callers must use this name.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
