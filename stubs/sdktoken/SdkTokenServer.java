/*
 * Stand-in for the sdktoken licence server: a small HTTP server on a loopback port that refuses every
 * request with {"code":403,...}. Start it with the port as its argument (0 picks a free one) and point the
 * plug-in at it with -Dryvideocall.server=http://127.0.0.1:PORT.
 */
package sdktoken;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SdkTokenServer {

    private final HttpServer mServer;
    /** Each request received, as "path body". */
    private final List<String> mRequests = new ArrayList<>();

    public SdkTokenServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestURI().getPath() + " " + body);
                }
            }
            byte[] reply = "{\"code\":403,\"msg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        mServer.start();
    }

    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SdkTokenServer server = new SdkTokenServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("sdktoken stand-in refusing every request on http://127.0.0.1:" + server.getPort());
    }
}
