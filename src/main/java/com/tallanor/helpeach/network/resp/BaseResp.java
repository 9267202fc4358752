package com.tallanor.helpeach.network.resp;

/**
 * The envelope of every JSON answer: {"status": 200, "message": "...", ...}. Parsed directly by
 * Gson as well, so it stays concrete; each subclass declares its own data.
 */
public class BaseResp {
    /**
     * A missing status key leaves 0, so a body without a status never counts as a success.
     */
    private int status;
    private String message;

    /**
     * Only status 200 counts as success.
     */
    public boolean isSuccess() {
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
