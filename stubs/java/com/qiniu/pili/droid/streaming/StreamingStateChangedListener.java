package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for Qiniu's camera streaming SDK (not served by any registry): hears state changes.
 */
public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
