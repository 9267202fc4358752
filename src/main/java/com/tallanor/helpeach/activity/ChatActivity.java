/*
 * Runs a chat screen for one order between the user and one helper. It reads both sides' channel
 * keys, avatars and nicknames plus the order id from the launching intent, then pages stored
 * messages from ChatMessageDao into a ChatAdapter. It sends text, gallery or camera images, and
 * press-and-hold voice recordings. Each outgoing message is first inserted locally with a sending
 * status and shown; files are then uploaded on a background thread, and the upload URL, or the
 * text itself, is posted as a ChatReq. Status changes come back as "toast" broadcasts to the inner
 * ChatReceiver, which also stores pushed chat messages and turns order-status pushes into a jump
 * to the order details screen.
 */
package com.tallanor.helpeach.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.adapter.ChatAdapter;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.database.model.ChatMessage;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.ChatReq;
import com.tallanor.helpeach.network.resp.ChatResp;
import com.tallanor.helpeach.network.upload.ChatFileUpload;
import com.tallanor.helpeach.network.upload.IUploadListener;
import com.tallanor.helpeach.ott.ChatMessageBean;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.OrderMessageBean;
import com.tallanor.helpeach.ott.ParseUtil;
import com.tallanor.helpeach.ott.PushMessage;
import com.tallanor.helpeach.ott.PushMessageBean;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.CheckSDCard;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.widget.refresh.PullToRefreshListView;
import com.tallanor.helpeach.widget.refresh.PullToRefreshListView.OnRefreshListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天
 * 
 */
public class ChatActivity extends BaseTitleActivity implements OnClickListener{

	public static final String TAG = "ChatActivity";
	
	// 选择照片
	public static final int IMAGE_REQUEST_CODE = 2066;

	// 拍照
	public static final int CAMERA_REQUEST_CODE = 2067;

	/**
	 * File name appended to the external storage root for the JPEG copy that getPath makes of a
	 * gallery pick; every pick overwrites the same file.
	 */
	public static final String IMAGE_FILE_NAME_CHAT = "/helpeach_chat.jpg";

	/**
	 * File name the camera intent is told to write to; onActivityResult rebuilds the same path and
	 * only sends when that file exists.
	 */
	public static final String IMAGE_FILE_NAME = "/helpeach.jpg";

	private static final int IO_BUFFER_SIZE = 2 * 1024; // 2KB chunks

	/**
	 * Static, so it is shared by every instance and by any code that reads it: true from receiver
	 * registration until onDestroy unregisters it.
	 */
	public static boolean isRegisterRun = false;
	
	private PullToRefreshListView pullToRefreshListView;

	private ChatAdapter chatAdapter;// 聊天适配器

	private LinearLayoutManager recyclerViewLayoutManager;

	/**
	 * The same list instance is handed to ChatAdapter in initData.
	 */
	private List<ChatMessage> data = new ArrayList<ChatMessage>();

	//数据库查询分页每页条数
	private int limit = 10;
	
	//对方的channel_id
	private String helperChannelKey;
	
	//对方的头像地址
	private String helperHeaderUrl;
	
	//对方的昵称
	private String helperNickName;
	
	//我的channel_id
	private String selfChannelKey;
	
	//我的头像地址
	private String selfHeaderUrl;
	
	//我的昵称
	private String selfNickName;
	
	//订单号
	private String orderId;
	
	//查询数据时数据库自增ID
	private long startData_id = 0;
	
   //****************录音相关api********************
	private Button longPressRecorder;
	private EditText inputTxt;
	private ImageView wordToVoice;
	private Button sendBtn;
	private MediaRecorder mediaRecorder;
	/**
	 * Set only once the long press has fired, so releasing a short tap does not try to stop a
	 * recorder that never started.
	 */
	private boolean isRecorder = false;
	private Dialog recorderDialog = null;
	private AnimationDrawable animation = null;
	/**
	 * Temp file of the current recording; set to null whenever recording or stopping fails, which
	 * makes the release handler drop the message instead of sending it.
	 */
	private File sdFile = null;
	//**********************************
	
	private File tempFile;

	/**
	 * Read once in onCreate and passed into every ChatReq that sendMsgViaHttp builds.
	 */
	private String access_toekn;
	
	//监听广播
	private ChatReceiver chatReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initTitleBar("聊天", null, R.drawable.btn_back_selector, null,
				NO_RES_ID);
		
		helperChannelKey = getIntent().getStringExtra("helperChannelKey");
		helperHeaderUrl = getIntent().getStringExtra("helperHeaderUrl");
		helperNickName = getIntent().getStringExtra("helperNickName");
		selfChannelKey = getIntent().getStringExtra("selfChannelKey");
		selfHeaderUrl = getIntent().getStringExtra("selfHeaderUrl");
		selfNickName = getIntent().getStringExtra("selfNickName");
		orderId = getIntent().getStringExtra("orderId");
		
