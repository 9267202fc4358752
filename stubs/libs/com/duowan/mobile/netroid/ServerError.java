// Stand-in for netroid's ServerError (com.duowan.mobile.netroid): the server answered with a non-2xx status.
package com.duowan.mobile.netroid;

public class ServerError extends NetroidError {

    public ServerError(String message) {
        super(message);
    }
}
