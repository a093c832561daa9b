/*
 * Runs as one of the server's daemon workers, each looping on the shared socketQueue until the
 * stopped flag is set. For each socket, serve reads the request line and headers and parses the
 * query and any multipart body. It then refuses unknown methods and paths outside the root, loads
 * the folder's settings through ConfigLoader, checks the login, and redirects folders that lack a
 * trailing slash. Next it offers the request to the handlers and finally sends the file. Every
 * reply goes through send, which writes an HTTP/1.0 head and body and the log lines.
 */
package app.server.http;

import app.db.HttpServer.Logger;
import app.http.auth.Authenticator;
import app.http.auth.BasicAuthenticator;
import app.http.auth.DigestAuthenticator;
import app.http.serve.RequestHandler;
import app.logging.loader.LoggerFactory;
import app.server.AppSettings;
import app.server.http.ServerConfig.ServerConfigKey;
import app.sql.cache.EnumTables;
import app.util.ServerUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes connections from the server's queue, one at a time: parses the request, checks the login,
 * runs the handlers in order and otherwise sends the file itself.
 */
public class WorkerThread extends Thread {
    public static final Logger log = LoggerFactory.getLogger(WorkerThread.class);

    public final HttpServer server;

    public WorkerThread(HttpServer server) {
        this.server = server;
        // Daemon, so idle workers do not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        // stopped is checked only between requests; a worker waiting in take leaves only when
        // interrupted.
        while (!server.stopped) {
            Socket socket;
            try {
                socket = server.socketQueue.take();
            } catch (InterruptedException e) {
                // An interrupt while waiting ends this worker.
                return;
            }
            try {
                serve(socket);
            } catch (Throwable e) {
                log.logException(e);
            } finally {
                try {
                    // The socket is closed after every request, including those a handler answered
                    // itself.
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    public void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        String clientIp = socket.getInetAddress().getHostAddress();

        // GET /path?query HTTP/1.1
        String requestLine = ServerUtils.readLine(in);
        // When no request line is read, nothing is sent and the socket is closed.
        if (requestLine == null) return;
        String[] tokens = requestLine.split(" ");
        if (tokens.length < 2) {
            // Response statuses are codes that send maps through EnumTables to the status line and
            // the numeric code.
            send(out, new Response(7, "text/plain", "Bad Request"), clientIp, requestLine);
            return;
        }
        // Upper-cased, so "get" is served as GET.
        String method = tokens[0].toUpperCase();
        String target = tokens[1];

        Map<String, String> headers = new HashMap<String, String>();
        // Headers are read up to the first empty line. Names are lower-cased, so lookups use lower
        // case, and a repeated name keeps the last value.
        for (String line = ServerUtils.readLine(in); line != null && line.length() > 0; line = ServerUtils.readLine(in)) {
            int colon = line.indexOf(':');
            // A line with no colon, or one that starts with a colon, is skipped.
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }

        String query = null;
        String path = target;
        // For example "/a%20b?x=1" gives the path "/a b" and the query "x=1"; the query is kept
        // undecoded.
        if (target.indexOf('?') >= 0) {
            path = target.substring(0, target.indexOf('?'));
            query = target.substring(target.indexOf('?') + 1);
        }
        // URLDecoder also turns '+' into a space, so "/a+b" names the file "a b".
        path = URLDecoder.decode(path, "UTF-8");
        if (!path.startsWith("/")) path = "/" + path;

        // "tar" and "s=2" give tar="" and s="2"
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                // Empty pairs, as in "a&&b", are skipped; a repeated name keeps its last value.
                if (pair.length() == 0) continue;
                String[] nv = pair.split("=", 2);
                params.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
            }
        }

        List<Part> parts = new ArrayList<Part>();
        String contentType = headers.get("content-type");
        if (contentType != null && contentType.startsWith("multipart/form-data") && contentType.contains("boundary=")) {
            // Takes everything after "boundary=" and removes the quotes: boundary="xyz" gives xyz.
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            // The body is read here, before the method and path checks, so it is consumed even for
            // a request that is then refused.
            parts = new MultipartParser().parseParts(in, boundary);
        }

        File root = server.rootDir;
        Request request = new Request(server.context, clientIp, server.port, root, path, query, method, headers,
                params, parts);

        if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD")) {
            send(out, new Response(6, "text/plain", "Method not supported"), clientIp, requestLine);
            return;
        }

        File file = new File(root, path);
        // Canonical paths resolve ".." and symbolic links. Only the root itself or a path below it
        // passes, and the added separator keeps a sibling such as /rootX from matching /root.
        String canonical = file.getCanonicalPath(), rootCanonical = root.getCanonicalPath();
        if (!canonical.equals(rootCanonical) && !canonical.startsWith(rootCanonical + File.separator)) {
            send(out, new Response(4, "text/plain", "Forbidden"), clientIp, requestLine);
            return;
        }

        // Settings come from the requested folder itself, or from a file's parent folder.
        ConfigLoader settings = new ConfigLoader(server.config, file.isDirectory() ? file : file.getParentFile());

        if ("true".equals(settings.getSetting(ServerConfigKey.AUTH))) {
            String type = settings.getSetting(ServerConfigKey.AUTH_TYPE).toUpperCase();
            // The configured type is compared after upper-casing; any type other than this scheme
            // name uses Basic.
            Authenticator authenticator = EnumTables.authSchemeName(2).equals(type)
                    ? new DigestAuthenticator() : new BasicAuthenticator();
            // A null result means the login passed; otherwise the returned reply is sent as it is.
            Response denied = authenticator.authenticate(settings, method, headers.get("authorization"));
            if (denied != null) {
                send(out, denied, clientIp, requestLine);
                return;
            }
        }

        // A folder's links are relative, so its URL must end in "/"
        if (file.isDirectory() && !path.endsWith("/")) {
            Response moved = new Response(2, "text/plain", "Moved");
            // For example "/docs?s=2" is sent to "/docs/?s=2". The path is encoded, but its
            // slashes are restored.
            moved.headers.put("Location", ServerUtils.urlEncode(path).replace("%2F", "/") + "/"
                    + (query == null ? "" : "?" + query));
            send(out, moved, clientIp, requestLine);
            return;
        }

        // Handlers are tried in list order, and the first that accepts answers the request.
        for (RequestHandler proto : server.handlers) {
            RequestHandler handler;
            try {
                // Each request gets a fresh instance, so state kept between accept and serve is
                // not shared between requests. A class that cannot be instantiated this way is
                // used through the shared object instead.
                handler = proto.getClass().newInstance();
            } catch (Exception e) {
                handler = proto;
            }
            if (handler.accept(root, request, settings)) {
                // A null response means the handler wrote the reply itself; only a flush follows,
                // and the request is logged as 200.
                Response response = handler.serve(out);
                if (response != null) {
                    send(out, response, clientIp, requestLine);
                } else {
                    out.flush();
                    access(clientIp, requestLine, 200);
                }
                return;
            }
        }

        // Reached only when no handler accepted, so a folder that no handler lists also ends here
        // as Not Found.
        if (!file.isFile() || !file.canRead()) {
            send(out, new Response(5, "text/plain", "Not Found"), clientIp, requestLine);
            return;
        }

        Response response;
        // Server-side includes apply only while AppSettings.ssiEnabled is set and the name ends in
        // .shtml, in any case.
        if (AppSettings.ssiEnabled && file.getName().toLowerCase().endsWith(".shtml")) {
            FileReader reader = new FileReader(file);
            try {
                response = new Response(1, "text/html", new SsiProcessor().processSsi(reader, request));
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the include processing becomes an error reply
                // carrying its message.
                response = new Response(8, "text/plain", e.getMessage());
            }
            reader.close();
        } else {
            // With "mime" set to "false" every file is sent as octet-stream; the default "true"
            // picks the type from the file name.
            String mime = "false".equals(settings.getSetting(ServerConfigKey.MIME))
                    ? "application/octet-stream" : MimeTypes.getMimeType(file.getName());
            // send copies this stream and then closes it.
            response = new Response(1, mime, new FileInputStream(file));
            response.headers.put("Content-Length", "" + file.length());
        }
        // HEAD keeps the head, Content-Length included, and drops only the body.
        if (method.equals("HEAD")) response.body = null;
        send(out, response, clientIp, requestLine);
    }

