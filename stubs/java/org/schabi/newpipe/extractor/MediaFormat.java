// Stand-in for the NewPipe extractor's MediaFormat: the video formats a page's <source> may name.
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4("video/mp4"),
    WEBM("video/webm");

    private final String mimeType;

    MediaFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** null for a type not listed above. */
    public static MediaFormat getFromMimeType(String mimeType) {
        for (MediaFormat f : values()) {
            if (f.mimeType.equalsIgnoreCase(mimeType)) return f;
        }
        return null;
    }
}
