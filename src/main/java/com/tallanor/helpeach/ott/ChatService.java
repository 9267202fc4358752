/*
 * Keeps one long-lived socket to the push server and turns what it reads into app messages.
 * onStartCommand either opens the socket on a new thread or, when there is no network, starts a
 * timer that polls every NET_CHECK_PERIOD and opens the socket once the network is back. The
 * socket thread subscribes with the channel key, starts the heartbeat timer, requests offline
 * messages, and then reads until isServiceStop is set. Read, write and health failures go through
 * error(), which tears the link down and restarts the network poll. Other-device-login messages go
 * to a main-thread Handler, and all other messages are broadcast.
 */
package com.tallanor.helpeach.ott;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.OfflineReq;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChatService extends Service {

    private final static String TAG = "ChatService";

    /**
     * Shared by the socket thread, the heartbeat timer thread and error(); error() and onDestroy
     * close the socket and set all three to null.
     */
    private Socket socket;
    private BufferedWriter bw;
    private BufferedReader br;
    // 心跳间隔
    public static final int HEARTBEATINTERVAL = 10 * 1000;
    // 超时时间
    public static final int TIMEOUT = 20 * 1000;

    // 服务是否停止
    public static boolean isServiceStop = false;

    /**
     * Set true by the socket thread and false by error(); the network poll opens a new socket only
     * while this is false.
     */
    private boolean isSocketThreadRunning = false;

    //网络检测周期
    public static final int NET_CHECK_PERIOD = 3000;

    //检测网络状态Task
    private TimerTask checkNetConnectionTask = null;

    //检测网络状态Timer
    private Timer checkNetConnectionTimer = null;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY lets the system restart the service after killing it. This runs on every
     * startService, so the null checks stop repeated starts from stacking poll timers or reopening
     * a socket that still passes connectionOK.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!CommonUtils.isNetworkConnected(this)) {
            if (checkNetConnectionTask == null) {
                checkNetConnectionTask = getTimerTask();
            }
            if (checkNetConnectionTimer == null) {
                checkNetConnectionTimer = new Timer();
                checkNetConnectionTimer.schedule(checkNetConnectionTask, NET_CHECK_PERIOD, NET_CHECK_PERIOD);
            }
        } else if (!connectionOK()) {
            startSocket();
        }

        return START_STICKY;
    }

    @NonNull
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "检测网络状态,【线程编号】:" + Thread.currentThread().getId());
                if (CommonUtils.isNetworkConnected(ChatService.this)) {
                    if (!isSocketThreadRunning) {
                        startSocket();
                    }
                }
            }
        };
    }


    /**
     * Socket I/O runs on a new thread, off the main thread. The order of steps matters: the poll
     * timer is cancelled first, the subscription is written before the heartbeat starts, and the
     * read loop runs last on this same thread, blocking until the service stops or the link fails.
     */
    private void startSocket() {

        new Thread() {

            @Override
            public void run() {

                Logger.d(this,"================【线程编号】"+getId());

                isSocketThreadRunning = true;
                ChatService.isServiceStop = false;

                // Clearing the fields here lets a later error() create a new task and timer;
                // keeping the cancelled task would make its next schedule call throw.
                if (checkNetConnectionTask != null) {
                    checkNetConnectionTask.cancel();
                    checkNetConnectionTask = null;
                }

                if (checkNetConnectionTimer != null) {
                    checkNetConnectionTimer.cancel();
                    checkNetConnectionTimer = null;
                }

                // 初始化socket
                try {
                    // A non-numeric SOCKET_PORT makes parseInt throw, which the catch below
                    // handles like a failed connect. With SoTimeout set, a read that waits longer
                    // than TIMEOUT throws and ends in error().
                    socket = new Socket(OTTConstants.SOCKET_ADDRESS, Integer.parseInt(OTTConstants.SOCKET_PORT));
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(TIMEOUT);

                    //订阅指令发送
                    final String key = PreferencesHelper.getChannelKey(ChatService.this);
                    // Length-prefixed three-part command made of "sub", the channel key and "60".
                    // For the key "abc" the key part is "$3\r\nabc\r\n"; the prefix is
                    // key.length(), a count of chars.
                    final String msg = "*3\r\n$3\r\nsub\r\n$" + key.length() + "\r\n" + key + "\r\n$2\r\n60\r\n";
                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    bw.write(msg);
                    bw.flush();

                } catch (Exception e) {
                    if (e != null && e.getMessage() != null) {
                        Log.e(TAG, "socket 准备连接失败" + e.getMessage());
                    }
                    error();
                    return;
                }

                heartBeat();

                //获取离线消息
                serOfflineMessage();

                // 初始化BufferedReader
                try {
                    br = new BufferedReader(new InputStreamReader(
                            socket.getInputStream()));

                    String body;
                    while (!ChatService.isServiceStop) {
                        String str = br.readLine();
                        if (str != null) {
                            Log.i(TAG, "读取到的数据是：" + str);
                            // A line starting with "$" is a length header, and the JSON body
                            // follows on the next line. A line starting with "-" is an error reply
                            // and is only logged. Other lines are ignored.
                            if (str.startsWith("$")) {
                                body = br.readLine();
                                Logger.d(TAG,"【线程编号】"+getId()+"======"+body);
                                JSONObject json = new JSONObject(body);
                                // A body that lacks msg, mid or gid throws JSONException, which
                                // the outer catch turns into error().
                                PushMessage msg = new PushMessage(json.getString(OTTConstants.KS_NET_JSON_KEY_MESSAGE_MSG), json.getLong(OTTConstants.KS_NET_JSON_KEY_MESSAGE_MID), json.getLong(OTTConstants.KS_NET_JSON_KEY_MESSAGE_GID));
                                processMessage(ChatService.this, msg);
                            } else if (str.startsWith("-")) {
                                Log.i(TAG, "socket传递过来出错信息");
                            }
                        } else {
                            error();
                            Logger.d(TAG, "readLine()为null,链接状态：" + connectionOK());
                        }
                    }
                } catch (Exception e) {
                    if (e != null && e.getMessage() != null) {
                        Log.e(TAG, e.getMessage());
                    }
                    error();
                }
            }
        }.start();
    }

    private TimerTask timerTask = null;
    private Timer timer = null;


    /**
     * Synchronized because the reader thread and the timer threads can all call it. It does
     * nothing once isServiceStop is true, so after onDestroy or a forced logout no reconnect is
     * scheduled. Otherwise it stops the heartbeat, closes the socket, clears the streams and the
     * running flag, and starts the NET_CHECK_PERIOD poll that later calls startSocket. Closing the
     * socket also makes a readLine blocked in the reader thread throw.
     */
    private synchronized void error() {
        if (!ChatService.isServiceStop) {

            if (timerTask != null) {
                timerTask.cancel();
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    Log.e(TAG, "关闭Socket出错");
                }
            }

            if (br != null) {
                br = null;
            }

            if (bw != null) {
                bw = null;
            }

            isSocketThreadRunning = false;

            if (checkNetConnectionTask == null) {
                checkNetConnectionTask = getTimerTask();
            }

            if (checkNetConnectionTimer == null) {
                checkNetConnectionTimer = new Timer();
                checkNetConnectionTimer.schedule(checkNetConnectionTask, NET_CHECK_PERIOD, NET_CHECK_PERIOD);
            }
        }
    }

    /**
     * Sends "h" at once and then every HEARTBEATINTERVAL. A failed write, or a connectionOK() that
     * returns false, calls error(), which cancels this timer from inside its own task.
     */
    private synchronized void heartBeat() {
        timerTask = new TimerTask() {
            @Override
            public void run() {


                if (connectionOK() && isSocketThreadRunning) {
                    try {
                        // 发送心跳
                        bw.write("h");
                        bw.flush();
                        Logger.d(TAG, "================发送心跳");

                    } catch (Exception e) {
                        if (e != null && e.getMessage() != null) {
                            Log.e(TAG, "socket 心跳发送失败" + e.getMessage());
                        }
                        error();
                    }
                } else {
                    Logger.d(TAG, "socket 连接异常");
                    error();
                }
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 0, HEARTBEATINTERVAL);
    }

    @Override
    public void onDestroy() {
        // This flag is set first so that error(), reached when the reader or heartbeat fails on
        // the socket closed below, does nothing and the read loop exits.
        ChatService.isServiceStop = true;
        Log.i(TAG, "====调用Destory");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                Log.e(TAG, "关闭Socket出错");
            }
        }

        if (br != null) {
            br = null;
        }

        if (bw != null) {
            bw = null;
        }

        if (checkNetConnectionTask != null) {
            checkNetConnectionTask.cancel();
            checkNetConnectionTask = null;
        }

        if (checkNetConnectionTimer != null) {
            checkNetConnectionTimer.cancel();
            checkNetConnectionTimer = null;
        }

        if(mHander!=null){
            mHander.removeMessages(MSG_WHAT_OTHER_LOGIN);
        }

        super.onDestroy();
    }

    /**
     * 获取离线消息
     */
    private void serOfflineMessage() {
        // Offline messages are fetched only when a max message id has been stored; with the
        // default value nothing is requested. A result that is not empty is broadcast through the
        // list form of processMessage.
        String maxId = PreferencesHelper.getMaxMsgId(this);
        if (!maxId.equals(PreferencesHelper.MESSAGE_ID_DEFAULT)) {
            OfflineReq req = new OfflineReq(PreferencesHelper.getChannelKey(this), maxId);
            CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, false, "", true) {
                @Override
                public void onSuccess(JSONObject response) {
                    OfflineMsg offlineMsg = new OfflineMsg(response);
                    if (offlineMsg.getRet() == 0) {
                        if (offlineMsg.getMsgs() != null && offlineMsg.getMsgs().size() > 0) {
                            processMessage(ChatService.this, offlineMsg.getMsgs());
                        }
                    } else {
                        Log.e(TAG, "获取离线消息出错");
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    super.onError(error);
                }
            });

            NetworkClient.getInstance(this).getRequestQueue().add(request);
        }
    }

    private static final int MSG_WHAT_OTHER_LOGIN = 1101;
    static Handler mHander;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, so it runs on the main thread's looper. processMessage posts to it
        // from the socket thread so that MessageProcessor starts activities, stops services and
        // shows a toast from the main thread.
        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MessageProcessor processor = new MessageProcessor();
                processor.process(ChatService.this, (PushMessage) msg.obj);
            }
        };
    }

    /**
     * The mid is saved as the max id before dispatch, so a later offline fetch starts after it.
     * Any type other than other-device-login is wrapped in a one-element list and broadcast under
     * MessageProcessor.INTENT_KEY, in the same shape as offline batches.
     */
    private void processMessage(Context context, PushMessage pushMessage) {

        String type = pushMessage.getType();
        PreferencesHelper.saveMaxMsgId(this, "" + pushMessage.getMid());

        if (OTTConstants.TYPE_OTHER_DEVICE_LOGIN.equals(type)) {
            Message msg = mHander.obtainMessage(MSG_WHAT_OTHER_LOGIN);
            msg.obj = pushMessage;
            mHander.sendMessage(msg);
        } else {
            ArrayList<PushMessage> listBean = new ArrayList<>();
            listBean.add(pushMessage);
            Intent intent = new Intent(MessageProcessor.INTENT_KEY);
            intent.putParcelableArrayListExtra(MessageProcessor.INTENT_KEY, listBean);
            sendBroadcast(intent);
        }
    }

    /**
     * Saves the mid of the last element, not the largest one, so the list must not be empty. For
     * mids 5, 9, 6 the stored value is "6".
     */
    private void processMessage(Context context, ArrayList<PushMessage> pushMessageList) {
        PreferencesHelper.saveMaxMsgId(this, "" + pushMessageList.get(pushMessageList.size()-1).getMid());
        Intent intent = new Intent(MessageProcessor.INTENT_KEY);
        intent.putParcelableArrayListExtra(MessageProcessor.INTENT_KEY, pushMessageList);
        sendBroadcast(intent);
    }


    /**
     * 测试socket是否连接
     *
     * @return true 连接 false 失去连接
     */
    private synchronized Boolean connectionOK() {
        Boolean result = false;
        if (socket != null) {
            int i = 0;
            i = i + 1;
            if (!socket.isClosed()) {
                i = i + 2;
            }
            if (socket.isConnected()) {
                i = i + 4;
            }
            if (socket.isBound()) {
                i = i + 8;
            }
            if (!socket.isInputShutdown()) {
                i = i + 16;
            }
            if (!socket.isOutputShutdown()) {
                i = i + 32;
            }

            Logger.d(TAG, "===============connectionOK() " + i);

            if (i == 63) {
                result = true;
            }
        }
        return result;
    }
}
