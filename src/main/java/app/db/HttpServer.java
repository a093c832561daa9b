/*
 * Defines the pluggable parts of a small HTTP file server (settings defaults, route handlers, page
 * renderers, downloadable and JSON resources, JSON providers), URL-building helpers, the listener
 * and logger interfaces, and the start and stop logic. Construction is delegated to BaseServer,
 * which loads the "lmWSConf" preferences into AppSettings; buildConfig then turns those values,
 * plus any preference named like a ServerConfigKey, into one ServerConfig. startServer hands that
 * config to a new ServerLauncher and optionally starts a DynDNS update thread. stopServer only
 * acts once startServer has set the launcher.
 */
package app.db;

import android.content.Context;

import app.server.AppSettings;
import app.server.DynDnsUpdater;
import app.server.core.BaseServer;
import app.server.http.ServerConfig;
import app.server.http.ServerConfig.ServerConfigKey;
import app.server.http.ServerLauncher;
import app.sql.cache.EnumTables;

import app.util.ServerUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A HTTP Server class.
 */
public final class HttpServer extends BaseServer {

    /**
     * Defaults supplied by the embedding app: BaseServer falls back to port and maxConnections
     * when the "port" and "xConn" preferences are missing, and to getHomeDir when "homedir2" is
     * empty; buildConfig reads authRealm, serverName and the log file names.
     */
    public static abstract class ServerSettings {

        public String serverName = "LM";
        public int port = 8080;
        public int maxConnections = 10;
        public String assetsPrefix = null;
        public String downloadPrefix = null;
        public Set<String> blockedNames = new HashSet<String>();

        public String logDir = "/logs";
        public String accessLogFile = "access.log";
        public String errorLogFile = "error.log";
        public String logDateFormat = "yyyy-MM-dd HH:mm:ss";

        public String authRealm = "LM Realm";
        /**
         * Computed from serverName's initial value when the object is built, so a later change to
         * serverName does not change it; with the default it is "LM:ws:".
         */
        public String wsBaseUrl = serverName + ":ws:";

        /**
         * Root directory of web-content.
         *
         * @return root directory
         */
        public abstract String getHomeDir();
    }

    public static abstract class RouteHandler {

        public HttpServer server;

        public String basePath = "";
        public String name = "";
        public String resolvedPath = "";

        public Map<String, String> params = new java.util.HashMap<String, String>();


        /**
         * Stores basePath, params and name even when it returns false; the server and resolvedPath
         * are set only after canHandle accepts the request.
         */
        public boolean prepare(HttpServer server,
            String basePath, Map<String, String> params, String name) {
            this.basePath = basePath;
            this.params = params;
            this.name = name;

            if (canHandle(basePath, params, name)) {
                this.server = server;
                // The joined path, slashes included, goes through encodeUrl as one string; a
                // trailing slash on basePath prevents a doubled one, so "/docs" and "/docs/" with
                // name "a" both join to "/docs/a".
                resolvedPath = server.encodeUrl(basePath + (basePath.endsWith("/") ? "" : "/") + name);

                return true;
            } else {
                return false;
            }
        }

        public abstract boolean canHandle(String basePath, Map<String, String> params, String name);

        public abstract boolean canHandleFiles(String basePath, Map<String, String> params, File[] files);

        public abstract String renderFiles(File[] files, Request request);
    }

    public static abstract class PageRenderer {
        public String title = "";
        public String dirPath = "";
        public String parentUrl = "";
        public String head = "";
        public String icon = "";
        public String css = "";
        public String scriptUrl = "";
        public Map<String,  String> params = new java.util.HashMap<String, String>();

        public abstract String renderListing(File file, String url, String name,
            String date,
            String size);

        public abstract String renderLink(String tarUrl, String tgzUrl, String zipUrl);

        public abstract String getTitleHtml();

        public abstract String renderTableHead(int sort);

        /**
         * The "s" value is appended unencoded: with s=abc, "/x" becomes "/x?s=abc" and "/x?a=1"
         * becomes "/x?a=1&s=abc"; without "s" the url comes back unchanged.
         */
        public String appendSession(String url) {
            String sess = params.get("s") == null ? "" : "s=" + params.get("s");

            if (sess.length() == 0)
                return url;
            else
                return url + (url.contains("?") ? "&" : "?") + sess;
        }
    }

