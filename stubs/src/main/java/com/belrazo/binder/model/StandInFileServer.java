/*
 * Stand-in for the maker's web server, the part that hands out the files it keeps; not the real
 * server. A small HTTP server on this machine (the JDK's own com.sun.net.httpserver), started
 * once for the process on a free port of the host the setting server_domain names. It serves
 * the bytes the stand-in server keeps for each file:
 *   /board/<binder id>/<file id>/<resource id>  a file's original (the program's downloads)
 *   /board/<binder id>/<resource id>           a resource, such as a meet's recording
 *   /board/<binder id>/pages/<page ids>/annotated.pdf or original.pdf
 *                                              the pages as one PDF (StandInPdf)
 *   /view/<token>[/<n>]                        what a public link shares: its file, or a list
 *                                              of its files and the nth of them
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StandInFileServer {

    private static final String LINK = "public_link";
    private static String sUrl;

    private StandInFileServer() {
    }

    /** Starts serving once for the process; the address it serves at, http://host:port. */
    public static synchronized String start(String host) {
        if (sUrl == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(host, 0), 0);
                http.createContext("/", StandInFileServer::serve);
                http.start();
                sUrl = "http://" + host + ":" + http.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("cannot serve files on " + host, e);
            }
        }
        return sUrl;
    }

    /** The address at which this server serves a binder's file or resource. */
    public static String url(EntityBase item) {
        return sUrl + "/board/" + item.getObjectId() + "/" + item.getId();
    }

    /**
     * A public link to these folders, files, pages or resources of a binder, kept with the
     * server's state: its view, picture and download addresses. The download address ends with
     * the link's token as "&t=...", which the flow screens cut off and append to their own.
     */
    public static String[] link(List<? extends EntityBase> items) {
        String token = StandInServer.newId();
        Map<String, Object> r = StandInServer.get().record(LINK, token);
        r.put("kind", LINK);
        r.put("items", new ArrayList<EntityBase>(items));
        String view = sUrl + "/view/" + token;
        return new String[]{view, view + "/0", view + "?download=1&t=" + token};
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int token = path.indexOf("&t=");
        String[] parts = (token < 0 ? path : path.substring(0, token)).split("/");
        List<String[]> files = new ArrayList<>();
        StandInServer server = StandInServer.get();
        byte[] pdf = parts.length == 6 && "pages".equals(parts[3]) ? StandInPdf.of(server, parts[2], parts[4].split(",")) : null;
        if (pdf != null) {
            send(exchange, "application/pdf", pdf);
            return;
        }
        if (parts.length >= 4 && "board".equals(parts[1])) {
            String binderId = parts[2];
            String resourceId = parts[parts.length - 1];
            if (parts.length == 5 && !server.exists(binderId, parts[3])) {
                resourceId = null;
            }
            collect(server, new EntityBase(binderId, resourceId), files);
        } else if (parts.length >= 3 && "view".equals(parts[1]) && server.exists(LINK, parts[2])) {
            for (Object item : (List<?>) server.record(LINK, parts[2]).get("items")) {
                collect(server, (EntityBase) item, files);
            }
            int nth = parts.length > 3 ? Integer.parseInt(parts[3]) : files.size() == 1 ? 0 : -1;
            if (nth < 0) {
                StringBuilder list = new StringBuilder("<html><body>");
                for (int i = 0; i < files.size(); i++) {
                    list.append("<p><a href=\"").append(path).append('/').append(i).append("\">")
                            .append(files.get(i)[0]).append("</a></p>");
                }
                send(exchange, "text/html", list.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            files = nth < files.size() ? files.subList(nth, nth + 1) : new ArrayList<String[]>();
        }
        if (files.isEmpty()) {
            // What the server no longer keeps gets no answer: the connection closes, and the
            // program's downloader, which takes any answer for the file, takes its failure path.
            exchange.close();
            return;
        }
        String name = files.get(0)[0];
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, type == null ? "application/octet-stream" : type, Files.readAllBytes(new File(files.get(0)[1]).toPath()));
    }

    /** The name and kept path of each file the entity stands for: itself, or a folder's files. */
    private static void collect(StandInServer server, EntityBase item, List<String[]> out) {
        if (item.getId() == null || !server.exists(item.getObjectId(), item.getId())) {
            return;
        }
        Map<String, Object> r = server.record(item.getObjectId(), item.getId());
        if (StandInBinders.KIND_FOLDER.equals(r.get("kind"))) {
            for (String kind : new String[]{StandInBinders.KIND_FILE, StandInBinders.KIND_FOLDER}) {
                for (String[] ids : server.find(kind, item.getId())) {
                    collect(server, new EntityBase(ids[0], ids[1]), out);
                }
            }
            return;
        }
        Object path = r.containsKey("path") ? r.get("path") : r.get("background_path");
        if (path != null && new File((String) path).isFile()) {
            out.add(new String[]{String.valueOf(r.get("name")), (String) path});
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
