package vod.prest42.com.series;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.Localization;
import org.schabi.newpipe.extractor.stream.StreamExtractor;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Static helpers that turn an embed or video page URL into a PlayerSerie.VideoInfo. Each returns
 * null when no stream is found or the request fails.
 */
public class DecodeUrl {
    private static final String TAG ="DECODEURL";

    /**
     * Makes no request. embedUrl and idEpisode go into the query string as given.
     */
    public static PlayerSerie.VideoInfo extractMp4FromUqloadARCHIVE(String embedUrl,int idEpisode) {
        String url = "https://cloud.videoproxy.example/api2/proxy_uqload_stream?url=" + embedUrl +"&idepisode="+idEpisode;
        return new PlayerSerie.VideoInfo(url,"","uqload");
    }

    public static PlayerSerie.VideoInfo extractMp4FromUqload(String embedUrl, int idEpisode) {
        try {

            URL url = new URL(embedUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
            con.setInstanceFollowRedirects(true);

            con.connect();

            // Keep only the name=value part of each cookie
            Map<String, List<String>> headerFields = con.getHeaderFields();
            List<String> cookiesHeader = headerFields.get("Set-Cookie");
            StringBuilder cookies = new StringBuilder();

            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    // A header like "a=1; Path=/; HttpOnly" adds "a=1; ". Two cookies give "a=1;
                    // b=2; ", the cookie string handed to VideoInfo.
                    cookies.append(cookie.split(";", 2)[0]).append("; ");
                }
            }

            StringBuilder html = new StringBuilder();
            String line;
            // readLine drops line breaks, so the page is searched as one joined line. The reader
            // is closed even when the read fails.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                while ((line = in.readLine()) != null) {
                    html.append(line);
                }
            }

            // Takes the first absolute http(s) URL ending in .mp4. A quote or space ends a
            // candidate, and anything after .mp4 is not included.
            Pattern pattern = Pattern.compile("https?://[\\w\\-\\./\\?=&#%_,]+\\.mp4");
            Matcher matcher = pattern.matcher(html.toString());

            if (matcher.find()) {
                Log.d("DECODEURURL","Uqload : "+matcher.group()+" | url demande : "+embedUrl);
                return new PlayerSerie.VideoInfo(matcher.group(), cookies.toString(), "uqload");
            } else {
                Log.d("DECODEURURL","Uqload : INTROUVABLE | url demande : "+embedUrl);
                return null;
            }

        } catch (Exception e) {
            Log.e(TAG, "Erreur extractMp4FromUqload", e);
            Log.d("DECODEURURL","Uqload : ERREUR | url demande : "+embedUrl);
            return null;
        }
    }

    public static PlayerSerie.VideoInfo extractYoutubeUrl(String videoUrl) {
        try {
            // Runs before every extraction, using the shared DownloaderImpl instance.
            NewPipe.init(DownloaderImpl.getInstance(), Localization.DEFAULT);

            StreamingService service = NewPipe.getService("YouTube");
            StreamExtractor extractor = service.getStreamExtractor(videoUrl);

            extractor.fetchPage();

            List<VideoStream> videoStreams = extractor.getVideoStreams();
            for (VideoStream s : videoStreams) {
                // The first stream whose MIME type contains video/mp4 wins, so list order decides
                // which stream is used.
                if (s.getFormat().getMimeType().contains("video/mp4")) {
                    String directUrl = s.getUrl();
                    return new PlayerSerie.VideoInfo(directUrl,"","youtube");
                }
            }

        } catch (ExtractionException | IOException e) {
            // Only extraction and I/O errors are caught here; unchecked exceptions reach the
            // caller.
            e.printStackTrace();
        }
        return null;
    }

    public static PlayerSerie.VideoInfo extractMp4FromVoe(String embedUrl) {
        // The embed URL is percent-encoded because it travels as a single query parameter.
        String proxyUrl = "http://cloud.videoproxy.example:8100/proxy_voe?url=" + android.net.Uri.encode(embedUrl);
        try {
            URL url = new URL(proxyUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);

            StringBuilder sb = new StringBuilder();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                while ((line = reader.readLine()) != null) sb.append(line);
            }


            // The proxy answers with a token that identifies the stream
            JSONObject json = new JSONObject(sb.toString());
            // A reply without "token" gives null. Unparsable JSON ends in the catch and also gives
            // null.
            if (json.has("token")) {
                String token = json.getString("token");

                String streamUrl = "http://cloud.videoproxy.example:8100/stream/" + token;
                return new PlayerSerie.VideoInfo(streamUrl,"","voe");
            } else {
                Log.e("EXTRACT_VOE", "❌ Token non trouvé dans la réponse : " + sb);
            }

        } catch (Exception e) {
            Log.e("EXTRACT_VOE", "💥 Erreur extraction VOE", e);
        }

        return null;
    }

    public static PlayerSerie.VideoInfo extractMp4FromDood(String url) {
        try {
            // Mirror domains are rewritten to dood.watch
            String doodUrl = url.replaceAll(
                    "(doply|vide0|dood\\.[a-z]+|d[0o]+d)\\.(net|com)",
                    "dood.watch"
            );

            URL obj = new URL(doodUrl);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
            con.setInstanceFollowRedirects(true);
            con.connect();

            StringBuilder html = new StringBuilder();
            String line;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                while ((line = in.readLine()) != null) {
                    html.append(line);
                }
            }

            // Captures the file value of the first sources entry that starts with https and
            // contains .mp4. The lazy .*? stops at the first closing quote.
            Pattern pattern = Pattern.compile("sources:\\s*\\[\\{file:\\s*\"(https[^\"]+\\.mp4.*?)\"");
            Matcher matcher = pattern.matcher(html.toString());
            if (matcher.find()) {
                String mp4Url = matcher.group(1);

                // Cookies are collected only once a stream has been found.
                Map<String, List<String>> headerFields = con.getHeaderFields();
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                StringBuilder cookies = new StringBuilder();
                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        cookies.append(cookie.split(";", 2)[0]).append("; ");
                    }
                }
                Log.d("DECODEURURL","Uqload : "+mp4Url+" | url demande : "+url);
                return new PlayerSerie.VideoInfo(mp4Url,cookies.toString(),"voe");
            } else {
                Log.d("DECODEURURL","Dood : INTROUVABLE | url demande : "+url);
                Log.w("DECODEURL", "Aucune vidéo .mp4 trouvée sur la page. | url demande : "+url);
            }
        } catch (Exception e) {
            Log.d("DECODEURURL","Dood : Erreur | url demande : "+url);
            Log.e("DECODEURL", "Erreur extractMp4FromDood()", e);
        }
        return null;
    }
}
