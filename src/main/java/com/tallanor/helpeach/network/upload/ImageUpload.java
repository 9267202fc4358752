/*
 * Uploads one file as a multipart POST over HttpURLConnection, with the body built by Apache's
 * MultipartEntityBuilder. The instance form fixes the avatar endpoint and part name, while the
 * static upload is shared within the package by callers that pass their own url and part name. The
 * body is streamed through ProgressOutputStream, which turns bytes written into percent callbacks.
 * The reply is then read as UTF-8 and routed to onComplete or onError. Every callback runs
 * synchronously on the calling thread.
 */
package com.tallanor.helpeach.network.upload;

import com.tallanor.helpeach.network.Apis;
import com.tallanor.helpeach.network.NetworkClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 头像上传: posts one image file as the multipart part "avatar" to the image server. uploadFile
 * blocks, and the listener is called on the uploading thread.
 */
public class ImageUpload {

    public interface IImageUploadListener {
        void onPreExecute();

        void onProgress(int progress);

        /**
         * @param json the server's answer: {"url", "thumb_url"} or {"error"}
         */
        void onComplete(String json);

        void onError(String msg);
    }

    private static final int TIMEOUT = 30000;

    private final IImageUploadListener listener;

    public ImageUpload(IImageUploadListener listener) {
        this.listener = listener;
    }

    public void uploadFile(File file) {
        upload(Apis.UPLOAD_IMAGE, "avatar", file, listener);
    }

    /**
     * Posts file as the part partName to url (through NetworkClient.resolve), reporting the share
     * sent in percent, then the answer (any JSON object the server sends, or any 2xx body) or the
     * failure.
     */
    static void upload(String url, String partName, File file, IImageUploadListener listener) {
        listener.onPreExecute();
        // A null path, a missing file or a directory is reported through onError, still after
        // onPreExecute has fired.
        if (file == null || !file.isFile()) {
            listener.onError("文件不存在");
            return;
        }
        HttpURLConnection conn = null;
        try {
            HttpEntity entity = MultipartEntityBuilder.create().addPart(partName, new FileBody(file)).build();
            // When the multipart length cannot be computed up front, total stays at zero or below
            // and count then reports no progress.
            long total = entity.getContentLength();
            conn = (HttpURLConnection) new URL(NetworkClient.resolve(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            if (total > 0) {
                // Fixed-length streaming sends bytes as they are written rather than collecting
                // the whole body first, so progress follows the real transfer. It needs the exact
                // length, which the entity supplies.
                conn.setFixedLengthStreamingMode(total);
            }
            OutputStream out = new ProgressOutputStream(conn.getOutputStream(), total, listener);
            entity.writeTo(out);
            // Closing pushes the last multipart bytes to the connection before the response is
            // requested.
            out.close();

            int code = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. getErrorStream can
            // return null, and that case is read as an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            // A JSON object body counts as an answer even with an error status, so the server's
            // {"error"} reply reaches onComplete. For example, a 500 with "{...}" goes to
            // onComplete, while a 500 with an HTML page goes to onError with the code appended.
            if (code / 100 == 2 || body.trim().startsWith("{")) {
                listener.onComplete(body);
            } else {
                listener.onError("上传失败(" + code + ")");
            }
        } catch (IOException e) {
            // Every I/O failure, including a connect or read that exceeds the 30-second TIMEOUT,
            // maps to the same network error message.
            listener.onError("上传失败，请检查网络");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Counts the bytes written and reports each new whole percent of total.
     */
    private static class ProgressOutputStream extends FilterOutputStream {
        private final long total;
        private final IImageUploadListener listener;
        private long written;
        private int lastPercent = -1;

        ProgressOutputStream(OutputStream out, long total, IImageUploadListener listener) {
            super(out);
            this.total = total;
            this.listener = listener;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        private void count(int len) {
            // With an unknown length no percentage can be computed, so nothing is reported.
            if (total <= 0) {
                return;
            }
            written += len;
            // For example, with total 2000 and written 1010 the percent is 50. A callback fires
            // only when the whole percent changes, so values from 0 to 100 arrive at most once
            // each.
            int percent = (int) (written * 100 / total);
            if (percent != lastPercent) {
                lastPercent = percent;
                listener.onProgress(percent);
            }
        }
    }
}