    /**
     * Writes the status line, the headers and the body, then logs the request.
     */
    public void send(OutputStream out, Response response, String clientIp, String requestLine) throws IOException {
        StringBuilder head = new StringBuilder();
        // Always HTTP/1.0 with no keep-alive; run closes the socket after each reply.
        head.append("HTTP/1.0 ").append(EnumTables.httpStatusLine(response.status)).append("\r\n");
        // Content-Type is written even when there is no body.
        head.append("Content-Type: ").append(response.mimeType).append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        if (response.body != null) {
            byte[] buf = new byte[8192];
            int read;
            while ((read = response.body.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            response.body.close();
        }
        out.flush();
        // The same table gives the number used in both logs.
        int code = EnumTables.httpStatusCode(response.status);
        access(clientIp, requestLine, code);
        // 403 lines are written by the handlers that refuse
        if (code >= 400 && code != 403 && LogFile.errorLog != null) {
            // Lines look like "404 - [client] GET /x HTTP/1.1".
            LogFile.errorLog.writeLine(code + " - [" + clientIp + "] " + requestLine);
        }
    }

    public void access(String clientIp, String requestLine, int code) {
        // Logging is off while LogFile.accessLog is null; a line looks like client "GET /
        // HTTP/1.1" 200.
        if (LogFile.accessLog != null) {
            LogFile.accessLog.writeLine(clientIp + " \"" + requestLine + "\" " + code);
        }
    }
}
