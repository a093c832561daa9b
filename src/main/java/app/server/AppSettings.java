/*
 * Keeps the server's settings, most of them in static fields, plus a shared instance field that
 * carries the owner object, a progress callback and the SharedPreferences they are saved in.
 * Instance methods read preferences with defaults taken from the owner (home dir, port, log file
 * path), and saveState writes the public IP and DDNS type back. toRequestInfo turns a parsed
 * http.Request into the db-layer request shape, and DirectoryListing builds the HTML fragments for
 * folder pages. instance, its owner and prefs must be set before these methods run, and
 * isLogEnabled and getFilePath cast owner to HotspotMonitor.AppBase.
 */
package app.server;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import app.server.core.BaseServer;
import app.db.HttpServer;
import app.server.http.Request;
import app.accessibility.HotspotMonitor;
import app.accessibility.WebDatabase;

import com.renrono.hotspottethering.App;

import java.io.File;
import java.util.HashMap;

public class AppSettings {
    /**
     * Shared object read by the static helpers, by saveState and by HttpServer's home-dir
     * fallback. It must be assigned before any of them runs, or they fail with a
     * NullPointerException.
     */
    public static AppSettings instance;

    /**
     * Must be a HotspotMonitor.AppBase wherever isLogEnabled or getFilePath runs, because both
     * cast it. It also supplies the default port and the logDir suffix.
     */
    public HttpServer.ServerSettings owner;
    /**
     * HttpServer calls onProgress on this when the configured home directory is missing and it
     * switches to the default one.
     */
    public BaseServer.ProgressListener serverCallback;


    public static boolean sharingActive;

    public static boolean wifiEnabled;
    public static boolean serverRunning;

    /**
     * DynDnsUpdater reads this group. ddnsServiceType picks the update host, and 0 or less skips
     * the update. ddnsHost is the name sent to the service, and ddnsUsername and ddnsPassword are
     * passed to the updater.
     */
    public static int ddnsIntervalMinutes;
    public static String ddnsUserAgent;
    public static String ddnsHost;
    public static String ddnsUsername;
    public static String ddnsPassword;
    public static int ddnsServiceType;
    public static String ddnsLastError;
    public static int ddnsRetryCount;
    /**
     * saveState sets this to true. DynDnsUpdater skips the service only when it is true and the
     * looked-up IP equals publicIp.
     */
    public static boolean ddnsUpdated;
    public static boolean ddnsEnabled;

    public static boolean fileSharingEnabled;

    public static boolean pendingUpdate;
    public static String defaultHomeDir;

    public static boolean htmlHeaderEnabled;

    public static int maxConnections;
    public static boolean dirListing;
    public static boolean dirTar;
    public static boolean noMime;
    public static boolean ssiEnabled;
    public static boolean authEnabled;
    public static int authType;
    public static String authUser;
    public static String authPassword;
    public static boolean wsLogs;


    /**
     * Last public IP pushed to the DDNS service; saveState stores it under "pub_ip".
     */
    public static String publicIp;

    /**
     * Backing store for "homedir2", "port", "pub_ip" and "ddnsOn" here, and for "ddnsIpU" and
     * "ddnsSrv" in DynDnsUpdater.
     */
    public SharedPreferences prefs;

    /**
     * Default renderer for folder pages; assign another PageRenderer to change the listing markup.
     */
    public HttpServer.PageRenderer listingRenderer = new DirectoryListing();


    /**
     * The fields are mapped crosswise, and the mapping has to be kept. method gets clientIp, body
     * gets the user-agent header, and uri gets path. Parsed cookies go into headers.
     */
    public static HttpServer.Request toRequestInfo(Request request) {
        HttpServer.Request requestInfo = new HttpServer.Request();
        requestInfo.method = request.clientIp;
        requestInfo.body = request.headers.get("user-agent");
        // cookies and params below both get the same request.params map reference, not a copy.
        requestInfo.cookies = request.params;

        // headers stays unset when the cookie header is absent or empty. Example: "a=1; b=x=y; c"
        // gives {a=1, b=x=y}. The split limit of 2 keeps the second '=' inside b's value, and c is
        // dropped because it has no '='.
        String cookie = request.headers.get("cookie");
        if (cookie != null && cookie.length() > 0) {
            String[] nvp = cookie.split(";");
            requestInfo.headers = new HashMap<String, String>();
            for (String p : nvp) {
                String[] nv = p.split("=", 2);
                if (nv.length < 2) continue;
                requestInfo.headers.put(nv[0].trim(), nv[1].trim());
            }
        }

        requestInfo.uri = request.path;
        requestInfo.params = request.params;

        return requestInfo;
    }

