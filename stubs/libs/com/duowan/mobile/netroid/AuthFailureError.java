// Stand-in for netroid's AuthFailureError (com.duowan.mobile.netroid): a request body could not be built.
package com.duowan.mobile.netroid;

public class AuthFailureError extends NetroidError {

    public AuthFailureError(String message) {
        super(message);
    }
}
