// Stand-in for netroid's TimeoutError (com.duowan.mobile.netroid): the socket timed out.
package com.duowan.mobile.netroid;

public class TimeoutError extends NetroidError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