    /**
     * Returns false when the owner has no context. Otherwise it builds a new WebDatabase on that
     * context on every call and returns its isLogEnabled(true).
     */
    public static boolean isLogEnabled() {

        return ((HotspotMonitor.AppBase) AppSettings.instance.owner).outer.getContext() != null &&
                new WebDatabase(((HotspotMonitor.AppBase) AppSettings.instance.owner).outer.getContext()).isLogEnabled(true);
    }

    /**
     * The stored "homedir2" preference wins. Without it, defaultHomeDir is used, with null turned
     * into "". Example: no preference and a null defaultHomeDir gives "".
     */
    public String getHomeDir() {
        String v = defaultHomeDir;
        if (v == null || v.length() == 0) v = "";
        return prefs.getString("homedir2", v);
    }

    /**
     * Returns "" while logging is off. Example: home "/sdcard", logDir "/logs", file "a.txt"
     * gives "/sdcard/lm_hst/file_sharing/logs/a.txt". logDir is appended with no separator, so it
     * must carry its own leading slash.
     */
    public String getFilePath(String file) {
        String logFile = "";
        if (isLogEnabled()) {
            String dir = "";
            if (isLogEnabled()) {
                HotspotMonitor.AppBase base = (HotspotMonitor.AppBase) owner;
                File externalFilesDir;
                String sharingDir;
                // prefer the app's external files folder when enabled and available
                if (App.isApi29Plus && base.outer.getContext() != null
                        && (externalFilesDir = base.outer.getContext()
                        .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) != null) {
                    // The parent of the external Documents folder is the app's external files
                    // folder. Example: a parent of "/ext/files" gives "/ext/files/file_sharing".
                    sharingDir = externalFilesDir.getParent() + "/file_sharing";
                } else {
                    // Used when the API flag is off, the owner has no context, or the Documents
                    // folder is unavailable.
                    sharingDir = base.getHomeDir() + "/lm_hst/file_sharing";
                }
                dir = sharingDir + owner.logDir;
            }
            logFile = dir + "/" + file;
        }
        return logFile;
    }

    /**
     * The port is stored as text, and the owner's port is the default. Example: owner.port 8080
     * with no preference gives "8080" and then 8080. A non-numeric stored value makes parseInt
     * throw NumberFormatException.
     */
    public int getPort() {
        String port = "" + this.owner.port;
        return Integer.parseInt(prefs.getString("port", port));
    }

    public void saveState() {
        // Writes through AppSettings.instance.prefs, not this object's prefs. The DDNS type is
        // stored as text under "ddnsOn".
        SharedPreferences.Editor edit = AppSettings.instance.prefs.edit();

        edit.putString("pub_ip", publicIp);
        edit.putString("ddnsOn", "" + ddnsServiceType);

        ddnsUpdated = true;


        // commit writes synchronously on the calling thread, so DynDnsUpdater's run blocks until
        // the values are stored.
        edit.commit();
    }

    /**
     * Builds the HTML pieces of a directory listing. The page head is set here. renderTableHead builds
     * the table header, getTitleHtml the heading, renderListing one row and renderLink the
     * closing rows.
     */
    public static class DirectoryListing extends HttpServer.PageRenderer {

        /**
         * Sets the shared head markup: a UTF-8 content type, an empty inline data icon in place of
         * a favicon, screen styles, and the title "Folder Content".
         */
        public DirectoryListing() {
            head = "<meta http-equiv='Content-Type' " + "content='text/html; charset=utf-8' />"
                    + "<link rel='shortcut icon' href='data:image/x-icon;,' type='image/x-icon'>"
                    + "<style media=\"screen\"> " + "body { background: #fff; color: #000; }"
                    + "a:link, a:visited { color: blue; background: transparent; }"
                    + "table { font-family: monospace; border: none; width: 80%; border-collapse: "
                    + "collapse; }" + "td, th { width: 20%; vertical-align: top; padding-top: 0.3em; "
                    + "padding-bottom: 0.3em; }" + "th { font-weight: bold; text-align: left; }"
                    + ".small {font-size: 0.8em}" + "</style><title>" + "Folder Content" + "</title>";
        }

