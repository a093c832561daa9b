/*
 * Loads the "lmWSConf" shared preferences into AppSettings' static fields and a new
 * AppSettings.instance tied to the given ServerSettings, and wires the logging factory and a
 * progress listener that fans out to the static listeners set. checkConfig then validates the home
 * directory and port against those loaded values, so it depends on the constructor having run.
 * Because AppSettings.instance, its static fields and listeners are shared, constructing another
 * server replaces the settings every existing server sees.
 */
package app.server.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.db.HttpServer;

import app.logging.impl.NoOpLoggerFactory;

import app.logging.loader.LoggerFactory;

import app.server.AppSettings;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

public class BaseServer {

    public final AppSettings config;
    public final HttpServer.Platform platform;
    /**
     * Static, so every server instance shares one set; being a HashSet, a listener added twice is
     * notified once.
     */
    public static final Set<HttpServer.EventListener> listeners = new HashSet<HttpServer.EventListener>();

    public BaseServer(Context ctx, HttpServer.ServerSettings serverSettings,
        HttpServer.Platform platform) {
        // Fall back to a no-op logger factory if none is given
        this.platform = platform == null ? new NoOpLoggerFactory() : platform;
        LoggerFactory.factory = this.platform;

        // An exception from one listener is printed and the loop continues, so one failing
        // listener does not stop the rest from being notified.
        ProgressListener progressListener = new ProgressListener() {
            public void onProgress(int port, int code) {
                for (HttpServer.EventListener listener: BaseServer.listeners) {
                    try {
                        listener.onProgress(port, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Each construction replaces the global instance, and config keeps a reference to this new
        // one.
        AppSettings.instance = new AppSettings();
        AppSettings.instance.owner = serverSettings;
        AppSettings.instance.serverCallback = progressListener;
        config = AppSettings.instance;
        final SharedPreferences prefs = ctx.getSharedPreferences("lmWSConf", 0);
        AppSettings.instance.prefs = prefs;

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            String versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String homePath = prefs.getString("homedir2", "");
        // An empty preference falls back to the settings' home directory, which is saved only when
        // non-empty so the next start reads it from the preference; commit writes synchronously.
        if (homePath.equals("")) {
            homePath = serverSettings.getHomeDir();
            if (homePath != null && homePath.length() > 0) {
                SharedPreferences.Editor editor =
                    AppSettings.instance.prefs.edit();
                editor.putString("homedir2", homePath);
                editor.commit();
            }
        }

        AppSettings.defaultHomeDir = homePath;
        Log.w("ws", "home=" + homePath);

        // Numbers are stored as strings; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        int portNumber = Integer.parseInt(prefs.getString("port", "" + serverSettings.port));
        AppSettings.maxConnections = Integer.parseInt(prefs.getString("xConn", "" + serverSettings.maxConnections));
        prefs.getBoolean("noti", false);
        AppSettings.dirListing = prefs.getBoolean("dirList", true);

        // Both directory download and noMime are forced off when directory listing is off,
        // whatever their stored values.
        AppSettings.dirTar = AppSettings.dirListing ? prefs.getBoolean("dirTar", false) : false;

        boolean noMime = false;
        if (AppSettings.dirListing) {
            noMime = prefs.getBoolean("noMime", false);
        }
        AppSettings.noMime = noMime;

        AppSettings.ssiEnabled = prefs.getBoolean("ssiOn", false);
        // An "authT" of "0" disables authentication; any other value enables it and is parsed as
        // the auth type.
        AppSettings.authEnabled = !prefs.getString("authT", "0").equals("0");
        AppSettings.authType = Integer.parseInt(prefs.getString("authT", "0"));

        AppSettings.authUser = prefs.getString("authU", "");

        AppSettings.authPassword = prefs.getString("authP", "");

        AppSettings.ddnsServiceType = Integer.parseInt(prefs.getString("ddns", "0"));

        boolean writeLogsToFile = prefs.getBoolean("log2F", false);
        int logLevel = Integer.parseInt(prefs.getString("logLv", "1"));
        int logBufferSize = Integer.parseInt(prefs.getString("logBf", "300"));
        AppSettings.wsLogs = prefs.getBoolean("wsLogs@", false);
        AppSettings.ddnsEnabled = prefs.getBoolean("ddnsAUD", false);
        AppSettings.ddnsUsername = prefs.getString("ddnsU", "");
        AppSettings.ddnsPassword = prefs.getString("ddnsP", "");
        AppSettings.ddnsHost = prefs.getString("ddnsH", "");
        int savedServiceType = Integer.parseInt(prefs.getString("ddnsOn", "0"));
        // True when the saved "ddnsOn" type equals the current "ddns" type; with both at their
        // default "0" it is true.
        AppSettings.ddnsUpdated = savedServiceType == AppSettings.ddnsServiceType;
        AppSettings.publicIp = prefs.getString("pub_ip", "");
    }

    /**
     * Perform resource checking
     *
     * @return code
     */
    public int checkConfig() {
        // Checks run in order and the first failure decides the code: -1011 for a missing path,
        // -1012 for a non-directory, -1021 for a port outside 1 to 65535 (port 0 included), then a
        // trial bind giving 1000 on success, -1023 if binding throws IOException, and -1 for any
        // other Throwable.
        AppSettings settings = config;
        HttpServer.Logger logger = platform.getLogger(BaseServer.class);
        File homeDir = new File(settings.getHomeDir());
        int code;
        if (logger == null) {
            // A platform may return a null logger, so a no-op logger keeps the warn and notice
            // calls below from throwing.
            logger = new NoOpLoggerFactory.NoOpLogger();
        }

        // Check if homeDir exists
        if (!homeDir.exists()) {
            code = -1011;
            logger.warn("[-1011]Check failed: Path does not exist. (" + settings.getHomeDir() + ")");
        } else if (!homeDir.isDirectory()) {
            // Check if homeDir is a directory
            code = -1012;
            logger.warn("[-1012]Check failed: Path is not a directory. (" + settings.getHomeDir() + ")");
        } else if (settings.getPort() < 1 || settings.getPort() > 65535) {
            // Check if port is valid
            code = -1021;
            logger.warn("[-1021]Check failed: Port is out of range (1-65535). Port=" + settings.getPort());
        } else {
            try {
                // Check if port is bound
                ServerSocket socket = new ServerSocket(settings.getPort());
                try {
                    socket.close();
                } catch (IOException e) {
                    logger.warn("[1022]Check OK but close NG for port: " + e.getMessage());
                    // The bind itself succeeded, so this returns a positive code immediately and
                    // skips the 1000 notice.
                    return 1022;
                }
                code = 1000;
                logger.notice("[1000]Check OK.");
            } catch (IOException e) {
                code = -1023;
                logger.warn("[-1023]Check NG: Port is already bound. (" + settings.getPort() + ")");
            } catch (Throwable t) {
                logger.warn("Check NG for port: " + settings.getPort() + ": " + t.getMessage());
                code = -1;
            }
        }
        return code;
    }

    public interface ProgressListener {
        void onProgress(int port, int code);
    }
}
