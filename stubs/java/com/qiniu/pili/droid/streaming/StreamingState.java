package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for Qiniu's camera streaming SDK (not served by any registry): the streaming states.
 */
public enum StreamingState {
    READY, STREAMING, SHUTDOWN
}
