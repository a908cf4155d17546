// Stand-in for the NewPipe extractor's Downloader: the app's DownloaderImpl does the HTTP requests.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException;
}
