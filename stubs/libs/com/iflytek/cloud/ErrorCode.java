package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC ErrorCode constants.
 */
public class ErrorCode {

    public static final int SUCCESS = 0;
}
