package com.tallanor.helpeach.model;

/**
 * One circle (group) a user can join.
 */
public class Circles {
    /**
     * Both fields are filled only by JSON parsing; the class has no setters.
     */
    private String group_id;
    private String group_name;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }
}
