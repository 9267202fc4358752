package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SpeechError.
 */
public class SpeechError extends Exception {

    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