        /**
         * dirPath serves as the directory path for the sort links. Example: "/docs/" gives
         * "/docs/?s=1" for Name and "/docs/?s=2" for Last Modified.
         */
        @Override
        public String renderTableHead(int status) {
            String qn = new StringBuilder().append(dirPath).append("?").append("s").append("=").append(1).toString();
            String qdate = new StringBuilder().append(dirPath).append("?").append("s").append("=").append(2).toString();
            // The table is left open here. Rows from renderListing follow, and only renderLink's
            // branch without download links appends </table>.
            String html = new StringBuilder().append("<table summary=\"Files for ")
                    .append(escape(dirPath))
                    .append("\"><tr><th scope=\"col\"><a href=\"")
                    .append(escape(qn))
                    .append("\">Name</a></th><th scope=\"col\"><a href=\"")
                    .append(escape(qdate))
                    .append("\">Last Modified</a></th><th scope=\"col\">Size</th><th scope="
                            + "\"col\">Description</th></tr><tr><td " + "colspan=\"4\"><hr/></td></tr>").toString();

            // The parent row is added only when parentUrl is non-empty; parentUrl must not be null.
            if (parentUrl.length() > 0) {
                html += "<tr><td colspan=\"4\"><a href=\"" + escape(parentUrl) + "\" " + "title=\"Parent Directory\">"
                        + "Parent Directory</a></td></tr>";
            }
            return html;
        }

        @Override
        public String getTitleHtml() {
            return "<h1>" + "Index of " + escape(title) + "</h1>" + "<p></p>";
        }

        /**
         * Null stays null. Otherwise TextUtils encodes <, >, &, and both quote characters as HTML
         * entities.
         */
        private static String escape(String s) {
            return s == null ? null : TextUtils.htmlEncode(s);
        }

        @Override
        public String renderListing(File f, String name, String lastModified, String size, String desc) {
            StringBuffer tr = new StringBuffer();
            tr.append("<tr><td>");

            boolean dir = false;
            if (f.isDirectory()) {
                dir = true;
                tr.append("<b>");
            }
            String link = new StringBuilder().append("<a href=\"").append(escape(name)).append(dir ? "/" : "").append("\">")
                    .append(TextUtils.htmlEncode(f.getName())).append(dir ? "/" : "").append("</a>")
                    .toString();

            tr.append(link);
            if (dir) tr.append("</b>");

            tr.append("</td>");
            tr.append("<td>");
            tr.append(size);
            tr.append("</td>");

            // desc must not be null. An empty desc gets a non-breaking-space cell so the row keeps
            // its four columns.
            if (desc.length() > 0) {
                tr.append("<td>");
                tr.append(escape(desc));
                tr.append("</td>");
            } else {
                tr.append("<td>&nbsp;</td>");
            }
            tr.append("<td>-</td></tr>");

            return tr.toString();
        }

        @Override
        public String renderLink(String downloadTar, String downloadTgz, String downloadZip) {

            // If at least one link is non-empty, the row shows all three links. Any of them may be
            // empty or null there.
            if ((downloadTar != null && downloadTar.length() > 0)
                    || (downloadTgz != null && downloadTgz.length() > 0)
                    || (downloadZip != null && downloadZip.length() > 0)) {
                return new StringBuilder().append("<tr><td colspan=\"4\"><hr/></td></tr>"
                        + "<tr><td colspan=\"4\">" + "Download directory <a href=\"").append(escape(downloadTar))
                        .append("\">").append("tar").append("</a> | <a href=\"")
                        .append(escape(downloadTgz)).append("\">").append("tgz").append("</a> | <a href=\"")
                        .append(escape(downloadZip)).append("\">").append("zip").append("</a></td></tr>")
                        .toString();
            } else {
                return "<tr><td colspan=\"4\"><hr/></td></tr></table>";
            }
        }

    }
}
