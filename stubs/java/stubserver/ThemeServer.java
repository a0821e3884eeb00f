// Stand-in for the app's server: serves the theme list and the theme files of one folder, and
// nothing else. Start it with: java -cp target/classes stubserver.ThemeServer PORT FOLDER
// FOLDER holds themes.tsv (a header row, then id, icon, link, size_w, size_h, pad_x, pad_y per row,
// tab-separated) and BIRTHDAY_VIN/ with the files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ThemeServer {
    static final String ROOT = "/public_html/android_ads/";
    static final String[] COLUMNS = {"id", "icon", "link", "size_w", "size_h", "pad_x", "pad_y"};

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                if (path.equals(ROOT + "get_all_theme_birthday_vin.php")) {
                    body = themeList(new File(folder, "themes.tsv")).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(ROOT + "BIRTHDAY_VIN/")) {
                    File file = new File(new File(folder, "BIRTHDAY_VIN"), path.substring(ROOT.length() + 13));
                    if (!path.contains("..") && file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                    }
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** {"success":1,"table_theme_birthday_vin":[...]} from the table's rows; success 0 when it has none. */
    static String themeList(File table) throws IOException {
        List<String> lines = table.isFile() ? Files.readAllLines(table.toPath()) : List.of();
        StringBuilder rows = new StringBuilder();
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] cells = line.split("\t");
            if (cells.length < COLUMNS.length) {
                continue;
            }
            rows.append(rows.length() == 0 ? "{" : ",{");
            for (int i = 0; i < COLUMNS.length; i++) {
                rows.append(i == 0 ? "" : ",").append('"').append(COLUMNS[i]).append("\":\"")
                        .append(cells[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            rows.append('}');
        }
        if (rows.length() == 0) {
            return "{\"success\":0,\"message\":\"No themes found\"}";
        }
        return "{\"success\":1,\"table_theme_birthday_vin\":[" + rows + "]}";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Serving " + ROOT + " on http://localhost:" + args[0]);
    }
}
