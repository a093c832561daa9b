/*
 * Holds a status, a MIME type, a mutable headers map and a body stream. The String constructor
 * wraps the text's bytes, encoded in the platform default charset, in a ByteArrayInputStream.
 */
package app.server.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Response {

    public int status;
    public String mimeType;
    public Map<String, String> headers = new HashMap<String, String>();
    public InputStream body;

    public Response(int status, String mimeType, InputStream body) {
        this.status = status;
        this.mimeType = mimeType;
        this.body = body;
    }

    public Response(int status, String mimeType, String text) {
        this.status = status;
        this.mimeType = mimeType;
        this.body = new ByteArrayInputStream(text.getBytes());
    }
}
