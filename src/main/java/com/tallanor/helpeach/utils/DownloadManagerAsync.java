/*
 * Downloads a URL to a file on a new background thread and reports connect, progress, completion
 * and error through a Handler, so the listener callbacks run on the Looper thread that constructed
 * this object. Each download call starts its own thread, and all of them share one handler and
 * listener. The position given at construction is passed back with progress and completion,
 * letting a caller match events to an item.
 */
package com.tallanor.helpeach.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManagerAsync {

	/**
	 * Message codes sent from the download thread and dispatched in EventHandler.handleMessage.
	 */
	private final static int FILE_DOWNLOAD_UPDATE = 1;
	private final static int FILE_DOWNLOAD_COMPLETE = 2;
	private final static int FILE_DOWNLOAD_CONNECT = 0;
	private final static int FILE_DOWNLOAD_ERROR = -1;
	/**
	 * Echoed unchanged to onDownloadUpdate and onDownloadComplete.
	 */
	private int position;

	private String currentUrl;
	
	public DownloadManagerAsync() {
	}

	public DownloadManagerAsync(int position) {
		this.position = position;
	}

	DefaultHttpClient httpClient;
	/**
	 * Created at field initialisation, so it binds to the Looper of the constructing thread;
	 * construction on a thread without a Looper throws.
	 */
	EventHandler mHandler = new EventHandler(this);

	/**
	 * Releases httpClient's connections if one was set; otherwise does nothing.
	 */
	public void shutdown() {// Give up HTTP Connnect releases
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}

	public void download(final String url, final String savePath) {
		new Thread(new Runnable() {
			public void run() {
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					// Connect is reported before the connection is opened.
					sendMessage(FILE_DOWNLOAD_CONNECT);
					URL sourceUrl = new URL(url);
					URLConnection conn = sourceUrl.openConnection();
					// Connect timeout is 5 * 60 * 1000 = 300000 ms.
					conn.setConnectTimeout(5 * 60 * 1000);
					conn.setRequestProperty("Connection", "Keep-Alive");
					inputStream = conn.getInputStream();
					// Returns -1 when the server sends no length, which the percent calculation
					// below handles.
					int fileSize = conn.getContentLength();

					// The directory is everything before the last '/'; a savePath without '/'
					// gives -1 and substring throws, which is reported as an error.
					String fileTempPath = savePath.substring(0,savePath.lastIndexOf("/"));
					File fileTempPathFile = new File(fileTempPath);
					if (!fileTempPathFile.exists()) {
						fileTempPathFile.mkdirs();
					}

					// An existing file is deleted and recreated empty, so the append-mode stream
					// below starts from zero bytes.
					File savefile = new File(savePath);
					if (savefile.exists()) {
						savefile.delete();
					}
					savefile.createNewFile();
					outputStream = new FileOutputStream(
							savePath, true);
					byte[] buffer = new byte[1024 * 4];
					int readNum = 0;
					int readCount = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((readNum = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, readNum);
						readCount += readNum;
						// Content length may be unknown; avoid dividing by it then
						int percent = fileSize > 0 ? (int) (readCount * 100L / fileSize) : 0;
						// One update per buffer read: 2048 of 8192 bytes gives 25, and the long
						// multiplication keeps readCount * 100 from overflowing int past about 21
						// MB.
						sendMessage(FILE_DOWNLOAD_UPDATE, percent, readCount);
					}
					outputStream.flush();
					outputStream.close();
					// Completion is reported only after the file is flushed and closed.
					sendMessage(FILE_DOWNLOAD_COMPLETE, savePath);
				} catch (Exception e) {
					// Any exception, including from directory creation or the path substring, goes
					// to the listener as onDownloadError on the handler's thread.
					sendMessage(FILE_DOWNLOAD_ERROR, e);
					Log.e("MyError", e.toString());
				} finally {
					// Closes the file and the connection's stream on success and on error alike.
					try {
						// Closing a stream that was already closed on the success path is
						// harmless.
						if (outputStream != null) {
							outputStream.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						// the download has already been reported; nothing more to release
					}
				}
			}
		}).start();
	}

	/**
	 * Send message by handler
	 * 
	 * @param what
	 * @param obj
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}

	/**
	 * Send message by handler
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Send message by handler
	 * 
	 * @param what
	 * @param arg1
	 * @param arg2
	 */
	private void sendMessage(int what, int arg1, int arg2) {
		// arg1 carries the percent and arg2 the byte count; the handler uses only arg1.
		Message msg = mHandler.obtainMessage(what, arg1, arg2);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Dispatches download events to the listener
	 */
	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {
		/**
		 * Passed to every callback so a listener shared by several managers can tell them apart.
		 */
		private DownloadManagerAsync mManager;

		public EventHandler(DownloadManagerAsync manager) {
			super();
			mManager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_DOWNLOAD_CONNECT:
				if (downloadListener != null) {
					downloadListener.onDownloadConnect(mManager);
				}
				break;
			case FILE_DOWNLOAD_UPDATE:
				if (downloadListener != null) {
					// position is read from the outer instance, not from the message.
					downloadListener.onDownloadUpdate(mManager, msg.arg1, position);
				}
				break;
			case FILE_DOWNLOAD_COMPLETE:
				if (downloadListener != null) {
					downloadListener.onDownloadComplete(mManager, String.valueOf(msg.obj), position);
				}
				break;
			case FILE_DOWNLOAD_ERROR:
				if (downloadListener != null) {
					downloadListener.onDownloadError(mManager, (Exception) msg.obj);
				}
				break;
			}
		}
	}

	/**
	 * Callback interface
	 * 
	 */
	public interface DownloadListener {
		/**
		 * All callbacks run on the handler's thread; progress is 0 to 100, or stays 0 when the
		 * length is unknown.
		 */
		public void onDownloadConnect(DownloadManagerAsync manager);

		public void onDownloadUpdate(DownloadManagerAsync manager,
                                     int progress, int position);

		public void onDownloadComplete(DownloadManagerAsync manager,
                                       String savePath, int position);

		public void onDownloadError(DownloadManagerAsync manager, Exception e);
	}

	/**
	 * While null, events are dropped without notice.
	 */
	private DownloadListener downloadListener;

	public void setDownloadListener(DownloadListener listener) {
		downloadListener = listener;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}
}
