// Stand-in for the NewPipe extractor library (org.schabi.newpipe.extractor.NewPipe), not served by any
// registry reached here: keeps the installed Downloader and gives the one service DecodeUrl asks for.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.Localization;

public class NewPipe {
    private static final StreamingService YOUTUBE = new StreamingService();
    private static Downloader downloader;

    public static void init(Downloader d, Localization localization) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(String serviceName) throws ExtractionException {
        if ("YouTube".equals(serviceName)) return YOUTUBE;
        throw new ExtractionException("Aucun service nommé " + serviceName);
    }
}
