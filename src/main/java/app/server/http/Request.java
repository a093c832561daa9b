/*
 * Holds one parsed request: client IP, serving root, headers, parameters, method, path, query
 * string, parts, and the SsiContext passed in. AppSettings.toRequestInfo reads it to build the
 * db-layer request and maps its fields crosswise.
 */
package app.server.http;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Request {

    public final SsiContext context;
    public String clientIp;
    public File root;
    public Map<String, String> headers;
    public Map<String, String> params;
    public String method;
    public String path;
    public List<Part> parts;

    public String query;

    /**
     * port is not stored.
     */
    public Request(SsiContext context, String clientIp, int port, File wwwRoot, String path,
            String queryString, String method, Map<String, String> headers, Map<String, String> parms,
            List<Part> parts) {
        this.context = context;
        this.clientIp = clientIp;
        this.root = wwwRoot;
        this.path = path;
        this.query = queryString;
        this.method = method;
        this.headers = headers;
        this.params = parms;
        this.parts = parts;
    }

}
