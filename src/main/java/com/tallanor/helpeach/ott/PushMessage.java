package com.tallanor.helpeach.ott;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the push channel: msg is the JSON text ParseUtil reads, mid the message id and
 * gid the id of the user it belongs to.
 */
public class PushMessage implements Parcelable {

    private String msg;
    private long mid;
    private long gid;

    public PushMessage(String msg, long mid, long gid) {
        this.msg = msg;
        this.mid = mid;
        this.gid = gid;
    }

    public String getMsg() {
        return msg;
    }

    public long getMid() {
        return mid;
    }

    /**
     * The "type" inside the msg JSON; "" when msg is not JSON or has no type.
     */
    public String getType() {
        try {
            // optString gives "" when "type" is absent, and a numeric type such as 5 comes back as
            // "5".
            return new JSONObject(msg).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: msg, mid, gid.
        dest.writeString(msg);
        dest.writeLong(mid);
        dest.writeLong(gid);
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the two readLong calls give mid and then
            // gid.
            return new PushMessage(source.readString(), source.readLong(), source.readLong());
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
