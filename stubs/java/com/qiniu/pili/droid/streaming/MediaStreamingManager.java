package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Qiniu's camera streaming SDK (the camera and the RTMP server are not here): takes
 * the publish URL and reports its streaming state to the listener; no camera is opened and
 * nothing is sent.
 */
public class MediaStreamingManager {
    private StreamingProfile profile;
    private StreamingStateChangedListener listener;
    private StreamingState state = StreamingState.SHUTDOWN;

    public MediaStreamingManager(Context context, View preview) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.listener = listener;
    }

    public void prepare(StreamingProfile profile) {
        this.profile = profile;
    }

    /** Opens the camera: ready once a publish URL is set. */
    public void resume() {
        if (profile != null && profile.publishUrl != null) {
            report(StreamingState.READY);
        }
    }

    public boolean startStreaming() {
        if (state != StreamingState.READY) {
            return false;
        }
        report(StreamingState.STREAMING);
        return true;
    }

    public boolean stopStreaming() {
        if (state != StreamingState.STREAMING) {
            return false;
        }
        report(StreamingState.SHUTDOWN);
        return true;
    }

    /** Releases the camera; resume() opens it again. */
    public void pause() {
        if (state != StreamingState.SHUTDOWN) {
            report(StreamingState.SHUTDOWN);
        }
    }

    public void destroy() {
        listener = null;
    }

    private void report(StreamingState state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state, null);
        }
    }
}
