// Stand-in for the app's metal price (/v1/latest) and exchange-rate (/v2/rates, base EUR) servers,
// answering from a data file on 127.0.0.1. Run: java stubs/PriceServer.java [port|0] [data file]
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;

public class PriceServer {
    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        data.load(Files.newBufferedReader(Path.of(args.length > 1 ? args[1] : "stubs/prices.properties")));
        HttpServer server = HttpServer.create(
            new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/v1/latest", exchange -> send(exchange, "{\"status\":\"success\",\"currency\":\"EUR\","
            + "\"unit\":\"toz\",\"metals\":{\"gold\":" + data.getProperty("gold") + ",\"silver\":"
            + data.getProperty("silver") + "},\"updated_at\":\"" + OffsetDateTime.now() + "\"}"));
        server.createContext("/v2/rates", exchange -> {
            StringJoiner rates = new StringJoiner(",", "[", "]");
            for (String param : exchange.getRequestURI().getQuery().split("&")) {
                if (!param.startsWith("quotes=")) continue;
                for (String quote : param.substring(7).split(",")) {
                    if (data.containsKey(quote)) rates.add("{\"date\":\"" + LocalDate.now() + "\",\"base\":\"EUR\",\"quote\":\""
                        + quote + "\",\"rate\":" + data.getProperty(quote) + "}");
                }
            }
            send(exchange, rates.toString());
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
