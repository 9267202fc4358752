package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's RouteLine; the app only declares a field of this type.
 */
public class RouteLine {
}
