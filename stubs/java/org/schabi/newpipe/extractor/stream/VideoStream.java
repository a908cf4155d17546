// Stand-in for the NewPipe extractor's VideoStream: one video link found in a page.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public class VideoStream {
    private final String url;
    private final MediaFormat format;

    public VideoStream(String url, MediaFormat format) {
        this.url = url;
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public MediaFormat getFormat() {
        return format;
    }
}
