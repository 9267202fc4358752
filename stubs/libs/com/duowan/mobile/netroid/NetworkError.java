// Stand-in for netroid's NetworkError (com.duowan.mobile.netroid): the connection failed (other I/O error).
package com.duowan.mobile.netroid;

public class NetworkError extends NetroidError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
