// Stand-in for netroid's ParseError (com.duowan.mobile.netroid): the response could not be parsed.
package com.duowan.mobile.netroid;

public class ParseError extends NetroidError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
