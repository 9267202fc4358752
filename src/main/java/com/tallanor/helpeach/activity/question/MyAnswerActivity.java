/*
 * Shows the signed-in user's answered questions as a paged, pull-to-refresh list, with an ad
 * fragment and a rules dialog opened from the title bar's right button. Pages come from
 * MyAnswerReq: page "1" replaces the contents of the shared list mAnswerLists, and later pages are
 * appended to it. mPage holds the last page asked for and is compared with the server's page total
 * to switch load-more on or off. Each fetched item is flagged unread when QuestionMessageDao
 * reports unread messages for it, and opening the item clears that flag. A long press asks for
 * confirmation, then deletes the answer on the server and removes its row only after a successful
 * reply.
 */
package com.tallanor.helpeach.activity.question;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.database.dao.QuestionMessageDao;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.dialog.CustomDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.Questions;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.MyAnswerDeleteReq;
import com.tallanor.helpeach.network.req.MyAnswerReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.QuestionResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAnswerActivity extends BaseTitleActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	/**
	 * The adapter holds the same list object as mAnswerLists, so changing that list and calling
	 * notifyDataSetChanged is how rows are updated.
	 */
	private MyAnswerAdapter mAnswerAdapter;
	private XListView       lsAnswer;
	private LinearLayout    mBottomLinearLayout;
	private int QUESTION = 1;
	private int ANSWER = 2;
	private List<Questions> mAnswerLists = new ArrayList<Questions>();
	/**
	 * Last page number requested; onRefresh resets it to 1 and onLoadMore raises it before each
	 * request.
	 */
	private int mPage = 1;
	/**
	 * Read once in initView and reused by every later request, including refresh, load-more and
	 * delete.
	 */
	private String access_toekn;
	/**
	 * Empty-state view, shown only when a reply leaves mAnswerLists with no items.
	 */
	private RelativeLayout noTransact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answer);
        initView();
        addAdView();
    }

    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        // The ad fragment receives the fixed value my_answers under the AD_ID argument key.
        bundle.putString("AD_ID", "my_answers");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content,fragment).commit();
    }


    @Override
    protected void titleRightButtonEvent() {
        super.titleRightButtonEvent();
        showDialog();
    }

    public void showDialog() {
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.init(getString(R.string.qusition_rule), R.mipmap.ic_remind, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirm.dismiss();
            }
        });
        confirm.show(getSupportFragmentManager(), "RemindDialog");
    }

    /**
     * Load-more starts disabled and is turned on only after a page reply reports more pages. The
     * first page is fetched only when an access token exists; otherwise the list stays empty and
     * the empty view stays as laid out.
     */
    private void initView(){
		initTitleBar(getString(R.string.my_answer), null, R.drawable.btn_back_selector, null,R.mipmap.icon_question_rule);
		mAnswerAdapter = new MyAnswerAdapter(this, mAnswerLists);
		mBottomLinearLayout = (LinearLayout)findViewById(R.id.linear_bottom);
		mBottomLinearLayout.setVisibility(View.GONE);
		lsAnswer = (XListView)findViewById(R.id.lsQuestion);
		lsAnswer.setXListViewListener(this);
		lsAnswer.setPullRefreshEnable(true);
		lsAnswer.setPullLoadEnable(false);
		lsAnswer.setAdapter(mAnswerAdapter);
		noTransact = (RelativeLayout)findViewById(R.id.noHistory);
        lsAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Questions questions =  (Questions) parent.getItemAtPosition(position);
               if (questions!=null){
				   // The unread mark is cleared both in the DAO and on the item itself, so the dot
				   // disappears at once without a refetch.
				   if (questions.isHas_unread()){
					   QuestionMessageDao.getInstance(MyAnswerActivity.this).delete(questions.getId());
					   questions.setHas_unread(false);
					   mAnswerAdapter.notifyDataSetChanged();
				   }
               		Intent intent = new Intent(MyAnswerActivity.this, QuestionDetailsActivity.class);
               		// The question id is passed to the details screen under the extra key
               		// order_id.
               		intent.putExtra("order_id", questions.getId());
               		startActivity(intent);
               		
               }else{
            	   ToastUtils.showToast(getApplicationContext(), "问题不能为空");
               }
               
            }
		});
        lsAnswer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			 @Override
			 public boolean onItemLongClick(AdapterView<?> parent,View view, int position,long id) {
				 Questions  myAnswer = (Questions) parent.getItemAtPosition(position);
				 if(myAnswer != null){
					 initDialog(myAnswer.getId(),position);
				 }

				 // Returning true consumes the long press, so the normal item click does not also
				 // fire.
				 return true;
			 }
		});
        
        access_toekn = BaseApplication.getAccessToken(this);
        if(!TextUtils.isEmpty(access_toekn)){
        	getAnswers(access_toekn, "1"  , true);
        }
    }
    
    private void initDialog(final String question_id,final int position) {
        final CustomDialog dialog = new CustomDialog();
        dialog.init("确认删除删除该回答？","确认", "取消",R.mipmap.ico_cancel_jobs, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	questionDelete(question_id, position);
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), "delete");
    }
    
    /**
     * position is the raw ListView position, which counts header views. For example, with one
     * header view, position 3 removes index 2 of mAnswerLists.
     */
    private void questionDelete(final String  question_id,final int position){
    	BaseReq req = new MyAnswerDeleteReq(access_toekn,question_id);
    	CommonRequest request = new CommonRequest(this, req,
    			new CommonListener<JSONObject>(this,true) {
					@Override
    				public void onSuccess(JSONObject jsonObject) {
    					BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
    					if (resp.isSuccess()) {
							// list positions include the header views
							mAnswerLists.remove(position-lsAnswer.getHeaderViewsCount());
							// Deleting the last remaining answer switches the empty-state view on.
							if(mAnswerLists.size()==0){
								noTransact.setVisibility(View.VISIBLE);
							}else{
								noTransact.setVisibility(View.GONE);
							}
							mAnswerAdapter.notifyDataSetChanged();
							ToastUtils.showToast(MyAnswerActivity.this, "回答删除成功");
    					} else {
    						ToastUtils.showToast(MyAnswerActivity.this, resp.getMessage());
    					}
    				}
    	});
    	NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Shared by the first load, refresh and load-more. showDilog is passed to CommonListener: the
     * first load passes true, while refresh and load-more pass false.
     */
    private void getAnswers(String access_token,final String  page,Boolean showDilog) {

    	BaseReq req = new MyAnswerReq(access_token,page);


    	CommonRequest request = new CommonRequest(this, req,
    			new CommonListener<JSONObject>(this, showDilog) {
    				@Override
    				public void onSuccess(JSONObject jsonObject) {
    					QuestionResp resp = new Gson().fromJson(jsonObject.toString(), QuestionResp.class);
    					// Both indicators are stopped on any parsed reply, whether a refresh or a
    					// load-more started the request.
    					lsAnswer.stopLoadMore();
    					lsAnswer.stopRefresh();

    					if (resp.isSuccess()) {
    						// Clearing on page "1" makes a refresh replace the list rather than
    						// append duplicates.
    						if(page.equals("1")){
    							mAnswerLists.clear();
    						}
    						QuestionResp  pResp = new Gson().fromJson(jsonObject.toString(), QuestionResp.class);

    						List<Questions> answerLists   = pResp.getData().getQuestions();
    						// The empty view shows only when this page is empty and no earlier
    						// page is still listed.
    						if(answerLists.size() == 0 && mAnswerLists.size() == 0){
    							noTransact.setVisibility(View.VISIBLE);
    						}else{
    							noTransact.setVisibility(View.GONE);
    						}
    						
    						
    						// The server reports total_pages as a string. For example, with mPage
    						// 2 and total_pages "3", load-more stays on; at mPage 3 it turns off.
    						// A non-numeric value would throw NumberFormatException here.
    						if(mPage<Integer.valueOf(resp.getData().getTotal_pages())){
    							lsAnswer.setPullLoadEnable(true);
    						}else{
    							lsAnswer.setPullLoadEnable(false);
    						}
							// Each new item is checked against the local message store before it
							// is added, so the unread dot is already set when the row is first
							// drawn.
							for (Questions q:answerLists){
								if (QuestionMessageDao.getInstance(MyAnswerActivity.this).hasUnReadMessage(q.getId())){
									q.setHas_unread(true);
								}
							}
    						mAnswerLists.addAll(answerLists);
    						mAnswerAdapter.notifyDataSetChanged();
							
    					} else if (!page.equals("1")) {
    						// A refused later page is asked for again on the next load-more.
    						mPage--;
    					}
    				}
    	});

    	NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

	@Override
	public void onClick(View v) {


	}

    @Override
    public void onRefresh() {
        // Page 1 makes the reply clear the list before filling it again.
        mPage = 1;
        getAnswers(access_toekn, String.valueOf(mPage), false);
    }

    @Override
    public void onLoadMore() {
        // mPage is raised before the request; a refused page steps it back, so the next try asks
        // for that page again.
        mPage++;
        getAnswers(access_toekn, String.valueOf(mPage), false);
    }

    /**
     * Binds rows from the list shared with the activity; every row reports item id 0.
     */
    private class MyAnswerAdapter extends BaseAdapter{
    	private BaseActivity     mContext;
    	private List<Questions>  mList;
    	public MyAnswerAdapter(BaseActivity context , List<Questions>  list){
    		mContext = context;
    		mList  = list;
    	}

    	class ViewHolder{
    		TextView tvContent,tvTitle,tvTime,tvAnswer,tvComment,tvDescrible;
    		ImageView iv_tip;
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

		@TargetApi(16)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// The item is looked up before the view is checked for reuse, so every row, new or
			// recycled, binds the data for its own position.
			Questions  mQuestions = mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_answer, null);// 子布局inflater
				vh = new ViewHolder();

				vh.tvTitle   = (TextView) convertView.findViewById(R.id.tvTitle);
				vh.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				vh.tvTime    = (TextView) convertView.findViewById(R.id.tvTime);
				vh.tvAnswer  = (TextView) convertView.findViewById(R.id.tvAnswer);
				vh.iv_tip    = (ImageView) convertView.findViewById(R.id.ivMessageUnread);
				vh.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
				vh.tvDescrible = (TextView) convertView.findViewById(R.id.tvDescrible);

				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();


			// Visibility is set in both branches so a recycled row never keeps another item's dot.
			if (mQuestions.isHas_unread()){
				vh.iv_tip.setVisibility(View.VISIBLE);
			}else{
				vh.iv_tip.setVisibility(View.GONE);

			}

			vh.tvTitle.setText(mQuestions.getContent());
			vh.tvComment.setText("评论:"+mQuestions.getComment_count());

			// The description label and its text are hidden or shown together, so an item without
			// a description leaves no empty label.
			if (TextUtils.isEmpty(mQuestions.getDescription())){
				vh.tvDescrible.setVisibility(View.GONE);
				vh.tvContent.setVisibility(View.GONE);
			}else{
				vh.tvDescrible.setVisibility(View.VISIBLE);
				vh.tvContent.setVisibility(View.VISIBLE);

				vh.tvContent.setText(mQuestions.getDescription());
			}

			// tvTime is cleared first, so a recycled row does not keep the previous item's time.
			vh.tvTime.setText("");
			if(!TextUtils.isEmpty(mQuestions.getTime())){
				// Only an all-digit time is formatted; any other time leaves tvTime empty.
				if(TextUtils.isDigitsOnly(mQuestions.getTime())){
					vh.tvTime.setText(DateUtils.formatTime(mQuestions.getTime()));
				}
			}

			// The answer count is shown as the item's number followed by a fixed suffix.
			vh.tvAnswer.setText(mQuestions.getNumber()+"人回答");
			return convertView;
		}

    }




}
