package app.server.http;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A parsed HTTP request handed to the content handlers.
 */
public class Request {

    public final SsiContext handler;
    public String uri;
    public File file;
    public Map<String, String> headers;
    public Map<String, String> params;
    public String method;
    public String protocol;
    public List<Part> parts;

    public String query;

    /**
     * port is not stored. wwwRoot goes into file and remoteIp into protocol; callers read them
     * under those names.
     */
    public Request(SsiContext handler, String uri, int port, File wwwRoot, String remoteIp,
            String queryString, String method, Map<String, String> headers, Map<String, String> parms,
            List<Part> parts) {
        this.handler = handler;
        this.uri = uri;
        this.file = wwwRoot;
        this.protocol = remoteIp;
        this.query = queryString;
        this.method = method;
        this.headers = headers;
        this.params = parms;
        this.parts = parts;
    }

}
