package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: an overlay image; the stand-in map draws none.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
