/*
 * Holds one avatar's image URL, readable through its single getter.
 */
package com.tallanor.helpeach.model;

/**
 * One stock avatar.
 */
public class HeadPicture {
    private String avatar_url;

    public String getAvatar_url() {
        return avatar_url;
    }
}
