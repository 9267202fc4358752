/*
 * Binds a list of comments to rows showing avatar, nickname, text, formatted time and nested
 * replies, with a section title only above the first row. The avatar opens the current user's
 * center or another user's center, and the reply button or any reply line calls OnCommentListener
 * with the comment id and either null or the tapped reply.
 */
package com.tallanor.helpeach.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.UserCenterActivity;
import com.tallanor.helpeach.activity.UserCenterOtherActivity;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.model.Comment;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

	private Context mContext;
	private List<Comment> mList;
	private OnCommentListener mListener;
	
	public CommentAdapter(Context c, List<Comment> mList, OnCommentListener listener) {
		this.mContext = c;
		this.mList = mList;
		this.mListener = listener;
	}
	
	/**
	 * replyUser is null when answering the comment itself and the tapped Comment.Reply when
	 * answering a reply.
	 */
	public interface OnCommentListener{
		void onComment(String comment_id, Comment.Reply replyUser);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; getView reads mList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment = mList.get(position);
		ViewHolder holder;
		// Rows are recycled: the holder is built once per inflated view and kept as its tag, and
		// every field is rebound below so no earlier comment shows through.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.civHeader = (ImageView) convertView.findViewById(R.id.civHeader);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			holder.layoutReply = (LinearLayout) convertView.findViewById(R.id.layoutReply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (position == 0) {
			holder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitle.setVisibility(View.GONE);
		}
		
		holder.tvName.setText(comment.getNickname());
		holder.tvContent.setText(comment.getContent());
		holder.tvTime.setText(DateUtils.formatTime(comment.getTime()));
		ImageLoader.getInstance().displayImage(comment.getHeadimgurl(), holder.civHeader, DisplayOpitionFactory.sHeaderDisplayOption);
		holder.civHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment whose user id equals BaseApplication.getUserId opens
				// UserCenterActivity without extras; anyone else's opens UserCenterOtherActivity
				// with their user_id.
				if (!BaseApplication.getUserId(mContext).equals(comment.getUser_id())) {
					Intent intent = new Intent(mContext, UserCenterOtherActivity.class);
					intent.putExtra("user_id", comment.getUser_id());
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, UserCenterActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		holder.tvReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onComment(comment.getComment_id(), null);
			}
		});
		// A recycled row still holds the previous comment's reply views, so they are cleared
		// before this comment's are added.
		holder.layoutReply.removeAllViews();
		for (final Comment.Reply reply : comment.getReply_lists()) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment_reply, null);
			TextView tv = (TextView) view.findViewById(R.id.textView);
			tv.setTag(reply);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onComment(comment.getComment_id(), reply);
				}
			});
			// Each reply reads as the blue nickname, then "回复" and the blue target nickname when
			// one is set, then ": " and the text: A, B and "hi" give "A回复B: hi", and without a
			// target "A: hi".
			tv.append(CommonUtils.getBlueSpanString(mContext, reply.getNickname()));
			if (!TextUtils.isEmpty(reply.getReply_user_nickname())) {
				tv.append("回复");
				tv.append(CommonUtils.getBlueSpanString(mContext, reply.getReply_user_nickname()));
			}
			tv.append(": " + reply.getContent());
			holder.layoutReply.addView(view);
		}
		return convertView;
	}

	class ViewHolder{
		private TextView tvTitle;
		private ImageView civHeader;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvReply;
		private LinearLayout layoutReply;
	}
}
