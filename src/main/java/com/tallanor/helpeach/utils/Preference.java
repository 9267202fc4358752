/*
 * Stores and reads the sensitive-word version string in the app's private "helpeach" shared
 * preferences. The getter returns "1.0" until a version is saved.
 */
package com.tallanor.helpeach.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    public static final String SHARED_PREFERENE_NAME = "helpeach";
    public static final String SENSITIVE_WORD_VERSION = "sensitive_word_version";

    private Context context;
    private SharedPreferences sharedPreferences;

    public Preference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENE_NAME, Context.MODE_PRIVATE);
    }

    public void setSensitiveWordVersion(String versionId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SENSITIVE_WORD_VERSION, versionId);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public String getSensitiveWordVersion() {
        return sharedPreferences.getString(SENSITIVE_WORD_VERSION, "1.0");
    }

}
