/*
 * Plays a video URL on the first UPnP media renderer that answers on the local network. launch
 * starts an SSDP search on a single worker thread. Each LOCATION header in the replies leads to an
 * HTTP fetch of a device description, from which the absolute AVTransport control URL is resolved.
 * The list is posted back to the main thread, where the first control URL is stored and
 * playOnDevice queues SetAVTransportURI and then Play on the same executor. The user sees results
 * and errors only as toasts.
 */
package vod.prest42.com.difuse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DlnaManager {


    /**
     * Created on the first getInstance call and reused afterwards. Any Context passed in later
     * calls is ignored.
     */
    private static DlnaManager instance;

   
    /**
     * Holds the application context, so the instance keeps no activity alive.
     */
    private final Context ctx;



    /**
     * A single worker thread, so discovery and the SOAP posts run in submission order and never at
     * the same time.
     */
    private final java.util.concurrent.ExecutorService executor =
        java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Written on the main thread in launch before playOnDevice is queued, and read on the worker.
     * It keeps the last value until a later discovery finds a device.
     */
    private String controlUrl; 

    private DlnaManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static DlnaManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DlnaManager(ctx);
        }
        return instance;
    }

    /**
     * When several renderers answer, only the first reply in the list is used. When none answer, a
     * toast is the only effect.
     */
    public void launch(String videoUrl) {

        discoverDevices(devices -> {
            if (devices.isEmpty()) {
                showToast("Aucun appareil DLNA trouvé");
            } else {
                controlUrl = devices.get(0).controlURL;
                playOnDevice(videoUrl);
            }
        });
    }


    interface Consumer<T> { void accept(T t); }


    private void discoverDevices(Consumer<List<UpnpDevice>> callback) {
        executor.execute(() -> {
            List<UpnpDevice> list = new ArrayList<>();
            // try-with-resources closes the socket. Any exception, the receive timeout included,
            // leaves the try block, and the devices gathered so far are still delivered below.
            try (DatagramSocket socket = new DatagramSocket()) {
                // Each receive waits at most 3000 ms. If no reply comes in that time, a
                // SocketTimeoutException ends the search.
                socket.setSoTimeout(3000);

                // SSDP search for media renderers. MX: 2 asks devices to spread their replies over
                // up to 2 seconds, which falls inside the 3-second collection window.
                String ssdpRequest =
                    "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 239.255.255.250:1900\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "MX: 2\r\n" +
                    "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";

                DatagramPacket request = new DatagramPacket(
                    ssdpRequest.getBytes(),
                    ssdpRequest.length(),
                    // -Dssdp.adresse=localhost envoie la recherche sur cette machine (essais)
                    InetAddress.getByName(System.getProperty("ssdp.adresse", "239.255.255.250")),
                    1900
                );
                socket.send(request);

                // The 3 s window is measured from the send, but it is only checked between
                // receives. A check passing at 2.9 s can be followed by another full 3 s receive
                // timeout, so the search can last up to about 5.9 s.
                long end = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < end) {
                    // Each reply is read into 1536 bytes. A longer datagram is cut to that size,
                    // which matters only if its LOCATION header falls after the cut.
                    byte[] buf = new byte[1536];
                    DatagramPacket resp = new DatagramPacket(buf, buf.length);
                    socket.receive(resp);
                    String response = new String(resp.getData(), 0, resp.getLength());
                    String loc = parseHeader(response, "LOCATION");
                    if (loc != null) {
                        // The description fetch runs inline, so a slow device uses up part of the
                        // 3-second window.
                        UpnpDevice dev = fetchDeviceDescription(loc);
                        if (dev != null) list.add(dev);
                    }
                }
            } catch (Exception ignored) { }

            // The callback runs on the main thread in every case: devices found, none found, or
            // discovery failed.
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(list));
        });
    }

    /**
     * Downloads the description XML at desc and returns a device holding the absolute AVTransport
     * control URL. It returns null on any failure. That includes a description with no AVTransport
     * service: the XPath then gives null, getTextContent throws, and the catch below handles it.
     */
    private UpnpDevice fetchDeviceDescription(String desc) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(desc).openConnection();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Device descriptions come from the network: do not expand entity references
            factory.setExpandEntityReferences(false);
            Document doc;
            try (InputStream in = conn.getInputStream()) {
                doc = factory
                        .newDocumentBuilder()
                        .parse(in);
            } finally {
                // Runs in finally, so the connection is released even when parsing throws.
                conn.disconnect();
            }
            // A renderer lists several services (RenderingControl, ConnectionManager, ...): the
            // transport commands go to the AVTransport service's control URL.
            Node ctrlNode = (Node) XPathFactory.newInstance().newXPath()
                    .evaluate("//service[contains(serviceType,'AVTransport')]/controlURL", doc, XPathConstants.NODE);
            String relativeControl = ctrlNode.getTextContent();
            URL base = new URL(desc);
            URL resolved = new URL(base, relativeControl);
            return new UpnpDevice(resolved.toString());
        } catch (Exception e) {
            e.printStackTrace(); 
        }
        return null;
    }

    /**
     * Posts SetAVTransportURI, then Play, to controlUrl on the worker thread. Play is sent only
     * after the first request returns HTTP 200. Any HTTP or I/O failure produces one error toast
     * carrying the exception message.
     */
    private void playOnDevice(String mediaUrl) {
        executor.execute(() -> {
            try {
                // InstanceID 0 addresses the renderer's default transport instance. The metadata
                // element is sent empty.
                String setUri = "<?xml version=\"1.0\"?>\n" +
                    "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                    " <s:Body>\n" +
                    "  <u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n" +
                    "   <InstanceID>0</InstanceID>\n" +
                    "   <CurrentURI>" + escapeXml(mediaUrl) + "</CurrentURI>\n" +
                    "   <CurrentURIMetaData></CurrentURIMetaData>\n" +
                    "  </u:SetAVTransportURI>\n" +
                    " </s:Body>\n" +
                    "</s:Envelope>";

                HttpURLConnection c1 =
                    (HttpURLConnection) new URL(controlUrl).openConnection();
                c1.setRequestMethod("POST");
                c1.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                // The SOAPACTION header names the service type and the action, and it has to match
                // the action element in the body.
                c1.setRequestProperty("SOAPACTION",
                    "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"");
                c1.setDoOutput(true);
                try (OutputStream os = c1.getOutputStream()) {
                    // getBytes() uses the platform default charset, which on Android is UTF-8, so
                    // it matches the charset declared in Content-Type.
                    os.write(setUri.getBytes());
                }
                // getResponseCode completes the request and waits for the status line before the
                // connection is released.
                int code = c1.getResponseCode();
                c1.disconnect();
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("SetAVTransportURI : HTTP " + code);

                // Play takes InstanceID and Speed only.
                String play = setUri
                    .replace("SetAVTransportURI", "Play")
                    .replace("   <CurrentURI>" + escapeXml(mediaUrl) + "</CurrentURI>\n", "")
                    .replace("<CurrentURIMetaData></CurrentURIMetaData>", "<Speed>1</Speed>");

                HttpURLConnection c2 =
                    (HttpURLConnection) new URL(controlUrl).openConnection();
                c2.setRequestMethod("POST");
                c2.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                c2.setRequestProperty("SOAPACTION",
                    "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"");
                c2.setDoOutput(true);
                try (OutputStream os = c2.getOutputStream()) {
                    os.write(play.getBytes());
                }
                code = c2.getResponseCode();
                c2.disconnect();
                // A SOAP fault comes back as HTTP 500.
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("Play : HTTP " + code);
                showToast("Lecture DLNA démarrée");
            } catch (Exception e) {
                showToast("Erreur DLNA : " + e.getMessage());
                Log.d("DLNA","Erreur DLNA : " + e.getMessage(),e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Toasts are shown on the main looper, so this can be called from both the worker thread and
     * the main thread.
     */
    private void showToast(String m) {
        new Handler(Looper.getMainLooper())
            .post(() -> Toast.makeText(ctx, m, Toast.LENGTH_SHORT).show());
    }

    private String parseHeader(String response, String name) {
        for (String line : response.split("\r\n")) {
            if (line.toUpperCase().startsWith(name + ":")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return null;
    }

    // Escapes XML special characters so the URL can be embedded in the SOAP body
    private static String escapeXml(String value) {
        if (value == null) return null;
        // & is replaced first, so the ampersands added by the later entities are not escaped a
        // second time: a&b<c becomes a&amp;b&lt;c.
        return value.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;");
    }

 

    /**
     * Only the resolved control URL is kept from a device description.
     */
    private static class UpnpDevice {
        final String controlURL;

        UpnpDevice(String ctrl) {
            this.controlURL = ctrl;
        }
    }
}
