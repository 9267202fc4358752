/*
 * Binds each follower of an order-details response to one list row. A row shows the avatar,
 * nickname, formatted time and star score, plus a dial button, a chat button and an unread-message
 * marker. New rows are inflated once, and their child views are cached in a ViewHolder kept in the
 * row's tag so recycled rows skip the lookups. The chat button combines the tapped follower's
 * channel, avatar and nickname with the requester's own channel, avatar, nickname and the order
 * id, then starts ChatActivity. Every bind asks ChatMessageDao how many unread messages match the
 * follower's channel and the order id.
 */
package com.tallanor.helpeach.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.ChatActivity;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp.Follower;
import com.tallanor.helpeach.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

public class FollowerAdapter extends BaseAdapter{

	private static final String TAG = "FollowerAdapter";
	private List<Follower> data;
	private Context context;
	private GetOrderDetailsResp resp;
	/**
	 * The follower list comes from resp.getData(), so resp and its data must be non-null here.
	 * resp is kept because the chat extras and the unread lookup read the requester's channel and
	 * the order id from it on every bind.
	 */
	public FollowerAdapter(Context context,GetOrderDetailsResp resp){
		this.context = context;
		this.data = resp.getData().getFollowers();
		this.resp = resp;
	}

	/**
	 * Only the list is replaced and resp stays the same. The list view redraws only after
	 * notifyDataSetChanged.
	 */
	public void setData(List<Follower> data){
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list is treated as an empty one, so no rows are drawn.
		return data == null ? 0 : data.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A row is inflated only when there is no view to recycle, and its holder goes into the
		// tag so later binds can read it back.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.follow_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Follower dataTemp = (Follower) getItem(position);
		// The avatar is only loaded when a URL is present. A recycled row with no URL drops the
		// previous row's load and shows the default head.
		if(dataTemp.getHeadimgurl() != null && StringUtils.isNotEmpty(dataTemp.getHeadimgurl())){
			ImageLoader.getInstance().displayImage(dataTemp.getHeadimgurl(),
					viewHolder.avator,DisplayOpitionFactory.sHeaderDisplayOption);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.avator);
			viewHolder.avator.setImageResource(R.mipmap.ic_head);
		}
		viewHolder.name.setText(dataTemp.getNickname());
		viewHolder.time.setText(DateUtils.formatTime(dataTemp.getTime()));
		// The score must be a decimal string: for example "4.5" fills four and a half stars.
		viewHolder.score.setRating(Float.parseFloat(dataTemp.getScore()));
		// The number is stored on the button and rewritten on every bind, so a recycled button
		// always dials the number of the row it now shows.
		viewHolder.call.setTag(dataTemp.getPhone());
		viewHolder.call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = v.getTag().toString();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Uri uri=Uri.parse("tel:"+phone);
				Intent intent=new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			}
		});

		// The row index is stored on the button and parsed back on click, where it indexes the
		// current data list.
		viewHolder.tts.setTag(position);
		viewHolder.tts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer position = Integer.parseInt(v.getTag().toString());

				//开启聊天界面
				Bundle bundle = new Bundle();
				bundle.putString("helperChannelKey", data.get(position).getChannel());//师傅
				bundle.putString("helperHeaderUrl", data.get(position).getHeadimgurl());//师傅
				bundle.putString("helperNickName", data.get(position).getNickname());//师傅

				bundle.putString("selfChannelKey", resp.getData().getChannel());
				bundle.putString("selfHeaderUrl", resp.getData().getRequest_headimgurl());
				bundle.putString("selfNickName", resp.getData().getRequest_nickname());

				bundle.putString("orderId", resp.getData().getOrder_id());


				Intent intent = new Intent(context,ChatActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		//如果有未读的聊天记录，显示
		try {
			// This database count runs on every bind. On SQLException the error is only logged and
			// the marker keeps the visibility it already had.
			int unReadCount = ChatMessageDao.getInstance(context).unReadCount(data.get(position).getChannel(), resp.getData().getOrder_id());
			if(unReadCount > 0){
				viewHolder.unReadIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.unReadIcon.setVisibility(View.GONE);
			}

		} catch (SQLException e) {
			Log.i(TAG,e.getMessage());
		}


		return convertView;

	}
	class ViewHolder{

		ImageView avator;
		TextView  name,time;
		RatingBar score;
		ImageView tts,call;
		TextView  unReadIcon;//显示未读聊天信息的图示

		public ViewHolder(View view){
			avator = (ImageView)view.findViewById(R.id.avator);
			name = (TextView)view.findViewById(R.id.name);
			time = (TextView)view.findViewById(R.id.time);
			score = (RatingBar)view.findViewById(R.id.score);
			tts = (ImageView)view.findViewById(R.id.tts);
			// The call field is bound to the view with id phone.
			call = (ImageView)view.findViewById(R.id.phone);
			unReadIcon = (TextView)view.findViewById(R.id.un_read_icon);
		}


	}
}
