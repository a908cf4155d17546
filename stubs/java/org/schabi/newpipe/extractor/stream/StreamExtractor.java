// Stand-in for the NewPipe extractor's StreamExtractor: fetches the video page through the Downloader
// given to NewPipe.init and lists its <source src="..." type="..."> tags as video streams.
package org.schabi.newpipe.extractor.stream;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

public class StreamExtractor {
    // src first, then type, both in double quotes: <source src="https://.../v.mp4" type="video/mp4">
    private static final Pattern SOURCE = Pattern.compile("<source\\s+src=\"([^\"]+)\"\\s+type=\"([^\"]+)\"");

    private final String url;
    private Response page;

    public StreamExtractor(String url) {
        this.url = url;
    }

    public void fetchPage() throws IOException {
        page = NewPipe.getDownloader().execute(new Request("GET", url, Map.of(), null));
    }

    /** In page order; a src relative to the page is made absolute; a type not in MediaFormat is left out. */
    public List<VideoStream> getVideoStreams() throws IOException {
        List<VideoStream> streams = new ArrayList<>();
        Matcher m = SOURCE.matcher(page.responseBody());
        while (m.find()) {
            MediaFormat format = MediaFormat.getFromMimeType(m.group(2));
            if (format != null) {
                streams.add(new VideoStream(new URL(new URL(page.latestUrl()), m.group(1)).toString(), format));
            }
        }
        return streams;
    }
}
