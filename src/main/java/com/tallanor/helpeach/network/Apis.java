/*
 * Holds the app's endpoint URLs as string constants, nearly all formed by appending a relative
 * path to SERVER_URL; the two upload addresses are instead full URLs with their own host and port.
 * Each field is a static final String set from a constant expression, so the compiler copies its
 * value into every class that reads it. A change to SERVER_URL or to a path therefore reaches
 * callers only after they are recompiled as well. Nothing here adds query strings or parameters;
 * the strings are used as they stand.
 */
package com.tallanor.helpeach.network;

/**
 * All api should be fetch form this class
 */
public class Apis {
    /**
     * Ends in a slash, so a path appended without a leading slash gets exactly one separator; for
     * example LOGIN becomes SERVER_URL followed by users/sign_in.json.
     */
    public static final String SERVER_URL = "https://m.server.example/";

    /**
     * 登录接口
     */
    public static final String LOGIN = SERVER_URL + "users/sign_in.json";

    /**
     * 注册接口
     */
    public static final String REGISTER = SERVER_URL + "users";

    /**
     * 重置密码接口
     */
    public static final String RESET_PASSWORD = SERVER_URL + "users/update";

    /**
     * 注册/找回密码 验证短信验证码
     */

    public static final String VERIFY_MSG_CODE = SERVER_URL + "api/v1/check_code";

    /**
     * 获取验证码接口
     */
    public static final String GET_CODE = SERVER_URL + "api/v1/code";

    /**
     * 跑腿圈
     */
    public static final String TRANSACT = SERVER_URL + "/api/v1/orders/hall";

    /**
     * 我发布的
     */
    public static final String ORDERS = SERVER_URL + "api/v1/orders";
    /**
     * 随机挑选n个人(n个人对当前订单进行回复)
     */
    public static final String RANDOM = SERVER_URL + "api/v1/orders/random";

    /**
     * 评论接口
     */
    public static final String GET_TOPIC_COMMENTS = SERVER_URL + "api/v1/topic/comments";
    /**
     * Topic, order and question each have a plural comments path and a singular comment path, and
     * the field names pair the singular path with adding a comment.
     */
    public static final String GET_TOPIC_COMMENT_ADD = SERVER_URL + "api/v1/topic/comment";
    public static final String GET_ORDER_COMMENTS = SERVER_URL + "api/v1/order/comments";
    public static final String GET_ORDER_COMMENT_ADD = SERVER_URL + "api/v1/order/comment";
    /**
     * Question comments follow the same plural/singular split as topics and orders, but these
     * names have no GET_ prefix.
     */
    public static final String QUESTION_COMMENTS = SERVER_URL + "api/v1/question/comments";
    public static final String QUESTION_ADD_COMMENT = SERVER_URL + "api/v1/question/comment";

    /**
     * Resolves to exactly the same URL as ORDERS, so the two constants differ only by name.
     */
    public static final String RANDOM_ONE = SERVER_URL + "api/v1/orders";
    /**
     * 机器人接口
     */
    public static final String ROBOT = SERVER_URL + "api/v1/tips";
    /**
     * 修改密码接口
     */
    public static final String MODIFY_PASSWORD = SERVER_URL + "/users/update";

    /**
     * 勾选，取消勾选
     */
    public static final String DELETE = SERVER_URL + "/api/v1/order/delete";

    /**
     * 退出登录接口
     */
    public static final String USER_EXIT = SERVER_URL + "users/sign_out";

    /**
     * 用户信息接口
     */
    public static final String GET_USERINFO = SERVER_URL + "api/v1/user/get_user_info";
    /**
     * The bare user path, which the other api/v1/user endpoints here extend with a further
     * segment.
     */
    public static final String USERINFO_EDIT = SERVER_URL + "api/v1/user";
    /**
     * Uses the plural avatars path directly under api/v1 rather than a path under api/v1/user.
     */
    public static final String HEAD_PICTURE = SERVER_URL + "api/v1/avatars";

    // 发布订单接口
    public static final String ORDER = SERVER_URL + "api/v1/order";

    // 更新客户端地理位置接口
    public static final String UPDATE_LOCATION = SERVER_URL + "api/v1/location/update";

    // 获取可接订单
    public static final String GRAB = SERVER_URL + "api/v1/orders/grab";

    // 获取推荐关注人
    public static final String RECOMMEND = SERVER_URL + "api/v1/user/recommender";

    // 获取发布者详情
    public static final String ORIGINATOR = SERVER_URL + "api/v1/order/originator";

    // 申请接单
    public static final String APPLY = SERVER_URL + "api/v1/order/apply";

    // 回复接单申请
    public static final String ORDER_REPLY = SERVER_URL + "api/v1/order/reply_apply";

    // 关注
    public static final String FOLLOWER = SERVER_URL + "api/v1/order/follower";

    // 验证旧的手机号
    public static final String VERIFY_OLD_CODE = SERVER_URL + "api/v1/user/check_old_phone";

    /**
     * 修改绑定的手机号新号
     */
    public static final String MODIFY_PHONE = SERVER_URL + "/api/v1/user/change_new_phone";

    // 提现
    public static final String GET_CASH = SERVER_URL + "api/v1/user/withdraw_cash";