    public static class Request {
        public String method = "";
        public String uri = "";
        public String body = "";
        public Map<String, String> params;
        public Map<String, String> headers;
        public Map<String, String> cookies;
    }


    public static abstract class Resource {

        public File file;
        public Request request;
        public abstract int mimeTypeCode();
        /**
         * Besides testing the file, this records file and request on the object, so later calls
         * such as writeTo can use them.
         */
        public boolean isReadable(File file, Request req) {
            this.file = file;
            this.request = req;
            return file.exists() && file.canRead();
        }

        public abstract String getPrefix();

        public abstract void writeTo(OutputStream out) throws IOException ;

        /**
         * The params argument is not used; an empty map goes to server.buildUrl, so the URL gets
         * no query string. With prefix "dl", baseUrl "/a" and name "f" the result is "/dl/a/f",
         * plus whatever escaping encodeUrl applies to the name.
         */
        public String buildUrl(HttpServer server, String baseUrl, String name, Map<String, String> params) {
            String uri = "/" + getPrefix() + baseUrl +
                (baseUrl.endsWith("/") ? "" : "/") + server.encodeUrl(name);
            return server.buildUrl(uri, new HashMap<String, String>());
        }
    }

    public static abstract class JsonProvider {

        public String path = "";
        public Map<String, String> params = new HashMap<String, String>();

        public abstract boolean matches(String path, Map<String, String> params, File[] files);

        public abstract JSONObject toJson(File[] files);
    }

    /**
     * Serves generated JSON under a fixed function-path segment; it is matched by the request URI
     * rather than by a file on disk.
     */
    public static abstract class JsonResource extends Resource {

        public abstract String getPath();

        public abstract JSONObject createJson() throws JSONException;

