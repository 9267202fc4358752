// Stand-in for netroid's NetroidError (com.duowan.mobile.netroid): the base of every request failure.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }
}
