package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek MSC SpeechRecognizer: it initialises, and while listening it hears
 * nothing (what a test says is heard by the RecognizerDialog stand-in).
 */
public class SpeechRecognizer {

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Never calls the listener, unlike the real recognizer.
     */
    public int startListening(RecognizerListener listener) {
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
    }

    public boolean destroy() {
        return true;
    }
}