        @Override
        public final void writeTo(OutputStream out) throws IOException {
            OutputStreamWriter wr = new OutputStreamWriter(out, "UTF-8");
            JSONObject json = new JSONObject();

            try {
                json = createJson();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            wr.write(json.toString());
            wr.flush();
        }

        @Override
        public final int mimeTypeCode() {
            return 10;
        }

        @Override
        public final String buildUrl(HttpServer server, String baseUrl, String name, Map<String, String> params) {
            // Only the fixed segment and the encoded getPath are used; baseUrl, name and params do
            // not affect the URL.
            String uri = "/" + "_letsmemo_hotspot_tethering_func_" + "/" +
                server.encodeUrl(getPath());
            return server.buildUrl(uri, new HashMap<String, String>());
        }

        @Override
        public final boolean isReadable(File file, Request req) {
            this.request = req;
            // The split must give exactly two parts: a URI without the segment gives one part, and
            // one containing it twice gives three. A URI that ends right after the segment also
            // gives one part, because split drops trailing empty strings.
            String[] pathSegments = req.uri.split("_letsmemo_hotspot_tethering_func_/");
            if (pathSegments.length == 2) {
                try {
                    // The remainder is URL-decoded and then prefix-matched, so with getPath
                    // "status" a URI ending in "status%2Finfo" decodes to "status/info" and
                    // matches.
                    String path = URLDecoder.decode(pathSegments[1], "UTF-8");
                    return path.startsWith(getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
    }

    public String encodeUrl(String url) {
        try {
            // Returns an empty string when the encoding is unsupported, so callers may receive a
            // blank path segment.
            return ServerUtils.urlEncode(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Values are encoded but keys are not, and key order follows HashMap iteration. For example,
     * uri "/a?x=1" with {k: "v"} gives "/a?x=1&k=v"; an empty map returns uri unchanged.
     */
    public String buildUrl(String uri, Map<String, String> params) {
        Map<String, String> mutParams = new HashMap<String, String>();
        mutParams.putAll(params);

        StringBuilder sb = new StringBuilder(uri);
        if (mutParams.size() > 0) {
            // Chooses "&" when the uri already carries a query, so an existing query string is
            // extended rather than restarted.
            sb.append(uri.contains("?") ? "&" : "?");
        }

        int i = 0;
        for (String key : mutParams.keySet()) {
            if (i++ > 0) {
                sb.append("&");
            }
            sb.append(key).append("=");
            String value = mutParams.get(key);
            try {
                value = ServerUtils.urlEncode(value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                value = "";
            }
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * BaseServer's progress listener forwards every onProgress call to each listener in its static
     * listeners set.
     */
    public interface EventListener {

        void onInfo(int port, String message);

        void onProgress(int port, int code);

        void onWarning(int type, String message);

        void onError(int type, String message);
    }

    /**
     * BaseServer installs the platform as the global LoggerFactory.factory, and checkConfig
     * obtains its logger through getLogger.
     */
    public interface Platform {

        Logger getLogger(Class<?> cls);

        void onSettingsChanged(Map<String, String> values);
    }

    public interface Logger {

        void verbose(String message);

        void debug(String message);

        void info(String message);

        void notice(String message);

        void warn(String message);

        void error(String message);

        void logException(Throwable t);

        void errorWithCause(String message, Throwable throwable);
    }

    /**
     * Null until startServer runs; stopServer relies on that check.
     */
    public ServerLauncher launcher;

    public HttpServer(Context ctx, ServerSettings settings, Platform platform) {
        super(ctx, settings, platform);
    }

    /**
     * The host config from the lmWSConf values BaseServer read. A pref named like a
     * ServerConfigKey ("ssl", "ssl.port", "lmconf", ...) is taken as that key's value.
     */
    public ServerConfig buildConfig() {
        ServerSettings owner = config.owner;
        Properties p = new Properties();
        p.setProperty(ServerConfigKey.HOMEDIR2.getKey(), config.getHomeDir());
        p.setProperty(ServerConfigKey.PORT.getKey(), "" + config.getPort());
        p.setProperty(ServerConfigKey.REQUEST_POOL.getKey(), "" + AppSettings.maxConnections);
        p.setProperty(ServerConfigKey.DIR_INDEX.getKey(), "" + AppSettings.dirListing);
        p.setProperty(ServerConfigKey.DIR_DOWNLOAD.getKey(), "" + AppSettings.dirTar);
        // Stored inverted: the MIME key is "true" when noMime is false.
        p.setProperty(ServerConfigKey.MIME.getKey(), "" + !AppSettings.noMime);
        p.setProperty(ServerConfigKey.AUTH.getKey(), "" + AppSettings.authEnabled);
        if (AppSettings.authEnabled) {
            p.setProperty(ServerConfigKey.AUTH_TYPE.getKey(), EnumTables.authSchemeName(AppSettings.authType));
            p.setProperty(ServerConfigKey.AUTH_USERS.getKey(), AppSettings.authUser);
            // The password key carries the user name as a suffix, so for user "bob" it becomes the
            // AUTH_PASSWORD key followed by ".bob".
            p.setProperty(ServerConfigKey.AUTH_PASSWORD.getKey() + "." + AppSettings.authUser, AppSettings.authPassword);
            p.setProperty(ServerConfigKey.AUTH_REALM.getKey(), owner.authRealm);
        }
        if (AppSettings.wsLogs) {
            p.setProperty(ServerConfigKey.LOG_ACCESS.getKey(), config.getFilePath(owner.accessLogFile));
            p.setProperty(ServerConfigKey.LOG_ERROR.getKey(), config.getFilePath(owner.errorLogFile));
        }
        // This loop runs last so that preference values override everything derived above; for
        // example, a stored "port" string replaces config.getPort(). Values go through
        // String.valueOf, so a boolean true becomes "true", and keys with no preference are
        // skipped.
        Map<String, ?> prefs = config.prefs.getAll();
        for (ServerConfigKey key : ServerConfigKey.values()) {
            if (prefs.get(key.getKey()) != null) p.setProperty(key.getKey(), String.valueOf(prefs.get(key.getKey())));
        }
        return new ServerConfig(owner.serverName, p);
    }

    /**
     * Starts the servers of buildConfig, and the DynDNS update when it is on.
     */
    public void startServer() {
        List<ServerConfig> configs = new ArrayList<ServerConfig>();
        configs.add(buildConfig());
        // The only config's properties also become the launcher's global properties.
        launcher = new ServerLauncher(configs, configs.get(0).properties, config.getHomeDir());
        launcher.start();
        // The update runs on its own thread so startServer does not wait for it, and it starts
        // only when enabled and a service type above 0 is chosen.
        if (AppSettings.ddnsEnabled && AppSettings.ddnsServiceType > 0) {
            new Thread(new DynDnsUpdater(config)).start();
        }
    }

    public void stopServer() {
        if (launcher != null) {
            launcher.stopServers();
        }
    }
}
