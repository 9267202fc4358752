/*
 * Uploads an image file as a multipart POST and parses the reply as a JSON object. The constructor
 * builds the multipart entity once from the token and file path. Netroid then reads the content
 * type through getBodyContentType and the bytes through getBody, and passes the response to
 * parseNetworkResponse, whose result reaches the listener given to the constructor.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像上传
*/
public class UpLoadImageReq extends Request<JSONObject> {

    /**
     * Built once and used for both the content type and the body, so the multipart boundary in the
     * header matches the one written into the body.
     */
    private HttpEntity mHttpEntity;
    private CommonListener mListener;

    /**
     * @param token     access_token
     * @param imagePath 图片路径
     * @param listener
     */
    public UpLoadImageReq(String token, String imagePath, CommonListener listener) {
        // The listener goes to the Netroid Request base class, which delivers the parsed result or
        // error.
        super(Method.POST, "http://203.0.113.10:3389/upload", listener);
        mHttpEntity = buildMultipartEntity(token, imagePath);

    }

    private HttpEntity buildMultipartEntity(String token, String imagePath) {
        File file = new File(imagePath);
        return buildMultipartEntity(token, file);
    }

    private HttpEntity buildMultipartEntity(String token, File file) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        FileBody fileBody = new FileBody(file);
        builder.addPart("avatar", fileBody);
        try {
            builder.addPart("access_token", new StringBody(token));
            builder.addPart("avatar", fileBody);
        } catch (UnsupportedEncodingException e) {
            // If the token part cannot be encoded, the error is only printed and the entity is
            // still built and returned.
            e.printStackTrace();
        }
        return builder.build();
    }

    @Override
    public String getBodyContentType() {
        // Returns the entity's multipart content type, which includes the boundary the body uses.
        return mHttpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole entity, file included, is written into memory; an IOException is rethrown
            // as AuthFailureError, the only checked error getBody declares.
            mHttpEntity.writeTo(bos);
        } catch (IOException e) {
            Logger.e("error", "IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError(e.getMessage());
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;

        try {
            // Decodes the bytes with the charset the response carries, then parses the text as one
            // JSON object.
            String jsonString = new String(response.data, response.charset);
            Logger.d("", "响应：" + getUrl() + jsonString);
            result = Response.success(new JSONObject(jsonString), response);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset yields a NetroidError and text that is not a JSON object
            // yields a ParseError, so the caller receives an error response instead of a null one.
            result = Response.error(new NetroidError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
