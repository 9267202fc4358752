/*
 * Fetches a list of default avatars from the server, shows the first five in a men's grid and the
 * next five in a women's grid, and saves the one picked as the user's head picture. onCreate calls
 * initView, which creates empty lists, starts the request and binds one adapter to each grid. The
 * request's listener later fills the lists and refreshes both grids. Taps update the static tags
 * and each adapter's static pos, which getView reads to place the check mark. The save button
 * sends the picked URL through changeHeadImage, which on success returns it to the caller under
 * the "URL" extra and closes the screen.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.model.HeadPicture;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.HeadPictureReq;
import com.tallanor.helpeach.network.req.UserinfoEditReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.HeadPictureResp;
import com.tallanor.helpeach.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HeadPictureSelectActivity extends BaseTitleActivity{

	private GridView gvMan;
	private GridView gvWoman;
	private ManAdapter manAdapter;
	private WomanAdapter womanAdapter;
	/**
	 * These tags are static, so their values outlive this activity and are shared with every
	 * instance; initView resets all four to the first man picture on each visit.
	 */
	public static int manTag = 1;		//选中男人
	public static int womanTag = 0;		//选中女人
	public static int sexTag = 1;		//选择图片性别（男：1  女：0）
	public static int positionTag = 0;	//记录每次选中的图片位置
	/**
	 * Holds every avatar the server sent. man_list and woman_list are slices of it, and the
	 * adapters keep references to these same lists, so filling them later and notifying is enough
	 * to update the grids.
	 */
	private List<HeadPicture> data_list;
	private List<HeadPicture> man_list;
	private List<HeadPicture> woman_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_picture_select);
		initView();
	}
	
	private void initView(){
		initTitleBar("默认头像", "", R.drawable.btn_back_selector, "保存", NO_RES_ID);
		gvMan = (GridView) findViewById(R.id.gvMan);
		gvWoman = (GridView) findViewById(R.id.gvWomann);
		
		// The lists are created before the request starts because the success listener appends to
		// them.
		data_list = new ArrayList<HeadPicture>();
		man_list = new ArrayList<HeadPicture>();
		woman_list = new ArrayList<HeadPicture>();
		
		//获取默认头像
		getPictureData();
		positionTag = 0 ;
		manTag = 1;
		womanTag = 0;
		sexTag = 1;
		// The request's listener uses these adapters, so it relies on the response being delivered
		// after initView has returned.
		manAdapter = new ManAdapter(this, man_list);
		womanAdapter = new WomanAdapter(this, woman_list);
		gvMan.setAdapter(manAdapter);
		gvWoman.setAdapter(womanAdapter);
		
		// Marks the first man picture as the default choice, matching the tags reset above.
		ManAdapter.init(0);	//默认选择男人第一张男图片
		gvMan.setSelection(0);
		manAdapter.notifyDataSetChanged();
		gvMan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManAdapter.init(position);
				manTag = 1;
				womanTag = 0;
				sexTag = 1;
				positionTag = position;
				// Both grids are refreshed so that the grid that lost the selection hides its
				// mark, because each adapter shows the mark only while its own tag is 1.
				womanAdapter.notifyDataSetChanged();
				manAdapter.notifyDataSetChanged();
			}
		});
		
		gvWoman.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				WomanAdapter.init(position);
				manTag = 0;
				womanTag = 1;
				sexTag = 0;
				positionTag = position;
				womanAdapter.notifyDataSetChanged();
				manAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 获取默认头像
	 */
	private void getPictureData() {
		BaseReq req = new HeadPictureReq();
		CommonRequest request = new CommonRequest(this, req,
				new CommonListener<JSONObject>(this, true) {
					@Override
					public void onSuccess(JSONObject response) {
						HeadPictureResp resp = new Gson().fromJson(response.toString(),
								HeadPictureResp.class);
						if(resp.isSuccess()){
							System.out.println("resp----获取默认头像成功----"+response.toString());
							List<HeadPicture> mlist = resp.getData().getAvatars();
							// Indices 0 to 4 go to men and 5 to 9 to women, so the response must
							// hold at least ten avatars. With exactly ten, each grid gets five and
							// any others are ignored.
							data_list.addAll(mlist);
							//前5张为男头像，后5张为女头像
							for(int i=0;i<5;i++){
								man_list.add(data_list.get(i));
							}
							for(int i=5;i<10;i++){
								woman_list.add(data_list.get(i));
							}
							
							// The adapters were bound to the empty lists, so they must be told the
							// lists now hold data before the grids draw them.
							manAdapter.notifyDataSetChanged();
							womanAdapter.notifyDataSetChanged();
						}	
					}
				});
		// The request runs asynchronously, and its result arrives only through the listener above.
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	@Override
	protected void titleLeftButtonEvent() {
		// Backing out reports RESULT_OK without an intent, so the caller receives no "URL" extra.
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	protected void titleRightButtonEvent() {
		// positionTag indexes whichever list sexTag names; before the avatars arrive both lists
		// are empty and there is nothing to save yet.
		if(man_list.isEmpty()){
			return;
		}
		// The tags pick which list positionTag indexes. For example, tapping the third woman
		// picture sets sexTag to 0 and positionTag to 2, so woman_list.get(2) is saved.
		if(sexTag==1){
			System.out.println("position......"+positionTag);
			changeHeadImage(man_list.get(positionTag).getAvatar_url());
		}else{
			changeHeadImage(woman_list.get(positionTag).getAvatar_url());
		}
			
	}
	

	/**
	 * 设置修改头像
	 */
	public void changeHeadImage(final String headimgurl) {	
		String access_token = BaseApplication
				.getAccessToken(getApplicationContext());
		// Only the access token and the chosen URL are given; the other fields are passed as null.
		BaseReq req = new UserinfoEditReq(access_token, headimgurl, null, null,
				null, null, null);
		CommonRequest request = new CommonRequest(getApplicationContext(), req,
				new CommonListener<JSONObject>(this, true) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						BaseResp resp = new Gson().fromJson(
								jsonObject.toString(), BaseResp.class);
						// On failure the server's message is shown and the screen stays open, so
						// the user can try again.
						if (resp.isSuccess()) {
							ToastUtils.showToast(getApplicationContext(),"修改成功");
							//返回给“个人中心”图片的路径
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							intent.setClass(HeadPictureSelectActivity.this, UserCenterActivity.class);
							// The returned URL is the one the server saved, whatever was picked
							// while the request was pending.
							bundle.putString("URL", headimgurl);
							intent.putExtras(bundle);
							HeadPictureSelectActivity.this.setResult(RESULT_OK, intent);
							HeadPictureSelectActivity.this.finish();
						} else {
							ToastUtils.showToast(getApplicationContext(),resp.getMessage());
						}
					}
				});
		NetworkClient.getInstance(getApplicationContext()).getRequestQueue()
				.add(request);
	}
	
	/**
	 * Draws the women's grid. The mark appears on a cell only when that cell is the static pos and
	 * womanTag is 1.
	 */
	private static class WomanAdapter extends BaseAdapter{

		private BaseActivity mContext;
		private List<HeadPicture> mList;
		/**
		 * This field is static, so it is set through init rather than through an instance, and
		 * every WomanAdapter shares it.
		 */
		private static int pos;
		
		public WomanAdapter(BaseActivity context, List<HeadPicture> list) {
			mContext = context;
			mList = list;
		}
		
		public static void init(int position){
			pos = position;			
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeadPicture mHeadPicture = mList.get(position);
			ViewHolder holder;
			// Recycled cells reuse their ViewHolder. Visibility is set in both branches below
			// because a reused cell may still show the previous cell's mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_head_gridview,null);
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println("position22222....."+pos);
			if(pos==position && womanTag==1){
				holder.ivSelect.setVisibility(View.VISIBLE);
			}else{
				holder.ivSelect.setVisibility(View.INVISIBLE);
			}
			
			// Each cell's image is loaded by URL through the shared ImageLoader instance.
			ImageLoader.getInstance().displayImage(
					mHeadPicture.getAvatar_url(), holder.ivHead);
			return convertView;
		}

		/**
		 * Caches the cell's two image views so they are looked up only when the cell is first
		 * inflated.
		 */
		class ViewHolder {
			ImageView ivHead;
			ImageView ivSelect;
		}
	}
	
	/**
	 * Draws the men's grid in the same way as WomanAdapter, but gates the mark on manTag.
	 */
	private static class ManAdapter extends BaseAdapter{

		private BaseActivity mContext;
		private List<HeadPicture> mList;
		private static int pos;
		
		public ManAdapter(BaseActivity context, List<HeadPicture> list) {
			mContext = context;
			mList = list;
		}
		
		public static void init(int position){
			pos = position;			
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeadPicture mHeadPicture = mList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_head_gridview,null);
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			System.out.println("position111111....."+pos);
			// After a tap in the women's grid, manTag is 0, so no man cell shows the mark even if
			// its index equals pos.
			if(pos==position && manTag==1){
				holder.ivSelect.setVisibility(View.VISIBLE);
			}else{
				holder.ivSelect.setVisibility(View.INVISIBLE);
			}			
			ImageLoader.getInstance().displayImage(mHeadPicture.getAvatar_url(), holder.ivHead);
			return convertView;
		}

		class ViewHolder {
			ImageView ivHead;
			ImageView ivSelect;
		}
	}

}
