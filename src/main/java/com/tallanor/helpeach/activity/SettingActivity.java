/*
 * Builds the settings screen, whose rows open other screens, check the server for a newer app
 * build, clear the image disk cache and log the user out. Version checking and logout each add a
 * CommonRequest to the shared NetworkClient queue, and their listeners act on the UI only after a
 * successful parsed response. An accepted update goes from checkVersion to the confirm dialog,
 * then to download, which fetches the APK on a worker thread with a progress dialog and hands the
 * file to installApk. Logout goes through showExitDialog and exit before the login screen replaces
 * the task.
 */
package com.tallanor.helpeach.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.CheckVersionReq;
import com.tallanor.helpeach.network.req.ExitReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.CheckVersionResp;
import com.tallanor.helpeach.ott.ChatService;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.FormatSize;
import com.tallanor.helpeach.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseTitleActivity {
	private RelativeLayout relRobot;
	private RelativeLayout relFeedBack;
	private RelativeLayout relUpdate;
	private RelativeLayout relClearCache;
	private RelativeLayout relAbout;
	private TextView tvExit;
	private TextView tvCache;
	private RelativeLayout relAccount;
	private Context context;
	private Dialog dialog;
	private ProgressBar progressBar;
	private boolean isCancel;
	private int curProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	public void init() {
		initTitleBar("设置", "", R.drawable.btn_back_selector, "", NO_RES_ID);
		relRobot = (RelativeLayout) findViewById(R.id.relRobot);
		relFeedBack = (RelativeLayout) findViewById(R.id.relFeedBack);
		relUpdate = (RelativeLayout) findViewById(R.id.relUpdate);
		relClearCache = (RelativeLayout) findViewById(R.id.relClearCache);
		relAbout = (RelativeLayout) findViewById(R.id.relAbout);
		relAccount = (RelativeLayout) findViewById(R.id.relAccountSecurity);
		tvExit = (TextView) findViewById(R.id.tvExit);
		tvCache = (TextView) findViewById(R.id.tvCache);
		progressBar = (ProgressBar) LayoutInflater.from(this)
				.inflate(R.layout.layout_progressbar, null)
				.findViewById(R.id.progressBar);
		// Shows the current size of ImageLoader's disk cache directory, summed recursively by
		// getFolderSize and formatted by FormatSize; if anything here throws, the label keeps its
		// layout text.
		try {
			tvCache.setText(FormatSize.getFormatSize(getFolderSize(ImageLoader
					.getInstance().getDiskCache().getDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// tvExit's listener and exitClick both open the same logout confirmation.
		tvExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});

	}

	/**
	 * This and the other click handlers below have the public (View) signature that
	 * android:onClick attributes in a layout require; each opens a screen or starts one of the
	 * flows in this class.
	 */
	public void robotClick(View view) {
		startActivity(new Intent(this, RobotActivity.class));
	}

	public void complaintClick(View view) {
		startActivity(new Intent(this, FeedBackActivity.class));
	}

	public void updateClick(View view) {
		checkVersion();
	}

	public void secureClick(View view) {
		startActivity(new Intent(this, AccountSecurityActivity.class));
	}

	public void aboutClick(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void exitClick(View view) {
		showExitDialog();
	}

	public void clearClick(View view) {
		showClearCacheConfirmDialog();
	}

	/**
	 * 从服务器获取最新版本号
	 */
	private void checkVersion() {
		BaseReq req = new CheckVersionReq();

		CommonRequest request = new CommonRequest(
				this,
				req,
				new CommonListener<JSONObject>(this, true) {

					@Override
					public void onSuccess(JSONObject response) {
						CheckVersionResp resp = new Gson().fromJson(
								response.toString(), CheckVersionResp.class);
						// When isSuccess is false, nothing is shown.
						if (resp.isSuccess()) {
							/**
							 * 比对版本, 如果最新版本比当前版本高则提示需要升级
							 */
							String version = resp.getData().getVersion(); // 最新版本
							String content = resp.getData().getContent(); // 版本描述
							String urlAddress = resp.getData()
									.getDownload_url(); // 服务器上新版本apk的地址
							int currentVersionCode = CommonUtils
									.getVersionCode(SettingActivity.this); // 当前客户端版本
							// The server version is parsed as an integer and compared with the
							// installed versionCode, so it must be a plain number; e.g. installed
							// 12 and server "13" opens the update dialog, while "12" or "11" shows
							// the up-to-date toast.
							if (currentVersionCode < Integer.parseInt(version)) {
								showVersionUpdateDialog(content, urlAddress);
							} else {
								ToastUtils.showToast(SettingActivity.this,
										"已是最新版本");
							}
						}
					}
				});

		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	/*
	 * 截取apk名字
	 */
	public static String getFileName(String url) {
		// Returns the text after the last slash, e.g. "a/b/app.apk" gives "app.apk"; a URL ending
		// in a slash gives the segment before it, because String.split drops trailing empty
		// strings.
		String[] split = url.split("/");
		return split[split.length - 1];
	}

	/*
	 * 从服务器获取APK，并且把apk存放在应用私有目录（其他应用无法替换），只开放读权限给安装程序 返回值：获取文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示SD卡存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The download runs only when external storage is mounted, otherwise null is returned,
			// though the file itself is written to the internal files directory.
			URL url = new URL(path);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000); // 设置超时时间5秒钟
			// The dialog's maximum is the reported content length and its progress is the running
			// byte count, so the bar fills as total approaches it; e.g. a 2,048,000-byte file
			// reaches the maximum after 2000 full 1024-byte reads.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream(); // 获取信息
			// Each download overwrites the same file name in getFilesDir, so only the latest APK
			// is kept.
			File file = new File(pd.getContext().getFilesDir(),
					"updata.apk"); // 新建文件 updata.apk
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len;
				// 定义总共读取的字数，用作进度条数据
				int total = 0;
				// 读取数据
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 派发进度
					// 更新进度条中的进度
					pd.setProgress(total);
				}
			} finally {
				// The finally block closes the streams and disconnects even when a read or write
				// throws; the exception still reaches download's catch.
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			// Passing false as the second argument makes the file readable by every user, not only
			// the owner, so the package installer, running as another app, can open it from this
			// app's private directory.
			file.setReadable(true, false); // 安装程序需能读取
			return file;
		}
		return null;
	}

	protected void download(final String url) {
		/*
		 * 展示进度条
		 */
		final ProgressDialog pd; // 进度条对话框
		// The dialog is created and shown on the UI thread before the worker starts, and is passed
		// to getFileFromServer so the read loop can update it.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		/*
		 * 开启线程
		 */
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					// Waits three seconds after the download finishes before launching the
					// installer, with the dialog still showing.
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					// Any failure, such as a timeout or I/O error, dismisses the dialog and posts
					// the failure toast through runOnUiThread, since a Toast needs a Looper
					// thread.
					e.printStackTrace();
					pd.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(SettingActivity.this, "下载更新失败");
						}
					});
				}
			};
		}.start();
	}

	/*
	 * 安装apk
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void showVersionUpdateDialog(String desc, final String url) {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.init(desc + "\r\n是否升级?", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				String tempName = null;
				try {
					tempName = URLEncoder
							.encode(getFileName(url), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Only the last path segment is URL-encoded, so the scheme, host and slashes stay
				// intact while spaces or non-ASCII letters in the file name are encoded.
				String tempUrl = url.substring(0, url.lastIndexOf("/")) + "/"
						+ tempName;

				download(tempUrl);
			}
		});
		dialog.show(getSupportFragmentManager(), "version_dialog");
	}

	private void showClearCacheConfirmDialog() {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.init("您确定要清除缓存吗?", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().clearDiskCache(); // 清除缓存
				// The label is set to "0K" directly instead of measuring the folder again after
				// clearDiskCache.
				tvCache.setText("0K");
				ToastUtils.showToast(getApplicationContext(), "清除缓存成功");
				dialog.dismiss();
			}
		});
		dialog.show(getSupportFragmentManager(), "clearCache");
	}

	/**
	 * Asks the server to end the session for the stored access token; the local logout, service
	 * stop and navigation happen only after the server reports success, otherwise its message is
	 * shown and the user stays signed in.
	 */
	private void exit() {
		BaseReq req = new ExitReq(
				BaseApplication.getAccessToken(SettingActivity.this));

		CommonRequest request = new CommonRequest(
				this,
				req,
				new CommonListener<JSONObject>(this, true) {

					@Override
					public void onSuccess(JSONObject response) {
						BaseResp resp = new Gson().fromJson(response.toString(),
								BaseResp.class);
						if (resp.isSuccess()) {
							// Clears the local session, sets ChatService's static stop flag and
							// then stops the service.
							BaseApplication
									.logout(SettingActivity.this);

							// 关闭聊天service
							ChatService.isServiceStop = true;
							stopService(new Intent(SettingActivity.this,
									ChatService.class));

							Intent intent = new Intent(SettingActivity.this,
									LoginActivity.class);
							// The saved city, if there is one, goes to the login screen as the
							// "city" extra.
							if (BaseApplication.getCity(getApplicationContext()) != null) {
								intent.putExtra("city",
										BaseApplication
												.getCity(getApplicationContext()));
							}
							// NEW_TASK together with CLEAR_TASK removes the existing activities in
							// the task, so Back from the login screen cannot return to signed-in
							// screens; finish() then ends this one.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.showToast(SettingActivity.this,
									resp.getMessage());
						}
					}
				});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	public void showExitDialog() {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.init("您确定要注销此帐户", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				exit();
			}
		});
		dialog.show(getSupportFragmentManager(), "ExitDialog");
	}

	// 取得文件夹大小
	public static long getFolderSize(File file) throws Exception {
		// Recurses into subdirectories and adds file lengths, e.g. a folder with files of 100 and
		// 200 bytes and a subfolder holding 50 bytes gives 350. If listFiles returns null, as for
		// a non-directory or unreadable path, the resulting exception is caught and the size
		// summed so far is returned, so a missing cache reports 0.
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

}
