package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC RecognizerResult: the engine's result JSON.
 */
public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
