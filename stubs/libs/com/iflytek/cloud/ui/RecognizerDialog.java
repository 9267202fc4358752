package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek MSC RecognizerDialog. Once shown, it "hears" the phrase a test handed
 * to setNextPhrase (used once) and delivers it as the engine does its dictation (iat) results, one
 * result JSON per segment, {"sn":1,"ls":false,"ws":[{"cw":[{"w":segment}]}]}, ..., the last with
 * "ls":true and isLast, while the dialog stays open; with no phrase it reports an error and closes.
 * On the main thread.
 */
public class RecognizerDialog extends Dialog {

    private static String[] nextPhrase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(ErrorCode.SUCCESS);
            }
        });
    }

    /** Test hook: what the user says the next time the dialog listens, in the engine's segments. */
    public static synchronized void setNextPhrase(String... segments) {
        nextPhrase = segments;
    }

    private static synchronized String[] takePhrase() {
        String[] phrase = nextPhrase;
        nextPhrase = null;
        return phrase;
    }

    /**
     * The parameter is ignored here; the real dialog passes it to its recognition engine.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() || listener == null) {
                    return;
                }
                String[] phrase = takePhrase();
                if (phrase == null) {
                    listener.onError(new SpeechError("您好像没有说话哦"));
                    dismiss();
                    return;
                }
                try {
                    for (int i = 0; i < phrase.length && isShowing(); i++) {
                        boolean last = i == phrase.length - 1;
                        JSONObject word = new JSONObject().put("w", phrase[i]);
                        JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
                        JSONObject result = new JSONObject().put("sn", i + 1).put("ls", last)
                                .put("ws", new JSONArray().put(segment));
                        listener.onResult(new RecognizerResult(result.toString()), last);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
