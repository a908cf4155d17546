package vod.prest42.com.series;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

/**
 * NewPipe Downloader backed by one OkHttpClient, shared through getInstance.
 */
public class DownloaderImpl extends Downloader {
    private final OkHttpClient client;

    private DownloaderImpl() {
        client = new OkHttpClient.Builder().build();
    }
    private static DownloaderImpl instance;

    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * from both creating one.
     */
    public static DownloaderImpl getInstance() {
        if (instance == null) {
            synchronized (DownloaderImpl.class) {
                if (instance == null) {
                    instance = new DownloaderImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Response execute(Request request) throws IOException {
        var requestBuilder = new okhttp3.Request.Builder()
                .url(request.url());

        // A header with several values is sent as repeated headers, one per value.
        for (var entry : request.headers().entrySet()) {
            for (String value : entry.getValue()) {
                requestBuilder.addHeader(entry.getKey(), value);
            }
        }

        RequestBody requestBody = null;


        byte[] dataToSend = request.dataToSend();

        // A null or empty payload sends no body at all.
        if (dataToSend != null && dataToSend.length > 0) {

            MediaType contentTypeToUse;

            // Explicit Content-Type first, then JSON for YouTube API posts, otherwise raw bytes
            List<String> ct = request.headers().get("Content-Type");
            // Only the first Content-Type value is used. Example: a POST to youtube.com/youtubei
            // without one is sent as JSON.
            if (ct != null && !ct.isEmpty()) {
                contentTypeToUse = MediaType.parse(ct.get(0));
            } else if ("POST".equalsIgnoreCase(request.httpMethod()) && (request.url().contains("youtube.com/youtubei") || request.url().contains("youtube.com/player") || request.url().contains("youtube.com/api/"))) {
                contentTypeToUse = MediaType.parse("application/json; charset=utf-8");
            } else {
                contentTypeToUse = MediaType.parse("application/octet-stream");
            }

            requestBody = RequestBody.create(dataToSend, contentTypeToUse);
        }

        requestBuilder.method(request.httpMethod(), requestBody);
        okhttp3.Request okHttpRequest = requestBuilder.build();
        okhttp3.Response okResponse = client.newCall(okHttpRequest).execute();

        Map<String, List<String>> responseHeaders = okResponse.headers().toMultimap();

        String bodyString = null;
        // The body is read fully into a string and closed in finally, so the connection is
        // released even if reading fails.
        if (okResponse.body() != null) {
            try {
                bodyString = okResponse.body().string();
            } finally {
                okResponse.body().close();
            }
        }

        // The URL comes from the response's request, which is the URL reached after any redirects
        // OkHttp followed.
        return new Response(
                okResponse.code(),
                okResponse.message(),
                responseHeaders,
                bodyString,
                okResponse.request().url().toString()
        );

    }
}
