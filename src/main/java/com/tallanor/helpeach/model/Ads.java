package com.tallanor.helpeach.model;

/**
 * One banner ad: the image to show and the page opened when it is tapped.
 */
public class Ads {
    /**
     * Both fields are filled only by JSON parsing; the class has no setters.
     */
    private String path;
    private String url;

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
