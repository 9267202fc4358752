package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 得到问题列表
 */
public class QuestionReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String page;
    @Expose
    private String keyword;

    @Expose
    private String state;

    /**
     * @param token   access_token
     * @param page    页数
     * @param keyword 查找关键字
     * @param state   问题状态，为 null 时不发送
     */
    public QuestionReq(String token, String page, String keyword, String state) {
        super("https://m.service.example//api/v1/questions", Request.Method.POST);
        this.access_token = token;
        this.page = page;
        this.keyword = keyword;
        // A null state leaves the field null; any other value, including an empty string, is
        // stored as given.
        if (state != null)
            this.state = state;
    }
}
