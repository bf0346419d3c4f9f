// Replacement of the app's server (radiomarca/marca_emisoras.php, marca_programas.php) and of the
// podcast host, for this machine only: it serves 127.0.0.1, building its answers from the data
// files of a folder. Start: java stubs/server/radioserver/RadioServer.java [port] [data folder]
package radioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class RadioServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Servidor en " + base(server) + "/radiomarca/");
    }

    /** Serves the folder on 127.0.0.1 at port (0: any free one). */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/radiomarca/marca_emisoras.php", exchange -> reply(exchange,
                lista(data.resolve("emisoras.txt"), "emisoraslist", "id", "nombre", "area", "url"), "application/json"));
        server.createContext("/radiomarca/marca_programas.php", exchange -> reply(exchange,
                lista(data.resolve("programas.txt"), "programaslist", "nombre", "url")
                        .replace("{base}", base(server)), "application/json"));
        server.createContext("/radiomarca/podcast/", exchange -> {
            Path feed = data.resolve("podcast").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(feed)) {
                reply(exchange, Files.readString(feed).replace("{base}", base(server)), "application/rss+xml");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** {"success":1,"<name>":[...]} with one object a line of the file, fields split by '|'. */
    static String lista(Path file, String name, String... keys) throws IOException {
        StringBuilder json = new StringBuilder();
        List<String> lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            json.append(json.length() == 0 ? "{" : ",{");
            for (int i = 0; i < keys.length; i++) {
                json.append(i == 0 ? "" : ",").append(quote(keys[i])).append(':')
                        .append(quote(i < fields.length ? fields[i].trim() : ""));
            }
            json.append('}');
        }
        if (json.length() == 0) {
            return "{\"success\":0,\"message\":" + quote("No hay datos en " + file.getFileName()) + "}";
        }
        return "{\"success\":1," + quote(name) + ":[" + json + "]}";
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void reply(HttpExchange exchange, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
