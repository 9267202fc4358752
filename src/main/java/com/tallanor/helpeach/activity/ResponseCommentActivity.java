/*
 * Lets the user rate and comment on each follower of an order, then submit all of the reviews at
 * once. onCreate reads the access token, the order id and the follower list from the intent.
 * initView inflates one row per follower and keeps the rows in mAddViews in the same order as
 * followrs. Tapping the title's right button runs getContent, which rebuilds mCommentList from the
 * rows and empties it if any comment contains a sensitive word. responseComment is sent only when
 * every row has produced an entry. On success the activity returns RESULT_OK and closes.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.model.CommentList;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.ResponseCommentReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 响应人评论
 */
public class ResponseCommentActivity extends BaseTitleActivity {
	
	private LinearLayout layoutAdd;
	List<CommentList> mCommentList = new ArrayList<CommentList>();
	/**
	 * onCreate replaces this list with the one passed under the key list. Row i in mAddViews
	 * matches entry i here.
	 */
	ArrayList<GetOrderDetailsResp.Follower> followrs = new ArrayList<GetOrderDetailsResp.Follower>();
	List<View> mAddViews = new ArrayList<View>();
	
	private String access_token, order_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		access_token = BaseApplication.getAccessToken(this);
        Bundle bundle = getIntent().getExtras();
        // Expects the extras orderId and list. The size of the follower list decides how many rows
        // get built.
        order_id = bundle.getString("orderId");
        followrs = (ArrayList) bundle.getSerializable("list");
		initView();
	}

	private void initView() {
		initTitleBar("评价", "", R.drawable.btn_back_selector, "完成", NO_RES_ID);
		layoutAdd = (LinearLayout) findViewById(R.id.linearAdd);
		for (int i = 0; i < followrs.size(); i++) {
			View view = addView(followrs, i);
			layoutAdd.addView(view);
			mAddViews.add(view);
	    }	
	}
	
	
    @Override  
    protected void titleRightButtonEvent() {
    	super.titleRightButtonEvent();
    	getContent();
    	// 有评论含敏感词时不提交
    	if (mCommentList.size() < mAddViews.size()) {
    		return;
    	}
	    responseComment(access_token, order_id, mCommentList);	
    }
	
	private View addView(final ArrayList<GetOrderDetailsResp.Follower> followers, int i) {
		GetOrderDetailsResp.Follower follower = followers.get(i);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.list_item_more_comment, null);
		view.setLayoutParams(lp);
		// The follower is stored as the row's tag, but getContent looks up follower data in
		// followrs by index rather than through this tag.
		view.setTag(follower);
		RatingBar rbComments = (RatingBar) view.findViewById(R.id.ratingBar);
		EditText text = (EditText) view.findViewById(R.id.etComment);
		CircleImageView mHeadView = (CircleImageView) view.findViewById(R.id.civ_portrait);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		if (!TextUtils.isEmpty(follower.getHeadimgurl())){
			ImageLoader.getInstance().displayImage(follower.getHeadimgurl(), mHeadView, DisplayOpitionFactory.sHeaderDisplayOption);
		}  
		tvName.setText(follower.getNickname());

		rbComments.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Setting a rating of 0 back to 1 keeps every score at one star or more, so a
				// cleared bar can't submit a zero.
				if (rating == 0) {
					ratingBar.setRating(1);
				}
			}
		});
		return view;
	} 

    
   public void getContent() {
	   // The list is cleared first, so repeated taps rebuild it from scratch instead of adding
	   // duplicate entries.
	   mCommentList.clear();
		for (int i = 0; i < mAddViews.size(); i++) {
			RatingBar rb = (RatingBar) mAddViews.get(i).findViewById(
					R.id.ratingBar);
			EditText et = (EditText) mAddViews.get(i).findViewById(
					R.id.etComment);
			CommentList commentList = new CommentList();
			commentList.setUser_id(followrs.get(i).getUser_id());
			commentList.setComment(et.getText().toString().trim());
			// The float rating is truncated to a whole number sent as a string; for example, 3.5
			// becomes "3".
			commentList.setScore(String.valueOf(new Float(rb.getRating()).intValue()));
			// Each entry is added before its word check, so the clear below also has to remove
			// this one.
			mCommentList.add(commentList);
			SensitivewordFilter filter = SensitivewordFilter.getInstance(this);
			boolean isContainSensitiveWord = filter.isContaintSensitiveWord(
					et.getText().toString().trim(), 1);    //匹配规则
			if(isContainSensitiveWord){
				ToastUtils.showToast(this,"您输入的文字描述包含敏感词汇");
				et.requestFocus();
				// Clearing and returning on the first match leaves the later rows unchecked and
				// makes the list shorter than mAddViews, which titleRightButtonEvent treats as the
				// signal not to submit.
				mCommentList.clear();
				return;
			}
		}
	}
   
   private void responseComment(String access_token, String order_id, List<CommentList> list) {
		 BaseReq req =new ResponseCommentReq(access_token, order_id, list);
		 CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this,true) {
			@Override
			public void onSuccess(JSONObject response) {
				BaseResp resp =new Gson().fromJson(response.toString(), BaseResp.class);
				if(resp.isSuccess()){

					Toast.makeText(ResponseCommentActivity.this, "评价响应人成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the calling screen that the reviews were accepted.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.showToast(ResponseCommentActivity.this, resp.getMessage());
				}
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}
  

}
