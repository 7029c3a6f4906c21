// Stand-in for the LocusMap track server (add.php), which can't be had here.
// Run: java stubs/TrackServer.java <port> <file>
// It serves /locusmap/add.php on 127.0.0.1, stores each point it is sent as a line in <file>
// and answers with that line. The app reaches it as its HTTP proxy (http.proxyHost/proxyPort).
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class TrackServer {
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/locusmap/add.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String point = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
            if (!point.isEmpty()) {
                Files.writeString(file, point + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            byte[] reply = (point.isEmpty() ? "no point" : point).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(point.isEmpty() ? 400 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("track server on 127.0.0.1:" + args[0] + ", points in " + file);
    }
}
