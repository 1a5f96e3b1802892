// Small replacement for the app's content server: serves the files of a folder (stubs/content-server) over HTTP on
// this machine, and answers remote-config/server_base_url.json with its own address so that the app keeps using it.
// The JSON lists name the default address (http://localhost:8080); they are served with the server's own address.
// It also answers as the fixed hosts that FixedHosts points at it, each from the folder named after it: the
// promotion list, and the motivation API (<host>/api/random.php), which names one of the pictures in <host>/images,
// chosen at random per request, at its host's http:// address.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

public class ContentServer {

    /** The folder that the start command serves, relative to the project's folder. */
    public static final String DEFAULT_FOLDER = "stubs/content-server";

    /** The port of the app's default server_base_url (R.string.gae_file_domain_CPanel_this_project). */
    public static final int DEFAULT_PORT = 8080;

    private final Path root;
    private final HttpServer server;
    private final Random random = new Random();

    /** Binds the loopback address at the given port (0: a free one); {@link #start()} serves. */
    public ContentServer(File folder, int port) throws IOException {
        root = folder.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address that the app takes as its server_base_url. */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.endsWith("/remote-config/server_base_url.json")) {
                body = ("[{\"server_base_url\":\"" + getBaseUrl() + "\"}]").getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/api/random.php") && Files.isDirectory(root.resolve(host(path) + "/images"))) {
                body = randomPicture(host(path)).getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = root.resolve(path.substring(1)).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(file);
                if (path.endsWith(".json") || !file.getFileName().toString().contains(".")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("http://localhost:" + DEFAULT_PORT, getBaseUrl())
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(path));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The first folder of the path: the host that the request was made to. */
    private static String host(String path) {
        return path.substring(1, path.indexOf('/', 1));
    }

    /** The motivation API's answer: one picture of the host's images folder, chosen at random. */
    private String randomPicture(String host) {
        File[] pictures = root.resolve(host + "/images").toFile().listFiles();
        File picture = pictures[random.nextInt(pictures.length)];
        return "{\"images\":[{\"image_url\":\"http://" + host + "/images/" + picture.getName() + "\"}]}";
    }

    private static String contentType(String path) {
        if (path.endsWith(".json") || path.endsWith(".php")) {
            return "application/json; charset=utf-8";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    /** Start command: serves [folder] (default stubs/content-server) at [port] (default 8080) until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        ContentServer contentServer = new ContentServer(folder, port);
        contentServer.start();
        System.out.println("Content server: " + contentServer.getBaseUrl() + " serves " + folder.getAbsolutePath());
    }
}
