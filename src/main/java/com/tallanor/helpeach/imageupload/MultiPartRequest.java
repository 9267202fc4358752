/*
 * Collects text values and files by parameter name for a multipart upload and returns each kind as
 * a map.
 */
package com.tallanor.helpeach.imageupload;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {

    void addStringUpload(String param, String value);

    void addFileUpload(String param, File file);

    Map<String, String> getStringUploads();

    Map<String, File> getFileUploads();
}