    // 获取银联流水号，用以绑定银行卡
    public static final String BIND_BANK = SERVER_URL + "api/v1/user/bind_unionpay";

    // 查询绑定的银行卡
    public static final String QUERY_BANK = SERVER_URL + "api/v1/user/get_unionpay";

    // 获取支持银行列表
    public static final String BANK_LIST = SERVER_URL + "api/v1/user/get_banks";

    // 获取订单详情
    public static final String GET_ORDER_INFO = SERVER_URL + "api/v1/order/info";

    // 请求支付
    public static final String PAY = SERVER_URL + "api/v1/order/pay";

    // 删除发布的订单
    public static final String ORDER_DELETE = SERVER_URL + "api/v1/order/destroy";

    // 删除回复的订单
    public static final String ORDER_RESPONSE_DELETE = SERVER_URL + "api/v1/order/destroy_grab_order";

    // 投诉
    public static final String COMPLAIN = SERVER_URL + "api/v1/complaints/create";

    // 获取订单位置
    public static final String GET_LOCATION = SERVER_URL + "api/v1/order/get_location";

    // 意见反馈
    public static final String FEED_BACK = SERVER_URL + "api/v1/complaints/create";

    // 获取历史发布的人
    public static final String PUBLISH_HISTORY = SERVER_URL + "api/v1/order/history";

    // 对发布着进行评价
    public static final String RESPONSE_COMMENT = SERVER_URL + "api/v1/order/evaluation/follower_evaluation";

    // 对接单的人进行评价
    public static final String PUBLISH_COMMENT = SERVER_URL + "api/v1/order/evaluation/originator_evaluation";

    // 我的圈子接口
    public static final String MyCIRCLE = SERVER_URL + "api/v1/user/get_groups";

    // 获取圈子列表
    public static final String TOPICS = SERVER_URL + "api/v1/topics";

    // 获取在线订单的支付结果
    public static final String GET_ONLINE_PAY_STATUE = SERVER_URL + "api/v1/order/pay_query";

    // 提问支付
    public static final String QUESTION_PAY = SERVER_URL + "api/v1/question/pay";

    // 提问支付结果查询
    public static final String QUESTION_PAY_QUERY = SERVER_URL + "api/v1/question/pay_query";

    // 提问支付信息
    public static final String QUESTION_PAY_INFO = SERVER_URL + "api/v1/question/pay_info";
    // 发布提问
    public static final String POST_QUESTION = SERVER_URL + "api/v1/question";

    // 提问详情
    public static final String QUESTION_DETAILS = SERVER_URL + "api/v1/questions/details";

    // 回答问题
    public static final String QUESTION_ANSWER = SERVER_URL + "api/v1/answer";

    // 删除我的回答
    public static final String DELETE_MY_ANSWER = SERVER_URL + "api/v1/question/destroy_answer";

    // 删除我的提问
    public static final String DELETE_MY_QUESTION = SERVER_URL + "api/v1/question/destroy";

    // 我的回答
    public static final String MY_ANSWER = SERVER_URL + "/api/v1/answers/mine";

    // 我的提问
    public static final String MY_QUESTION = SERVER_URL + "/api/v1/questions/mine";

    // 选择最佳答案
    public static final String QUESTION_SET_BEST = SERVER_URL + "/api/v1/question/set_best";

    // 问题关闭
    public static final String QUESTION_CLOSE = SERVER_URL + "api/v1/question/delete";

    // 跑腿圈的提问大厅
    public static final String QUESTION_HALL = SERVER_URL + "/api/v1/questions";

    /**
     * cities and sensitive_words sit under api/v1, while protocols hangs directly off SERVER_URL,
     * as the users paths do.
     */
    public static final String GET_OPEN_CITY = SERVER_URL + "api/v1/cities";
    public static final String PROTOCOL = SERVER_URL + "protocols";
    public static final String GET_SENSITIVE_WORDS = SERVER_URL + "api/v1/sensitive_words";


    //图片信息
    public static final String UPLOAD_IMAGE = "http://203.0.113.10:3389/upload";
    /**
     * A complete URL with its own address, port and plain http scheme, so changing SERVER_URL does
     * not move it; it shares its port with UPLOAD_IMAGE but not its host.
     */
    public static final String CHAT_UPLOAD = "http://203.0.113.11:3389/upload";
    /**
     * The only path here that ends in a slash, so a further segment can be appended directly.
     */
    public static final String UPDATE = SERVER_URL + "api/v1/version/";
    public static final String CHAT = SERVER_URL + "api/v1/chat";//聊天
    /**
     * Order payment endpoints all sit under api/v1/order: this one, PAY, GET_PAYINFO and
     * GET_ONLINE_PAY_STATUE.
     */
    public static final String GET_ONLINE_ORDER = SERVER_URL + "api/v1/order/get_online_order"; // 获取在线订单支付URL

    public static final String GET_PAYINFO = SERVER_URL + "api/v1/order/pay_info";//获取支付码

    /**
     * Differs from GET_USERINFO only in its last segment, user_info against get_user_info.
     */
    public static final String QUERY_USERINFO_OTHER = SERVER_URL + "api/v1/user/user_info";//获取用户信息
    /**
     * Advertisements sit directly under api/v1 rather than under a user or order segment.
     */
    public static final String ADS = SERVER_URL + "api/v1/advertisements";//广告列表


}
