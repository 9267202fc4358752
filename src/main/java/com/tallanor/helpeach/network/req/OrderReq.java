/*
 * Creates an order: thirteen caller values, from location and fee to city code, address and pay
 * type, become JSON fields POSTed to the order endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class OrderReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String content;
    @Expose
    private String lat;
    @Expose
    private String lng;
    /**
     * address_type is the only int field, so it is serialized as a JSON number; for example, 2
     * becomes "address_type":2. Each other non-null value goes out as a JSON string.
     */
    @Expose
    private int address_type;
    @Expose
    private String number;
    @Expose
    private String fee;
    @Expose
    private String distance;
    @Expose
    private String wait_time;
    @Expose
    private String city_code;
    @Expose
    private String address_name;
    @Expose
    private String address_info;
    @Expose
    private String pay_type;

    /**
     * The arguments are stored as given, in the same order as the fields, and none of them is
     * checked or defaulted here.
     */
    public OrderReq(String access_token,String content,String lat,String lng,int address_type,String number,String fee,
                    String distance,String wait_time,String city_code,String address_name,String address_info,String pay_type){
        super("https://api.service.example/api/v1/order",Request.Method.POST);
        this.access_token = access_token;
        this.content = content;
        this.lat = lat;
        this.lng = lng;
        this.address_type = address_type;
        this.number = number;
        this.fee = fee;
        this.distance = distance;
        this.wait_time = wait_time;
        this.city_code = city_code;
        this.address_name = address_name;
        this.address_info = address_info;
        this.pay_type = pay_type;
    }

}
