/*
 * Builds the POST request that edits the user's profile (avatar URL, nickname, sex, signature, a
 * label list and group id), sent with the access token.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;
import com.tallanor.helpeach.network.resp.GetUserInfoResp;

import java.util.List;

/**
 * 用户信息修改
*/
public class UserinfoEditReq extends BaseReq {
	@Expose
	private String access_token;
	
	/**
	 * 用户头像
	 */
	@Expose
	private String headimgurl;
	/**
	 *用户昵称
	 */
	@Expose
	private String nickname;
	/**
	 *用户性别
	 */
	@Expose
	private String sex;
	@Expose
	private String signature;
	
	
	/**
	 * Uses the same label type as the user info response.
	 */
	@Expose
	private List<GetUserInfoResp.Label> label;
	
	@Expose
	private String group_id;
	

	/**
	 * @param token
	 * @param imageUrl 头像地址
	 * @param nickname
	 * @param sex 性别
	 * @param signature
	 * @param label
	 * @param group_id
	 */
	public UserinfoEditReq(String token,String imageUrl, String nickname, String sex, String signature, List<GetUserInfoResp.Label> label,
			String group_id) {
		super("https://m.service.example/api/v1/user", Request.Method.POST);
		this.access_token = token;
		this.headimgurl = imageUrl;
		this.nickname = nickname;
		this.sex = sex;
		this.signature = signature;
		// The label list reference is stored, not copied, and any null argument leaves its field
		// null.
		this.label = label;
		this.group_id = group_id;
		

	}

}
