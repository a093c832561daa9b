/*
 * Sends a dynamic DNS update as an HTTPS GET to host's /nic/update path with Basic credentials and
 * the extra headers. It reads the whole reply as text and maps its leading keyword either to
 * lastResult or to an UpdateException. host, username, password and headers must be set before
 * update is called.
 */
package app.dyndns;

import android.util.Log;

import app.util.ServerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class DynDnsUpdater {

    public String host, username, password;
    public final Map<String, String> headers = new HashMap<String, String>();

    /**
     * Stays 3 until an update succeeds, then becomes 1 for a "good" reply and 2 for "nochg".
     */
    public int lastResult;

    public DynDnsUpdater() {
        this.lastResult = 3;
    }

    /**
     * Reads the http response like a string.
     * @param conn http connection
     * @return the response text
     * @throws IOException if reading the response fails
     */
    public final StringBuffer readResponse(URLConnection conn) throws IOException {
        // No charset is given, so the body is decoded with the platform default charset.
        Reader input = new InputStreamReader(conn.getInputStream());
        char[] cbuf = new char[2048];
        int read;
        StringBuffer buf = new StringBuffer();
        // Only the chars actually read are appended, so a short final read adds no stale buffer
        // contents. The stream is closed when a read fails too.
        try {
            while ((read = input.read(cbuf)) != -1) {
                buf.append(new String(cbuf, 0, read));
            }
        } finally {
            input.close();
        }
        return buf;
    }

    public void update(String hostname) {
        try {
            URL url = new URL("https://" + this.host + "/nic/update?hostname=" + hostname);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after 3000 ms, and a timeout surfaces as an
            // UpdateException through the catch below.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);

            // apply credentials
            String basicAuth = ServerUtils.encodeBase64(this.username + ":" + this.password).trim();
            conn.addRequestProperty("Authorization", "Basic " + basicAuth);

            // apply headers
            conn.addRequestProperty("User-Agent", "HST updater@mail.example");
            // addRequestProperty adds rather than replaces, so a "User-Agent" entry in headers is
            // sent alongside the one above.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.addRequestProperty(header.getKey(), header.getValue());
            }

            conn.setDoInput(true);
            String reply = readResponse(conn).toString().trim();
            Log.d(getClass().getName(), reply);

            // Matching is by prefix of the trimmed reply, so "good" followed by an address still
            // counts as good. A reply matching none of these keywords leaves lastResult unchanged
            // and throws nothing.
            if (reply.startsWith("good")) {
                lastResult = 1;
            } else if (reply.startsWith("nochg")) {
                lastResult = 2;
            } else if (reply.startsWith("nohost")) {
                throw new UpdateException("Host [" + hostname + "] not found");
            } else if (reply.startsWith("badauth")) {
                throw new UpdateException("Invalid login credentials");
            } else if (reply.startsWith("numhost")) {
                throw new UpdateException("Too many hosts");
            } else if (reply.startsWith("abuse")) {
                throw new UpdateException("Blocked (Update abuse)");
            } else if (reply.startsWith("911")) {
                throw new UpdateException("Could not update");
            }
        } catch (FileNotFoundException e) {
            throw new UpdateException("Check dynamic DNS settings");
        } catch (Throwable e) {
            throw new UpdateException(e.getMessage());
        }
    }
}
