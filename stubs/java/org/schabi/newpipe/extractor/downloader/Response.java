// Stand-in for the NewPipe extractor's Response: what the Downloader got back.
package org.schabi.newpipe.extractor.downloader;

import java.util.List;
import java.util.Map;

public class Response {
    private final String responseBody;
    private final String latestUrl;

    /** Code, message and headers are not read by the stand-in extractor. */
    public Response(int responseCode, String responseMessage, Map<String, List<String>> responseHeaders,
                    String responseBody, String latestUrl) {
        this.responseBody = responseBody;
        this.latestUrl = latestUrl;
    }

    public String responseBody() {
        return responseBody;
    }

    /** The URL reached after redirects. */
    public String latestUrl() {
        return latestUrl;
    }
}
