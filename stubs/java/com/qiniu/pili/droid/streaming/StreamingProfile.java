package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for Qiniu's camera streaming SDK (not served by any registry): where to publish.
 */
public class StreamingProfile {
    String publishUrl;

    /** Takes an rtmp:// URL with a host. */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new URISyntaxException(url, "not an RTMP publish URL");
        }
        publishUrl = url;
        return this;
    }
}
