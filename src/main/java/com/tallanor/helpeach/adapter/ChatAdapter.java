/*
 * Renders a chat conversation as a list, one row per ChatMessage, with text, image and voice rows
 * each inflated from their own layout. getView inflates a fresh row through onCreateViewHolder,
 * fills the avatar and nickname with handAvator, then hands the row to handleText, handleImage or
 * handleAudio by chat type. Each row picks its self or other side by comparing the sender with the
 * stored channel keys. Voice playback shares one MediaPlayer field: startPlaying toggles it, and
 * releaseAudio restores the row's play icon and discards the player so the next click builds a new
 * one.
 */
package com.tallanor.helpeach.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.database.model.ChatMessage;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.utils.DownloadManagerAsync;
import com.tallanor.helpeach.widget.CircleProgressBarWithoutText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    private List<ChatMessage> chatMessageList;
    /**
     * Sender keys are compared with ChatMessage.getSender() to choose a row's side; the header
     * URLs and nicknames fill the avatar and title views.
     */
    private String selfChannelKey, selfHeaderUrl, selfNickName;
    private String otherChannelKey, otherHeaderUrl, helperNickName;
    private ImageLoader imageLoader;
    /**
     * Chat type strings as returned by getChatType(); getItemViewType maps each to the matching
     * int below, which onCreateViewHolder turns into a layout.
     */
    public static final String VIEW_TYPE_TEXT="message";
    public static final String VIEW_TYPE_IMAGE="image";
    public static final String VIEW_TYPE_AUDIO="voice";
    public static final int VIEW_TYPE_TEXT_INT=1;
    public static final int VIEW_TYPE_IMAGE_INT=2;
    public static final int VIEW_TYPE_AUDIO_INT=3;
    public ChatAdapter(Context context,List<ChatMessage> chatMessageList,String selfChannelKey,String selfHeaderUrl,String selfNickName,String helperChannelKey,String helperHeaderUrl,String helperNickName){
		this.context=context;
		this.chatMessageList=chatMessageList;
		imageLoader=ImageLoader.getInstance();//必须
        this.selfChannelKey=selfChannelKey;
        this.selfHeaderUrl=selfHeaderUrl;
        this.selfNickName=selfNickName;
        this.helperNickName=helperNickName;
        this.otherChannelKey=helperChannelKey;
        this.otherHeaderUrl=helperHeaderUrl;
		
	}

    /**
     * Appends at the end of the shared list; neither overload calls notifyDataSetChanged, so the
     * list view shows the change only once the caller does.
     */
    public void addData(ChatMessage chatMessage){
        this.chatMessageList.add(chatMessage);
    }
    /**
     * Inserts the whole batch at index 0, ahead of every existing message, keeping the batch's own
     * order: existing [c, d] plus [a, b] gives [a, b, c, d].
     */
    public void addData(List<ChatMessage> chatMessageList){
        this.chatMessageList.addAll(0,chatMessageList);
    }
    /**
     * Scans from the end and does not stop at the first hit, so every message with this _id gets
     * the new status; no match changes nothing, and the refresh is again left to the caller.
     */
    public void updateSendStatusBy_id(long _id,String isSendSucc){
        for(int i=chatMessageList.size()-1;i>=0;i--){
            if(chatMessageList.get(i).get_id()==_id){
                chatMessageList.get(i).setIsSendSucc(isSendSucc);
            }
        }
    }

    @Override
	public int getCount() {
        // A null list counts as empty, so no rows are requested.
        if(chatMessageList!=null)
        	return chatMessageList.size();
        else
            return 0;
	}

	@Override
	public long getItemId(int position) {
        if(chatMessageList!=null)
            return chatMessageList.get(position).get_id();
        else
            return 0;
	}

	@Override
	public Object getItem(int position) {
        if(chatMessageList!=null){
            // Returns the boxed _id rather than the ChatMessage, the same value getItemId gives.
            return chatMessageList.get(position).get_id();
        }
        else
            return null;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
	    // convertView is never reused: every call inflates a new row for this view type, so
	    // nothing from an earlier message carries over.
	    int viewType = getItemViewType(pos);
	    ChatViewHolder chatViewHolder = onCreateViewHolder(parent, viewType);
		ChatMessage chatMessage=chatMessageList.get(pos);
        String msgType=chatMessage.getChatType();
        // The avatar side is set first for every row; a chat type matching none of the three
        // strings gets the text layout but no content handler, so only its avatar and title show.
        handAvator(chatMessage,chatViewHolder);
		if(msgType.equals(VIEW_TYPE_TEXT)){
			handleText(chatMessage,chatViewHolder);

		}else if(msgType.equals(VIEW_TYPE_IMAGE)){
			handleImage(chatMessage,chatViewHolder);

		}else if(msgType.equals(VIEW_TYPE_AUDIO)){
			handleAudio(chatMessage,chatViewHolder);
		}
		return chatViewHolder.container;
	}
	

	/**
	 * Shows the text on the self or other bubble and hides the opposite one; for own messages
	 * self_error appears only when the status equals ChatMessageDao.FALSE_STR, carrying the
	 * message as its tag for whatever handles that view.
	 */
	private void handleText(final ChatMessage chatMessage,ChatViewHolder chatViewHolder) {
		TextView tv=null;
		if(chatMessage.getSender().equals(selfChannelKey)){
			tv=(TextView)chatViewHolder.container.findViewById(R.id.self_content);
			((TextView)chatViewHolder.container.findViewById(R.id.other_content)).setVisibility(View.GONE);
            if(chatMessage.getIsSendSucc().equals(ChatMessageDao.FALSE_STR)){
                (chatViewHolder.container.findViewById(R.id.self_error)).setVisibility(View.VISIBLE);
                (chatViewHolder.container.findViewById(R.id.self_error)).setTag(chatMessage);
            }else{
                (chatViewHolder.container.findViewById(R.id.self_error)).setVisibility(View.GONE);
            }
		}else{
			tv=(TextView)chatViewHolder.container.findViewById(R.id.other_content);
			((TextView)chatViewHolder.container.findViewById(R.id.self_content)).setVisibility(View.GONE);
		}
		tv.setVisibility(View.VISIBLE);
		tv.setText(chatMessage.getChatContent());
	}
	
	/**
	 * 展示图片
	 * @param chatMessage
	 */
	private void handleImage(final ChatMessage chatMessage,ChatViewHolder chatViewHolder) {
		// Null or empty content leaves the image row as inflated, with no picture and no click
		// handler.
		String url=chatMessage.getChatContent();
		if (url == null || StringUtils.isEmpty(url)) {
            return;
        }

        ImageView imageView;
        // Unlike text, voice and avatar, the image side is chosen by matching otherChannelKey: the
        // right container for that sender, the left one for anyone else.
        if(chatMessage.getSender().equals(otherChannelKey)){
            (chatViewHolder.container.findViewById(R.id.right_image_container)).setVisibility(View.VISIBLE);
            (chatViewHolder.container.findViewById(R.id.image_container_left)).setVisibility(View.GONE);
            imageView=(ImageView)chatViewHolder.container.findViewById(R.id.item_chat_image_right);
            imageLoader.displayImage(url,imageView,DisplayOpitionFactory.sHeaderDisplayOption);
        }else{
            (chatViewHolder.container.findViewById(R.id.right_image_container)).setVisibility(View.GONE);
            (chatViewHolder.container.findViewById(R.id.image_container_left)).setVisibility(View.VISIBLE);
            imageView=(ImageView)chatViewHolder.container.findViewById(R.id.item_chat_image_left);
            String imgUrl="file://"+url;
            if(url.startsWith("http:"))
                imgUrl=url;
            ImageLoader.getInstance().displayImage(imgUrl,imageView);
            // The send status doubles as a progress value: the three status strings hide the arrow
            // and progress bar, and any other value must be a decimal integer that becomes the
            // bar's progress, since parseInt throws on anything else.
            if(chatMessage.getIsSendSucc().equals(ChatMessageDao.FALSE_STR)||chatMessage.getIsSendSucc().equals(ChatMessageDao.TRUE_STR)||chatMessage.getIsSendSucc().equals(ChatMessageDao.SENDING)){
                (chatViewHolder.container.findViewById(R.id.xiazai_arrow_left)).setVisibility(View.GONE);
                (chatViewHolder.container.findViewById(R.id.downloadImageProgressBar_left)).setVisibility(View.GONE);
            }else{
                (chatViewHolder.container.findViewById(R.id.xiazai_arrow_left)).setVisibility(View.VISIBLE);
                CircleProgressBarWithoutText progressBarWithoutText=(CircleProgressBarWithoutText)chatViewHolder.container.findViewById(R.id.downloadImageProgressBar_left);
                progressBarWithoutText.setVisibility(View.VISIBLE);
                progressBarWithoutText.setProgress(Integer.parseInt(chatMessage.getIsSendSucc()));
            }
            if(chatMessage.getIsSendSucc().equals(ChatMessageDao.FALSE_STR)){
                (chatViewHolder.container.findViewById(R.id.self_error)).setVisibility(View.VISIBLE);
                (chatViewHolder.container.findViewById(R.id.self_error)).setTag(chatMessage);
            }else{
                (chatViewHolder.container.findViewById(R.id.self_error)).setVisibility(View.GONE);

            }
        }
        // The tag keeps the raw content, not the file form, because showDialog adds its own
        // prefix.
        imageView.setTag(url);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fullPath=(String)view.getTag();
                showDialog(fullPath);
            }
        });
	}

    private void showDialog(String fullPath){
        final Dialog dialog = new Dialog(context);
        // requestFeature has to come before setContentView, or Android rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_container);
        ImageView imageView=(ImageView)dialog.findViewById(R.id.image);
        String imageFullPath=fullPath;
        if(fullPath.startsWith("http")){
            String urlPath=fullPath.substring(0,fullPath.lastIndexOf("/")+1);
            String imgWithPrefix=fullPath.substring(fullPath.lastIndexOf("/")+1);
            String finalImageName=imgWithPrefix.substring(imgWithPrefix.indexOf("_")+1);
            imageFullPath=urlPath+finalImageName;
        }else{
            imageFullPath="file://"+fullPath;
        }
        imageLoader.displayImage(imageFullPath, imageView,DisplayOpitionFactory.sHeaderDisplayOption);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height =  WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(R.color.txt_black);
        window.setAttributes(lp);
    }

	/**
	 * 展示音频文件
	 * @param chatMessage
	 */
	private void handleAudio(final ChatMessage chatMessage,ChatViewHolder chatViewHolder) {
		TextView tv=null;
		// Own voices play straight from their local path; received ones are looked up in
		// BaseApplication.RECORDER_PATH by the URL's last segment and fetched there when missing.
		if(chatMessage.getSender().equals(selfChannelKey)){
			tv=(TextView)chatViewHolder.container.findViewById(R.id.self_content);
			((TextView)chatViewHolder.container.findViewById(R.id.other_content)).setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            String path=chatMessage.getChatContent();
            // The tag packs "path,_id"; the click handler keeps only the part before the first
            // comma.
            tv.setTag(path+","+chatMessage.get_id());
            Uri uri = Uri.fromFile(new File(path));
            // MediaPlayer.create returns null when the file can't be opened, leaving the text as
            // inflated. Length is integer seconds plus one: 2500 ms gives 2 + 1 = "3s ", and
            // exactly 3000 ms gives "4s ".
            MediaPlayer mp = MediaPlayer.create(context, uri);
            if(mp!=null) {
                int duration = mp.getDuration();
                tv.setText(duration / 1000 + 1 + "s ");
                mp.release();
            }
            // Own voices carry the white animation on the left; ds[0] in the handler and type 1 in
            // releaseAudio rely on that position.
            Drawable left= context.getResources().getDrawable(R.drawable.play_audio_white_animation);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            tv.setCompoundDrawables(left,null,null,null);
            tv.setCompoundDrawablePadding(10);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag()!=null){
                        String path=view.getTag().toString().split(",")[0];
                        TextView tv=(TextView)view;
                        Drawable[] ds = tv.getCompoundDrawables();
                        Drawable drawable = ds[0];
                        startPlaying(1,tv,drawable,path);
                    }
                }
            });

            if(chatMessage.getIsSendSucc().equals(ChatMessageDao.FALSE_STR)){
                (chatViewHolder.container.findViewById(R.id.self_error)).setVisibility(View.VISIBLE);
                (chatViewHolder.container.findViewById(R.id.self_error)).setTag(chatMessage);
            }else{
                (chatViewHolder.container.findViewById(R.id.self_error)).setVisibility(View.GONE);

            }
		}else{
			tv=(TextView)chatViewHolder.container.findViewById(R.id.other_content);
			tv.setVisibility(View.VISIBLE);
			((TextView)chatViewHolder.container.findViewById(R.id.self_content)).setVisibility(View.GONE);
            String url=chatMessage.getChatContent();
            // The local copy is named by the last path segment only: ".../voice/a.amr" is stored
            // as RECORDER_PATH + "/a.amr".
            String lastName=url.substring(url.lastIndexOf("/")+1);
            final File f=new File(BaseApplication.RECORDER_PATH+"/"+lastName);
            if(!f.exists()){
                final TextView finalTv = tv;
                DownloadManagerAsync manager=new DownloadManagerAsync();
                manager.setDownloadListener(new DownloadManagerAsync.DownloadListener() {
                    @Override
                    public void onDownloadUpdate(DownloadManagerAsync manager, int percent, int position) {
                    }

                    @Override
                    public void onDownloadError(DownloadManagerAsync manager, Exception e) {
                    }

                    @Override
                    public void onDownloadConnect(DownloadManagerAsync manager) {
                    }

                    @Override
                    public void onDownloadComplete(DownloadManagerAsync manager, String result,int position) {
                        // The finished download becomes the row's tag, so a later click plays it;
                        // showAudioItem sets the tag to null, so the result stays only if this
                        // callback runs after that call.
                        finalTv.setTag(result);
                    }
                });
                manager.download(url,f.getAbsolutePath());
                showAudioItem(url,null,tv,chatMessage.getTime());
            }else{
                showAudioItem(url,f.getAbsolutePath(),tv,chatMessage.getTime());
            }

		}
	}
	/**
	 * Fills a received-voice row: length text, a right-hand black animation and a handler that
	 * plays the tag's local path or, when the tag is null, the URL.
	 */
	private void showAudioItem(final String url, String savePath,TextView tv,String time){
        // A time equal to the string "null" means no stored length, so it is read from the local
        // file when present; any other value is shown as given, "7" becoming "7s ".
        if(time!=null&&time.equals("null")){
            // savePath is null while the file is still downloading
            if(savePath!=null&&new File(savePath).exists()) {
                Uri uri = Uri.fromFile(new File(savePath));
                MediaPlayer mp = MediaPlayer.create(context, uri);
                if(mp!=null) {
                    int duration = mp.getDuration();
                    tv.setText(duration / 1000 + 1 + "s ");
                    mp.release();
                }
            }
        }else{
            tv.setText(time+"s ");
        }
        Drawable rightDrawable= context.getResources().getDrawable(R.drawable.play_audio_black_animation);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawablePadding(10);
        tv.setCompoundDrawables(null, null,rightDrawable , null);
        tv.setTag(savePath);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag()!=null) {
                    String path = view.getTag().toString();
                    TextView tv = (TextView) view;
                    Drawable[] ds = tv.getCompoundDrawables();
                    // Index 2 is the right compound drawable set above, which releaseAudio
                    // restores for type 2.
                    Drawable drawable = ds[2];
                    startPlaying(2, tv, drawable, path);
                }else{
                    TextView tv = (TextView) view;
                    Drawable[] ds = tv.getCompoundDrawables();
                    Drawable drawable = ds[2];
                    startPlaying(2,tv,drawable,url);
                }
            }
        });
    }
    /**
     * One player for the whole adapter, so one voice plays at a time; it is null until a click
     * loads a voice and again after releaseAudio.
     */
    public MediaPlayer mPlayer;
    /** The animation of the row that is playing, stopped whichever row's click stops the player. */
    private Drawable mPlayingDrawable;
    private void startPlaying(final int type, final TextView tv, final Drawable drawable,String mFileName) {
        // A click while anything plays only stops it, even from another row; releaseAudio resets
        // the clicked row's icon, while the playing row's animation is stopped through
        // mPlayingDrawable.
        if(mPlayer!=null&&mPlayer.isPlaying()){
            mPlayer.stop();
            ((AnimationDrawable) mPlayingDrawable).stop();
            releaseAudio(type,tv);
        } else {
            // An existing player that isn't playing, such as one still preparing, is reused;
            // setDataSource accepts a source only in the idle state, so it throws there and the
            // catch releases the player.
            if(mPlayer==null) {
                mPlayer = new MediaPlayer();
            }
            try {
                mPlayer.setDataSource(mFileName);
                // A received voice may stream from its URL, so it is prepared off the UI thread and
                // starts once ready. A failed load ends in onCompletion too, since no error
                // listener handles it, and so the player is released.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setVolume(15, 15);
                        mediaPlayer.start();
                        // Recorded only once playback starts, so the stop branch halts the
                        // animation that is really running.
                        mPlayingDrawable = drawable;
                        ((AnimationDrawable) drawable).start();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        ((AnimationDrawable) drawable).stop();
                        releaseAudio(type,tv);
                    }
                });
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // The player may be left in its error state, where it can't take a source again.
                releaseAudio(type,tv);
            }

        }
    }

    /**
     * Puts a freshly loaded play icon back on the side given by type, 1 for left white and 2 for
     * right black; other types leave the icon. It then releases the shared player, which must be
     * set, and nulls the field so startPlaying builds a new one.
     */
    private void releaseAudio(int type,TextView tv) {
        if(type==1) {
            Drawable left = context.getResources().getDrawable(R.drawable.play_audio_white_animation);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            tv.setCompoundDrawablePadding(10);
            tv.setCompoundDrawables(left, null, null, null);
        }else if(type==2){
            Drawable right = context.getResources().getDrawable(R.drawable.play_audio_black_animation);
            right.setBounds(0,0 , right.getMinimumWidth(), right.getMinimumHeight());
            tv.setCompoundDrawablePadding(10);
            tv.setCompoundDrawables(null, null, right, null);
        }
        mPlayer.release();
        mPlayer = null;
    }


	/**
	 * 处理头像问题
	 * @param chatMessage
	 */
	private void handAvator(ChatMessage chatMessage,ChatViewHolder chatViewHolder) {
		// Shows one side's avatar and title: self when the sender equals selfChannelKey, otherwise
		// the helper's nickname and header image.
		if(chatMessage.getSender().equals(selfChannelKey)){
			(chatViewHolder.container.findViewById(R.id.other_avator)).setVisibility(View.GONE);
            (chatViewHolder.container.findViewById(R.id.other_title)).setVisibility(View.GONE);
            ImageView self_avator = (ImageView) (chatViewHolder.container.findViewById(R.id.self_avator));
            self_avator.setVisibility(View.VISIBLE);
            TextView txt_self_title=(TextView) (chatViewHolder.container.findViewById(R.id.self_title));
            txt_self_title.setVisibility(View.VISIBLE);
            txt_self_title.setText(selfNickName);
			imageLoader.displayImage(selfHeaderUrl, self_avator, DisplayOpitionFactory.sHeaderDisplayOption);
		}else{
            (chatViewHolder.container.findViewById(R.id.self_avator)).setVisibility(View.GONE);
            (chatViewHolder.container.findViewById(R.id.self_title)).setVisibility(View.GONE);
			ImageView other_avator=(ImageView)chatViewHolder.container.findViewById(R.id.other_avator);
			other_avator.setVisibility(View.VISIBLE);
            TextView txt_other_title=(TextView)chatViewHolder.container.findViewById(R.id.other_title);
            txt_other_title.setVisibility(View.VISIBLE);
            txt_other_title.setText(helperNickName);
            imageLoader.displayImage(otherHeaderUrl, other_avator,DisplayOpitionFactory.sHeaderDisplayOption);
		}
		
	}
	
	/**
	 * Holds only the inflated root; children are found with findViewById on each bind, since rows
	 * are not recycled.
	 */
	class ChatViewHolder {
	    public ChatViewHolder(RelativeLayout ll) {
	        container = ll;
	    }

	    public RelativeLayout container;
	}
    
    @Override  
    public int getItemViewType(int position) {  
    	String msgType=chatMessageList.get(position).getChatType();
        if (msgType.equals(VIEW_TYPE_TEXT)) {
            return VIEW_TYPE_TEXT_INT;
        } else if(msgType.equals(VIEW_TYPE_IMAGE)) {  
        	return VIEW_TYPE_IMAGE_INT;
        }else if(msgType.equals(VIEW_TYPE_AUDIO)){
        	return VIEW_TYPE_AUDIO_INT;
        }
        return VIEW_TYPE_TEXT_INT;  
    }  
    
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup,  int viewType) {
        RelativeLayout container = null;
        if (viewType == VIEW_TYPE_TEXT_INT) {
            // attachToRoot is false so the parent's layout params apply while the list view
            // attaches the row; each layout's root must be a RelativeLayout for the cast.
            container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chat_item_text, viewGroup, false);
        } else if (viewType == VIEW_TYPE_IMAGE_INT) {
        	container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chat_item_image, viewGroup, false);
        } else if(viewType==VIEW_TYPE_AUDIO_INT){
        	container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chat_item_voice, viewGroup, false);
        }
        // A viewType outside 1 to 3 would leave container null, but getItemViewType returns only
        // those values.
        return new ChatViewHolder(container);
    }
}
