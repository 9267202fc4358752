// Stand-in for netroid's DefaultRetryPolicy (com.duowan.mobile.netroid): the timeout of one request and how often a timed-out attempt is retried.
package com.duowan.mobile.netroid;

public class DefaultRetryPolicy {

    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    /** Makes room for one more attempt with a longer timeout, or throws the error when none is left. */
    public void retry(NetroidError error) throws NetroidError {
        mCurrentRetryCount++;
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
