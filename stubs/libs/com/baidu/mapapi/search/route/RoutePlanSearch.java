package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch; the app declares one and only destroys it.
 */
public class RoutePlanSearch {

    public void destroy() {
    }
}