		access_toekn = BaseApplication.getAccessToken(this);

		// initClick must run before initRecorderPress, because the latter attaches listeners to
		// longPressRecorder, which is looked up here.
		initClick();

		initData();
		
		// The receiver is registered after initData has built chatAdapter, since every broadcast
		// it handles ends up calling into the adapter.
		registerBroadcastReceiver();
		
		initRecorderDialog();
		
		initRecorderPress();
		
		//进入聊天界面后要更新此聊天信息为已读
		try {
			// Marks every stored message for this helper channel and order as read, because they
			// are now on screen.
			ChatMessageDao.getInstance(this).updateReadStatus(helperChannelKey,orderId);
		} catch (SQLException e) {
			Log.e(TAG,e.getLocalizedMessage());
		}
		
	}

	// 布局录音样式
	private void initRecorderDialog() {
		recorderDialog = new Dialog(this, R.style.test_dialog);
		Window window = recorderDialog.getWindow();
		// Android requires the window feature to be requested before setContentView, which is
		// called just below.
		window.requestFeature(Window.FEATURE_NO_TITLE);
                 
		View view = LayoutInflater.from(this).inflate(R.layout.chat_activity_recorder_dialog, null);
		animation = (AnimationDrawable) ((ImageView) view.findViewById(R.id.animation)).getDrawable();
		recorderDialog.setContentView(view);
		WindowManager.LayoutParams wl =new WindowManager.LayoutParams();

		window  = recorderDialog.getWindow();           
		wl.alpha = 0.8f;
		wl.copyFrom(window.getAttributes());
		// Sizes the recording dialog to 133.3 by 120 dp, converted to pixels. Because it cannot be
		// cancelled by an outside touch, it stays up until the release handler hides it.
		wl.width = CommonUtils.dip2px(this, 133.3f);
		wl.height =CommonUtils.dip2px(this, 120);
		window.setAttributes(wl);
		recorderDialog.setCanceledOnTouchOutside(false);
	}

	// 注册广播
	private void registerBroadcastReceiver() {
		// The null check keeps a second call from registering a second receiver. Only broadcasters
		// holding OTTConstants.BROADCAST_PERMISSION reach it.
		if (chatReceiver == null) {
			chatReceiver = new ChatReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ott_process");
			intentFilter.addAction("toast");
			isRegisterRun = true;
			this.registerReceiver(chatReceiver, intentFilter, OTTConstants.BROADCAST_PERMISSION, null);
		}
	}

	private void initData() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.data_list);
		initPullRefreshRecyclerView();
		recyclerViewLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, true);
		chatAdapter = new ChatAdapter(this, data, selfChannelKey, selfHeaderUrl, selfNickName,helperChannelKey,helperHeaderUrl,helperNickName);
		pullToRefreshListView.setAdapter(chatAdapter);
		try {
			// First page: startData_id is still 0 here, and at most limit (10) rows for this
			// helper and order are requested.
			List<ChatMessage> chatMessages = ChatMessageDao.getInstance(this).queryList(startData_id, limit, helperChannelKey,orderId);
			if(chatMessages!=null && chatMessages.size()>0){
				// The first returned row's id becomes the cursor that the next pull-to-refresh
				// passes to queryList.
				startData_id = chatMessages.get(0).get_id();
				chatAdapter.addData(chatMessages);
				chatAdapter.notifyDataSetChanged();
				// Scrolls to the last row so the view opens at the bottom of the list.
				pullToRefreshListView.setSelection(chatAdapter.getCount() - 1);
			}
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage());
		}
	}

	private void initPullRefreshRecyclerView() {
		pullToRefreshListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					// Each pull asks for the next limit rows from the current cursor and then
					// moves the cursor to the first returned row's id. An empty result leaves the
					// cursor and list unchanged.
					List<ChatMessage> chatMessages = ChatMessageDao.getInstance(ChatActivity.this).queryList(startData_id, limit, helperChannelKey,orderId);
					if(chatMessages!=null && chatMessages.size()>0){
						startData_id = chatMessages.get(0).get_id();
						chatAdapter.addData(chatMessages);
						chatAdapter.notifyDataSetChanged();
					}
					
					pullToRefreshListView.onRefreshComplete();
				} catch (SQLException e) {
					Log.e(TAG,e.getMessage());
					return;
				}finally{
					// Runs on every path, including the SQLException return, so the refresh
					// indicator is always closed.
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	private void initClick() {
		findViewById(R.id.sel_image).setOnClickListener(this);
      
		//发送文字消息
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		inputTxt = (EditText) findViewById(R.id.input_txt);
		inputTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text swaps the voice toggle for the send button, and empty text swaps
				// it back. Because of this, clearing the box in sendTextMessage restores the voice
				// toggle, and the send button can only be tapped with some text present.
				if (inputTxt.getText().toString().length()>0) {
					wordToVoice.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				}else {
					wordToVoice.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
				
			}
		});
		//实现文字和语音的切换
		wordToVoice = (ImageView) findViewById(R.id.word_to_voice);
		wordToVoice.setOnClickListener(this);
		longPressRecorder = (Button) findViewById(R.id.long_press_recorder);
	}
   
	
	// 录音功能实现
	private void initRecorderPress() {
		longPressRecorder.setOnLongClickListener(new View.OnLongClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				// The recorder is created lazily here and released and nulled on release, so each
				// long press works on a fresh MediaRecorder.
				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
				}
				isRecorder = true;
				((Button)v).setBackground(getResources().getDrawable(R.mipmap.btn_voice_click));
				((Button)v).setText("松开发送");
				((Button)v).setTextColor(getResources().getColor(R.color.txt_white));
				animation.start();
				recorderDialog.show();
				try {
					// Creates a uniquely named recorder*.amr file under
					// BaseApplication.RECORDER_PATH. The MediaRecorder calls below follow the
					// order the API requires: source, output format, encoder, output file,
					// prepare, start.
					sdFile = File.createTempFile("recorder",".amr",new File(BaseApplication.RECORDER_PATH));
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setOutputFile(sdFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// A failed setup leaves no usable file, so the release handler sees null and
					// sends nothing.
					sdFile = null;
				} catch (IOException e) {
					e.printStackTrace();
					sdFile = null;
				}
				return false;
			}
		});

		longPressRecorder.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting matters, and only after the long press has set
				// isRecorder, so ordinary taps fall through untouched.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isRecorder) {
						((Button)v).setBackground(getResources().getDrawable(R.mipmap.btn_voice));
						((Button)v).setText("按住说话");
						((Button)v).setTextColor(getResources().getColor(R.color.txt_white));
						isRecorder = false;
						animation.stop();
						recorderDialog.hide();
						if (mediaRecorder != null) {
							try {
								// MediaRecorder.stop throws a RuntimeException when no valid audio
								// was captured, as with a very short press. In that case the file
								// is discarded, and finally still releases the recorder.
								mediaRecorder.stop();
							} catch (RuntimeException e) {
								Logger.e(this,"====录音停止"+e);
								sdFile = null;
							} finally {
								mediaRecorder.release();
								mediaRecorder = null;
							}
						}
						
						//将内容显示在聊天界面(没有录成的不发送)
						if (sdFile == null) {
							return false;
						}
						try {
							Uri uri = Uri.fromFile(new File(sdFile.getAbsolutePath()));
						    // MediaPlayer.create returns null when the file cannot be opened,
						    // which leaves the duration at 0.
						    MediaPlayer mp = MediaPlayer.create(ChatActivity.this,uri);  
						    int duration = 0; 
						    if(mp!=null){
						       // Duration in whole seconds, rounded up by adding one: 3400 ms
						       // gives 3400/1000+1 = 4, and an exact 3000 ms also gives 4.
						       duration = mp.getDuration()/1000+1;
						    }
						    
						    // Stores and shows the voice message with its local path first, then
						    // uploads that path; the upload reply supplies the URL that is
						    // actually sent.
						    ChatMessage chatMessage = processDataAndPage(sdFile.getAbsolutePath(),"voice",duration);
                            uploadFileAndSend(chatMessage);
						} catch (SQLException e) {
							Log.e(TAG,e.getMessage());
						}
					}
				}
				// Returning false leaves every touch event to the button's own handling, which is
				// what detects the long press in the first place.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sel_image:
			//影藏输入法
			CommonUtils.hideInputWindow(this, v);
			showDialog(v);
			break;
		case R.id.word_to_voice:
			// Toggles between voice mode, where the hold-to-talk button replaces the text box and
			// the keyboard is hidden, and text mode.
			if (longPressRecorder.getVisibility() == View.GONE) {
				longPressRecorder.setVisibility(View.VISIBLE);
				inputTxt.setVisibility(View.GONE);
				wordToVoice.setImageResource(R.drawable.chat_activity_input_selector);
				
				//影藏输入法
				CommonUtils.hideInputWindow(this, v);
			} else {
				longPressRecorder.setVisibility(View.GONE);
    			inputTxt.setVisibility(View.VISIBLE);
    			// On returning to text mode with text still typed, the send button is shown again,
    			// mirroring the TextWatcher rule.
    			if (inputTxt.getText().toString().length()>0) {
					wordToVoice.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				}
    			wordToVoice.setImageResource(R.mipmap.ico_voice);
			}
			break;
		case R.id.send_btn:
			try {
				sendTextMessage();
			} catch (SQLException e) {
				Log.e(TAG,e.getMessage());
			}
			break;

		default:
			break;
		}
	}

	// 弹出选择框
	private void showDialog(View v) {
		// 获取PopupView布局，此时作为View对象来获取
		View mPopupView = LayoutInflater.from(this).inflate(
				R.layout.layout_popupwindow_camera, null);
		// Full-screen popup on a translucent background. Tapping the empty area or cancel
		// dismisses it, and each choice dismisses it before starting its action.
		final PopupWindow pop = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// 设置背景颜色
		pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucence)));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		mPopupView.findViewById(R.id.btnHead).setVisibility(View.GONE);
		// 编辑头像
		mPopupView.findViewById(R.id.btnHead).setVisibility(View.GONE);
		Button mCameraButton = (Button) mPopupView
				.findViewById(R.id.btnCamera);
		Button mPhotoButton = (Button) mPopupView.findViewById(R.id.btnPhoto);
		Button mCancleButton = (Button) mPopupView.findViewById(R.id.btnCancle);
        
		// 点击空白区域关闭
		View layout_outside = mPopupView.findViewById(R.id.layout_empty);// 空白区域
		layout_outside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// 取消
		mCancleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// 从手机相册获取
		mPhotoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				takePictureFromGallery();
			}
		});
		// 拍照获取
		mCameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (CheckSDCard.hasSdcard()) {
					intentFromCapture.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									IMAGE_FILE_NAME)));
				}

				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			}
		});
	}

	private void sendTextMessage() throws SQLException{
		String content = inputTxt.getText().toString();
		// Storing and displaying the message comes first because that assigns the local _id that
		// later status updates are keyed on.
		ChatMessage chatMessage = processDataAndPage(content,"message");
		inputTxt.setText("");
		sendMsgViaHttp(chatMessage,null);
	}
	
	/**
	 * 发送失败后点击重新发送
	 * @param v
	 */
	public void resend(View v) {
		
		// The view's tag must hold the failed ChatMessage; its type and content pick how much is
		// redone.
		ChatMessage chatMessage = (ChatMessage) v.getTag();
		String type = chatMessage.getChatType();
		if (type.equals("message")) {
			sendMsgViaHttp(chatMessage,null);
		}else if (type.equals("image")) {
			// Content starting with "http:" was already uploaded, so only the chat post is
			// repeated with that URL. Any other content is a local path, and the upload starts
			// over.
			if (chatMessage.getChatContent().startsWith("http:")) {
				sendMsgViaHttp(chatMessage,chatMessage.getChatContent());
			}else {
				uploadFileAndSend(chatMessage);
			}
		}else if (type.equals("voice")) {//发送历史语音文件
			if (chatMessage.getChatContent().startsWith("http:")) {
				sendMsgViaHttp(chatMessage,chatMessage.getChatContent());
			}else {
				uploadFileAndSend(chatMessage);
			}
		}
		
	}
	
	private String compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Shrinks the JPEG until it is at most 300 KB. The first pass inside the loop re-encodes
		// at 100 again, then quality drops by 10 each pass: for example 520 KB at 100, 350 KB at
		// 90, then 280 KB at 80 ends the loop.
		while (baos.toByteArray().length / 1024 > 300) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The reduced JPEG is decoded back to a bitmap and written at quality 100 under the Chat
		// folder on external storage. The file is named by the current time in milliseconds, and
		// that path is returned.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		//把图片保存到SDCard中
		File appDir = new File(Environment.getExternalStorageDirectory(), "Chat");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String path = appDir.getPath() + "/" + fileName;
		System.out.println("path----" + path);
		return path;
	}
	
	//借助BitmapFactory.Options inJustDecodeBounds优化加载Bitmap
	public Bitmap convertToBitmap(String path,int w,int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		//设置inJustDecodeBounds为true ,避免内存分配，返回一个null的Bitmap
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 1.f;
		float scaleHeight = 1.f;
		// Images already inside w by h keep a scale of 1; otherwise each side's ratio is computed
		// and the larger one wins, so the whole image fits.
		if (width>w || height>h) {
			scaleWidth = (float) width/w;
			scaleHeight = (float) height/h;
		}
		
		//下面会分配内存
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth,scaleHeight);
		// inSampleSize takes the truncated scale, and the decoder rounds it down to a power of
		// two. For 2400x1000 into 800x480, the scale is 3, decoding happens at 1/2 size, and
		// createScaledBitmap then produces 800x333.
		opts.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path,opts));
		return Bitmap.createScaledBitmap(weak.get(), (int) (width/scale), (int) (height/scale), true);
	}

	/**
	 * 处理聊天数据
	 * @param content
	 * @param type
	 * @param time 语音的时长
	 * @return
	 * @throws SQLException 
	 */
	private ChatMessage processDataAndPage(String content,String type, int... time) throws SQLException {
		ChatMessage chatMessage = new ChatMessage();
		if (type.equals("image")) {
			// Images are fit within 800 by 480 and recompressed, and the stored content becomes
			// the path of that new copy rather than the picked file.
			chatMessage.setChatContent(compressImage(convertToBitmap(content,800,480)));
		}else {
			chatMessage.setChatContent(content);
		}
		
		chatMessage.setChatType(type);
		// Outgoing messages are stored as already read and in sending state, addressed to the
		// helper channel with the user as sender.
		chatMessage.setIsReaded(ChatMessageDao.TRUE_STR);
		chatMessage.setIsSendSucc(ChatMessageDao.SENDING);
		chatMessage.setChannel(helperChannelKey);
		chatMessage.setSender(selfChannelKey);
		chatMessage.setOrder_id(orderId);
		// Only the voice path passes a duration, which is stored as its decimal string, for
		// example "4".
		if (time!=null && time.length>0) {
			chatMessage.setTime(""+time[0]);
		}
		//添加到数据库
		long _id = ChatMessageDao.getInstance(this).insert(chatMessage);
		Log.i("test", "_id:"+_id);
		// A cursor of 0 means nothing has been paged in yet, so the new row's id becomes the
		// paging start. Otherwise the cursor is only moved to a smaller id.
		if (startData_id == 0 || startData_id > _id ) {
			startData_id = _id;
		}
		
		chatMessage.set_id(_id);
		chatAdapter.addData(chatMessage);
		chatAdapter.notifyDataSetChanged();
		pullToRefreshListView.setSelection(chatAdapter.getCount() - 1);
		return chatMessage;
	}

    /**
     * Recursively empties a directory: each child is cleared and then deleted. The directory
     * passed in is kept, and a plain file is simply deleted.
     */
    public static void deleteFile(File oldPath) {  
        //遍历出根目录下面的所有项  
        if (oldPath.isDirectory()) {  
            File[] files = oldPath.listFiles();  
            for (File file : files) {  
                deleteFile(file);  
                file.delete();  
            }  
        } else {  
            oldPath.delete();  
        }  
    }  
	
	/**
	 * 用HTTP发发信息
	 * @param chatMessage
	 * @param content 上传后的文件地址，为null时发送消息本身的内容
	 */
	private void sendMsgViaHttp(final ChatMessage chatMessage,String content) {
		String chatContent;
		// For uploads, content carries the returned URL and goes into the request, while
		// chatMessage keeps its local path for display and resend.
		if (content == null) {
			chatContent = chatMessage.getChatContent();
		}else {
			chatContent = content;
		}
		BaseReq req = new ChatReq(access_toekn, chatContent, chatMessage.getChatType(), chatMessage.getChannel(), chatMessage.getTime(),orderId);
		CommonRequest request = new CommonRequest(this, req,
				new CommonListener<JSONObject>(this, false) {

					@Override
					public void onSuccess(JSONObject response) {
						// The JSON response is mapped onto ChatResp with Gson, and its success
						// flag decides which status is written.
						final ChatResp resp = new Gson().fromJson(
								response.toString(), ChatResp.class);
						if (resp.isSuccess()) {
							String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/chat/";
							ChatActivity.deleteFile(new File(path));//删除聊天缓存目录
							 //更新消息状态为发送成功
							try {
								// The long _id is narrowed to int through its decimal string,
								// which only parses while the id fits in an int. The new status is
								// written to the database first, then broadcast by showToat so
								// ChatReceiver redraws the row.
								ChatMessageDao.getInstance(ChatActivity.this).updateSendToSucc(Integer.parseInt(""+chatMessage.get_id()), ChatMessageDao.TRUE_STR);
								chatMessage.setIsSendSucc(ChatMessageDao.TRUE_STR);
								showToat(chatMessage);
							} catch (SQLException e) {
								Log.e(TAG,e.getMessage());
							}
						} else {
							ToastUtils.showToast(ChatActivity.this, "消息发送失败");
							//更新消息状态为发送失败
							try {
								ChatMessageDao.getInstance(ChatActivity.this).updateSendToSucc(Integer.parseInt(""+chatMessage.get_id()), ChatMessageDao.FALSE_STR);
								chatMessage.setIsSendSucc(ChatMessageDao.FALSE_STR);
								showToat(chatMessage);
							} catch (SQLException e) {
								Log.e(TAG,e.getMessage());
							}
						}
					}

					@Override
					public void onError(NetroidError error) {
						// Network errors take the same path as a rejected send: failure toast,
						// FALSE_STR stored and broadcast.
						super.onError(error);
						ToastUtils.showToast(ChatActivity.this, "消息发送失败");
						//更新消息状态为发送失败
						try {
							ChatMessageDao.getInstance(ChatActivity.this).updateSendToSucc(Integer.parseInt(""+chatMessage.get_id()), ChatMessageDao.FALSE_STR);
							chatMessage.setIsSendSucc(ChatMessageDao.FALSE_STR);
							showToat(chatMessage);
						} catch (SQLException e) {
							Log.e(TAG,e.getMessage());
						}
					}

				});
		// Queues the request; the listener above runs once it completes.
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	/**
	 * 刷新聊天状态
	 * @param _id 本地数据库的自增长ID
	 * @param status
	 */
	private void refreshDataStatus(long _id,String status) {
		// Status may be TRUE_STR, FALSE_STR, SENDING or, during uploads, a progress number such as
		// "42", all keyed by the local _id.
		chatAdapter.updateSendStatusBy_id(_id, status);
		chatAdapter.notifyDataSetChanged();
	}
  
	@Override
	protected void onDestroy() {
		// Unregisters only if registration happened and clears the shared flag, so the receiver
		// gets no broadcasts after the activity is gone.
		if (chatReceiver!=null) {
			isRegisterRun = false;
			unregisterReceiver(chatReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if (requestCode == IMAGE_REQUEST_CODE) {
			if (data !=null && data.getData() !=null) {
				 //选择相册图片回调,保存本地成功，并提交服务器
				Uri uri = data.getData();//保存的为本地的文件地址
				// getPath re-saves the picked image as a JPEG at a fixed path and returns null
				// when the image cannot be decoded or there is no external storage.
				String filePath = getPath(uri);
				if (filePath == null) {
					ToastUtils.showToast(getApplicationContext(), "请选择图片");
					return;
				}
				
				try {
					ChatMessage chatMessage = processDataAndPage(filePath,"image");
					uploadFileAndSend(chatMessage);
				} catch (SQLException e) {
					Log.e(TAG,e.getMessage());
				}
			} 
		}else if (requestCode == CAMERA_REQUEST_CODE) {
			//拍照后图片名
			String filePath = Environment.getExternalStorageDirectory()+IMAGE_FILE_NAME;
			// The camera result is only sent when the user confirmed and the file the capture
			// intent was told to write actually exists.
			boolean hasContent = new File(filePath).exists();
			if (resultCode == RESULT_OK && hasContent) {
				try {
					ChatMessage chatMessage = processDataAndPage(filePath,"image");
					uploadFileAndSend(chatMessage);
				} catch (SQLException e) {
					Log.e(TAG,e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 根据图片的uri获取地址
	 * @param u
	 * @return
	 */
	private String getFilePath(Uri u) {
		// Reads the DATA column of the first row the content resolver returns for the URI.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(u, filePathColumn, null,
				null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		return picturePath;
	}
	
	/**
	 * 根据图片的uri获取地址
	 * @param contentUri
	 * @return
	 */
	public String getRealPathFromURI(Uri contentUri) {
	        String res = null;
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	        // Returns null when the query yields no row; otherwise the DATA column of the first
	        // row.
	        if(cursor.moveToFirst()){
	           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	           res = cursor.getString(column_index);
	        }
	        cursor.close();
	        return res;
	 }

	// 相册选择图片
	private void takePictureFromGallery() {
		// Opens a chooser for any image content; the result arrives in onActivityResult under
		// IMAGE_REQUEST_CODE.
		startActivityForResult(
				Intent.createChooser(
						new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
						"选择图片"), IMAGE_REQUEST_CODE);
	}

	// 将选择的图片保存到本地并返回路径
	@SuppressLint("NewApi")
	private String getPath(Uri uri) {
		String filePath = null;
		if (uri == null) {
			return filePath;
		}
		filePath = Environment.getExternalStorageDirectory()
				+ IMAGE_FILE_NAME_CHAT;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
			if (bitmap == null) {
				return null;
			}
			if (CheckSDCard.hasSdcard()) {

				// Any earlier copy is deleted first so the fixed file always holds the latest
				// pick.
				File tempFile = new File(filePath);
				if (tempFile.exists()) {
					tempFile.delete();
				}

				FileOutputStream fos;
				fos = new FileOutputStream(tempFile);
				bitmap.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} else {
				filePath = null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filePath;
	}
	
	/**
	 * 上传文件信息
	 * @param message
	 */
	public void uploadFileAndSend(final ChatMessage message) {
		// The listener reports through broadcasts. Because the receiver was registered without a
		// handler, ChatReceiver applies each update on the main thread, whatever thread the upload
		// calls back on.
		final IUploadListener listener = new IUploadListener() {
			//上传前调用
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
	        public void onProgress(int progress,ChatMessage chatMessage) {
	            // Upload progress from 0 to 100 is kept in the send-status field as a number
	            // string and broadcast so the row can show it. A progress of 0 is not reported.
	            if (progress>0) {
            	    chatMessage.setIsSendSucc(""+progress);//0-100
					showToat(chatMessage);//0-100
				}
	        
	        }

			// Sends its text under the "toast" key, which ChatReceiver shows as a toast. showToat
			// sends a whole message under "data" instead.
			private void showToast(String result) {
				Intent intent = new Intent("toast");
				intent.putExtra("toast", result);
				sendBroadcast(intent);
			}

			@Override
			public void onComplete(String result,ChatMessage chatMessage) {
				// The file is uploaded but the chat post has not been made yet, so the row goes
				// back to sending while the reply is handled.
				chatMessage.setIsSendSucc(ChatMessageDao.SENDING);//发送文件完成并且得到也服务端的replay
				showToat(chatMessage);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply carrying "error" fails the message. Otherwise "thumb_url" is used
					// when present, falling back to "url", and that address is posted through
					// sendMsgViaHttp.
					if (jsonObject.has("error")) {
						showToast(jsonObject.getString("error"));
						//更新消息状态为发送失败
						ChatMessageDao.getInstance(ChatActivity.this).updateSendToSucc(Integer.parseInt(""+chatMessage.get_id()), ChatMessageDao.FALSE_STR);
						chatMessage.setIsSendSucc(ChatMessageDao.FALSE_STR);
						showToat(chatMessage);
					} else {
						String url;
						if (jsonObject.has("thumb_url")) {
							url = jsonObject.getString("thumb_url");
						}else {
							url = jsonObject.getString("url");
						}
						sendMsgViaHttp(chatMessage,url);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				} catch (SQLException e) {
					Log.e(TAG,e.getMessage());
				}
				
			}

			@Override
			public void onError(String messgae,ChatMessage chatMessage) {
				showToast(messgae);
				//更新消息状态为发送失败
				try {
					ChatMessageDao.getInstance(ChatActivity.this).updateSendToSucc(Integer.parseInt(""+chatMessage.get_id()), ChatMessageDao.FALSE_STR);
					chatMessage.setIsSendSucc(ChatMessageDao.FALSE_STR);
					showToat(chatMessage);
				} catch (SQLException e) {
					Log.e(TAG,e.getMessage());
				}
			}
			
		};
		
		// Each call starts its own thread, which uploads the file at the message's content path.
		new Thread(){
			public void run() {
					ChatFileUpload forumImageUpload = new ChatFileUpload(listener,message);
					forumImageUpload.uploadFile(new File(message.getChatContent()));
				
			};
		}.start();
	}

	/**
	 * Broadcasts the whole message under "data"; ChatReceiver reads its _id and send status and
	 * updates the matching row.
	 */
	private void showToat(ChatMessage message) {
		Intent intent = new Intent("toast");
		intent.putExtra("data", message);
		sendBroadcast(intent);
	}
	
	// 订单状态信息
		private void processOrderStatus(OrderMessageBean bean) {
			// Each listed order event opens the order details screen and closes this one. Types
			// outside this list are ignored.
			if (OTTConstants.TYPE_APPLY_CANCEL.equals(bean.getType())) {
				jumpToDetai(bean);
			} else if (OTTConstants.TYPE_APPLY_COMPLETE.equals(bean.getType())) {
				jumpToDetai(bean);
			} else if (OTTConstants.TYPE_PAY_COMPLETE.equals(bean.getType())) {
				jumpToDetai(bean);
				// For payment done, order cancelled and order completed, when getIsSender is "0",
				// the LocationService is also stopped if it is running.
				if (bean.getIsSender().equals("0")) {
					if (CommonUtils.isServiceRunning(this,LocationService.class.getName())) {
						stopService(new Intent(this,LocationService.class));
					}
					
				}
			} else if (OTTConstants.TYPE_ORDER_CANCEL.equals(bean.getType())) {
				jumpToDetai(bean);
				if (bean.getIsSender().equals("0")) {
					if (CommonUtils.isServiceRunning(this,LocationService.class.getName())) {
						stopService(new Intent(this,LocationService.class));
					}
				}
			} else if (OTTConstants.TYPE_ORDER_COMPLETE.equals(bean.getType())) {
				jumpToDetai(bean);
				if (bean.getIsSender().equals("0")) {
					if (CommonUtils.isServiceRunning(this,LocationService.class.getName())) {
						stopService(new Intent(this,LocationService.class));
					}
				}
			} else if (OTTConstants.TYPE_ORDER_TIME_OUT.equals(bean.getType())) {
				jumpToDetai(bean);
			}
		}
		
		
		
		private void jumpToDetai(OrderMessageBean bean) {
			Bundle bundle = new Bundle();
			bundle.putString("order_id", bean.getOrderId());
			// Details are opened as the receiving side, and finish closes the chat so it is not
			// left underneath.
			bundle.putInt("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);// 收单方查看详情
			Intent intent = new Intent(this, OrderDetailsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		}
		
	 @SuppressWarnings("rawtypes")
	class ChatReceiver extends BroadcastReceiver {
			public void onReceive(Context context, Intent intent) {
				// Pushes are split into chat messages and order events. Any non-chat type whose
				// number is 10 or less counts as an order event, and only the last one in a batch
				// is kept.
				if (intent.getAction().equals("ott_process")) {
					ArrayList<PushMessage> dataList = intent
							.getParcelableArrayListExtra("ott_process");
					if (dataList != null && dataList.size() > 0) {
						try {
							OrderMessageBean orderMessageBean = null;
							List<ChatMessageBean> chatMessageBeans = new ArrayList<ChatMessageBean>();
							for (PushMessage pushMessage : dataList) {
								PushMessageBean bean = ParseUtil.parseBean(pushMessage);
								if (bean.getType().equals(OTTConstants.TYPE_CHAT_TYPE)) {//聊天信息
									chatMessageBeans.add((ChatMessageBean) bean);
								}else if (Integer.parseInt(bean.getType())<=10) {
									orderMessageBean = (OrderMessageBean) bean;
								}
							}
							
							if (orderMessageBean!=null) {
								// finish inside the jump does not stop this method, so chat
								// messages in the same batch are still stored below.
								processOrderStatus(orderMessageBean);
							}
							if (chatMessageBeans!=null && !chatMessageBeans.isEmpty()) {//代表的是聊天信息(与订单消息同批的也要保存)，封装实体，并更新UI
								boolean isNeedToRefresh = false;
								for (ChatMessageBean bean : chatMessageBeans) {
									ChatMessage chatMessage = ParseUtil
											.parseBean(bean);
									// Only messages for this order sent by this helper belong on
									// screen. They are stored as read and appended to the adapter;
									// all others are stored unread for display elsewhere.
									if (bean.getOrder_id().equals(orderId) && chatMessage.getSender().equals(helperChannelKey)) {
										isNeedToRefresh = true;
										chatMessage.setIsReaded(ChatMessageDao.TRUE_STR);
										chatMessage.setIsSendSucc(ChatMessageDao.TRUE_STR);
										long _id = ChatMessageDao.getInstance(ChatActivity.this).insert(chatMessage);
										// Same cursor rule as in processDataAndPage: it is only
										// set when nothing is paged yet or the new id is smaller.
										if (startData_id == 0 || startData_id > _id ) {
											startData_id = _id;
										}
										chatAdapter.addData(chatMessage);
									}else {
										//插入到数据库
										chatMessage.setIsReaded(ChatMessageDao.FALSE_STR);
										chatMessage.setIsSendSucc(ChatMessageDao.TRUE_STR);
										ChatMessageDao.getInstance(ChatActivity.this).insert(chatMessage);
									}
									
								}
								// A single redraw and scroll follow the loop, and only if
								// something was appended.
								if (isNeedToRefresh) {//在当前界面则更新聊天信息
									chatAdapter.notifyDataSetChanged();
									pullToRefreshListView.setSelection(chatAdapter.getCount() - 1);
								}
							}
						} catch (Exception e) {
							Log.e(TAG,e.getMessage());
						} 
					}
				}else if (intent.getAction().equals("toast")) {
					Bundle bundle = intent.getExtras();
					// A "data" extra carries a status update from showToat; a "toast" extra
					// carries plain text from the upload listener.
					if (bundle.containsKey("data")) {
						ChatMessage data = (ChatMessage) bundle.get("data");
						//更新消息状态
						refreshDataStatus(data.get_id(), data.getIsSendSucc());
					}else if (bundle.containsKey("toast")) {
						String toast = intent.getExtras().getString("toast");
						ToastUtils.showToast(ChatActivity.this, toast);
					}
					
				}
			}
		}
}
