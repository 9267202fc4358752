/*
 * Carries an order push message (its text, order id and sender flag) together with the type and
 * message id held by the parent, and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR must stay in step: both handle the same five strings in the same
 * order, so adding a field means changing both.
 */
package com.tallanor.helpeach.ott;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:订单消息
 */

public class OrderMessageBean extends PushMessageBean implements Parcelable {

    private String message;
    private String orderId;
    /**
     * Kept as the raw string from the push payload; nothing here converts it to a boolean.
     */
    private String isSender;


    public OrderMessageBean(String type, String message, String orderId, String isSender,String mId) {
        super(type,mId);
        this.message = message;
        this.orderId = orderId;
        this.isSender = isSender;
    }

    /**
     * Used by CREATOR, which then assigns every field directly, including the inherited type and
     * mId.
     */
    public OrderMessageBean() {
        super();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getIsSender() {
        return isSender;
    }

    public void setIsSender(String isSender) {
        this.isSender = isSender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, message, orderId, isSender, mId; createFromParcel reads in exactly
        // this order, and any mismatch shifts every later field.
        dest.writeString(type);
        dest.writeString(message);
        dest.writeString(orderId);
        dest.writeString(isSender);
        dest.writeString(mId);
    }

    public static final Parcelable.Creator<OrderMessageBean> CREATOR = new Parcelable.Creator<OrderMessageBean>() {
        @Override
        public OrderMessageBean createFromParcel(Parcel source) {
            OrderMessageBean bean = new OrderMessageBean();
            bean.type = source.readString();
            bean.message = source.readString();
            bean.orderId = source.readString();
            bean.isSender = source.readString();
            bean.mId = source.readString();
            return bean;
        }

        @Override
        public OrderMessageBean[] newArray(int size) {
            return new OrderMessageBean[size];
        }

    };
}
