// Stand-in for a DLNA media renderer (a TV on the local network): answers the SSDP search sent to
// this machine's port 1900 with its description URL, serves its device description, and keeps the
// AVTransport SOAP actions (SOAPACTION header and body) it receives.
package vod.prest42.com.difuse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class DlnaRenderer implements AutoCloseable {
    /** {SOAPACTION, body} of each action received, oldest first. */
    final List<String[]> actions = new CopyOnWriteArrayList<>();

    private final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private final DatagramSocket ssdp = new DatagramSocket(1900, InetAddress.getLoopbackAddress());

    DlnaRenderer() throws IOException {
        http.createContext("/description.xml", x -> reply(x, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>TV du salon</friendlyName><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType><controlURL>/RenderingControl/control</controlURL></service>"
                + "<service><serviceType>urn:schemas-upnp-org:service:ConnectionManager:1</serviceType><controlURL>/ConnectionManager/control</controlURL></service>"
                + "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><controlURL>/AVTransport/control</controlURL>"
                + "</service></serviceList></device></root>"));
        http.createContext("/AVTransport/control", x -> {
            actions.add(new String[] {x.getRequestHeaders().getFirst("SOAPACTION"), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // The reply body is empty, where a UPnP device returns an action response element.
            reply(x, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body/></s:Envelope>");
        });
        http.start();
        Thread search = new Thread(this::answerSearches);
        search.setDaemon(true);
        search.start();
    }

    private void answerSearches() {
        try {
            while (true) {
                DatagramPacket asked = new DatagramPacket(new byte[1536], 1536);
                ssdp.receive(asked);
                // Any M-SEARCH is answered whatever its ST, while a UPnP device answers only
                // matching search targets.
                if (new String(asked.getData(), 0, asked.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                            + "USN: uuid:tv-du-salon::urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                            + "LOCATION: http://localhost:" + http.getAddress().getPort() + "/description.xml\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(answer, answer.length, asked.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // close() ends the search thread
        }
    }

    private static void reply(HttpExchange x, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
