package com.baidu.mapapi.overlayutil;

/**
 * Stand-in for the Baidu map demo's OverlayManager; the app only declares a field of this type.
 */
public abstract class OverlayManager {
}
