/*
 * An Android service that owns at most one HttpServer and reports its life to bound clients.
 * startServer picks and stores the port, builds the server around an Owner that supplies the
 * context, host and home folder, checks its config, and registers with BaseServer.listeners. The
 * server thread then calls onInfo, onProgress, onWarning and onError, which move to the main
 * thread before touching state or callbacks. stopServer undoes this and reports the stop. The
 * binder exposes the same start and stop, plus status, address, log and host-list queries, over
 * the shared fields server, owner and port.
 */
package com.renrono.hotspottethering;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.accessibility.ApStatus;
import app.accessibility.AppUtils;
import app.accessibility.HotspotMonitor;
import app.accessibility.NetworkHelper;
import app.accessibility.Prefs;
import app.accessibility.WebServer;
import app.accessibility.WebServerCallback;
import app.accessibility.WebDatabase;
import app.db.HttpServer;
import app.main.Host;
import app.server.AppSettings;
import app.server.core.BaseServer;

import c.b.a.a.d.n.m;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the file server on the chosen folder and port. Commands come as start extras ("ws1" starts,
 * "ws0" stops, each with the reason) or over the WebServer binder; events go to the registered
 * WebServerCallbacks: onMessage when started, onEvent when stopped (both with the reason as
 * message), onStatus on an error, onProgress for a server event. While the server runs, the
 * service holds the file-sharing notification (1089).
 */
public class WService extends Service implements HttpServer.EventListener {
    public static final String TAG = WService.class.getSimpleName();

    public NetworkHelper manager;
    public ServiceBinder binder;
    /**
     * Non-null from a passed config check until stopServer; it is what lets repeated starts and
     * stops do nothing.
     */
    public HttpServer server;
    public Owner owner;
    /**
     * Filled by binder calls. Every walk over the list uses a copy, so changing the list during a
     * notification does not break the walk.
     */
    public final List<WebServerCallback> callbacks = new ArrayList<WebServerCallback>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only when onInfo reports the bound port, so it keeps its last value after a stop and is
     * 0 before the first start.
     */
    public int port;
    /**
     * Kept from startServer until onInfo, so the started message carries it.
     */
    public String reason;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new NetworkHelper(this);
        binder = new ServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first matching extra counts, so an intent carrying both "ws1" and "ws0" only
        // starts.
        if (intent != null && intent.hasExtra("ws1")) {
            startServer(intent.getStringExtra("ws1"));
        } else if (intent != null && intent.hasExtra("ws0")) {
            stopServer(intent.getStringExtra("ws0"));
        }
        // The system does not recreate the service after killing it, so the server does not come
        // back by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // With a null reason; stopServer does nothing when no server runs.
        stopServer(null);
        super.onDestroy();
    }

    /**
     * The port is the fixed one while "wsPFxd" is on, else a free one; it is stored as the
     * server's "port". A busy or invalid port is reported through onStatus and nothing starts. A
     * missing folder is left to the server, which falls back to the default one (-3101).
     */
    public boolean startServer(String reason) {
        // Already running counts as success and keeps the first reason.
        if (server != null) return true;
        SharedPreferences prefs = getSharedPreferences("lmWSConf", 0);
        // freePort asks the system for any unused port, such as 41235. The fixed port falls back
        // to 8080 when none was saved.
        int port = Prefs.isWsPfxdEnabled() ? prefs.getInt("fxPort", 8080) : freePort();
        // the access log follows the screen's log box
        prefs.edit().putString("port", "" + port).putBoolean("wsLogs@", new WebDatabase(this).isLogEnabled(true)).commit();

        // owner is replaced on every start attempt, failed ones included, and the binder's host
        // and log queries read whichever one is current.
        owner = new Owner();
        HttpServer httpServer = new HttpServer(this, owner, null);
        int code = httpServer.checkConfig();
        m.n(TAG, "start", "reason=" + reason + "; port=" + port + "; check=" + code);
        // Codes from -1021 downward, and exactly -1, abort before anything is registered; any
        // other code, zero included, lets the start go on.
        if (code <= -1021 || code == -1) {
            report(4, code, getString(R.string.fShare_ws_err_port_, port));
            return false;
        }
        // The server is stored and registered before startServer, so its first callbacks find this
        // service listening and server already non-null.
        this.reason = reason;
        server = httpServer;
        BaseServer.listeners.add(this);
        server.startServer();
        return true;
    }

    public boolean stopServer(String reason) {
        // With nothing running, it returns false and reports nothing.
        if (server == null) return false;
        m.n(TAG, "stop", "reason=" + reason);
        // Unregistered first, so the stopping server's events no longer reach this service. An
        // onInfo already posted finds server null and does nothing.
        BaseServer.listeners.remove(this);
        server.stopServer();
        server = null;
        manager.active = false;
        try {
            // Drops the notification that onInfo started; any error is only printed.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stop event carries the port that onInfo last reported.
        report(2, port, reason);
        return true;
    }

    public static int freePort() {
        try {
            // Port 0 lets the system choose a free port. The socket is closed right away so the
            // server can bind that port, and 8080 is used when no socket opens.
            ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            socket.close();
            return port;
        } catch (IOException e) {
            return 8080;
        }
    }

    /**
     * Tells every registered callback: kind 1 onMessage, 2 onEvent, 4 onStatus.
     */
    public void report(int kind, int code, String msg) {
        // Each callback is guarded, so one failing or dead client does not keep the others from
        // being told. Any kind other than 1 or 2 goes to onStatus.
        for (WebServerCallback callback : new ArrayList<WebServerCallback>(callbacks)) {
            try {
                if (kind == 1) callback.onMessage(code, msg);
                else if (kind == 2) callback.onEvent(code, msg);
                else callback.onStatus(code, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The server thread says it started; the rest runs on the main thread.
     */
    @Override
    public void onInfo(final int port, String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The server may have been stopped between the post and this run, in which case
                // the late start is ignored.
                if (server == null) return;
                WService.this.port = port;
                manager.active = true;
                // When buildNotification gives null, the service does not go to the foreground,
                // but the start is still reported.
                App.NotificationData nf = App.buildNotification(WService.this, 1088, manager);
                if (nf != null) {
                    try {
                        startForeground(nf.notificationId, nf.notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                report(1, port, reason);
            }
        });
    }

    @Override
    public void onProgress(final int port, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (WebServerCallback callback : new ArrayList<WebServerCallback>(callbacks)) {
                    try {
                        callback.onProgress(port, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onWarning(int type, String message) {
        // Warnings are reported just like errors: through onStatus, with the type as the code.
        onError(type, message);
    }

    @Override
    public void onError(final int type, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(4, type, message);
            }
        });
    }

    /**
     * The server's owner: every host type the server casts it to.
     */
    public class Owner extends Host.Callbacks {
        public Owner() {
            // The fields come from the enclosing service, so an Owner must be made after onCreate
            // has set manager.
            context = WService.this;
            host = new Host(WService.this);
            helper = manager;
            // path prefixes of the forced download and the APK assets routes: /_dl/..., /_assets/...
            downloadPrefix = "_dl";
            assetsPrefix = "_assets";
        }

        @Override
        public Context getContext() {
            return WService.this;
        }

        @Override
        public String getHomeDir() {
            // Read anew on each call rather than once at start.
            return new HotspotMonitor(WService.this).configStore.get();
        }
    }

    public static class ServiceBinder extends WebServer.Stub {
        public final WService outer;

        public ServiceBinder(WService outer) {
            this.outer = outer;
        }

        @Override
        public void registerCallback(WebServerCallback callback) {
            // Null is ignored. A callback registered twice is told twice.
            if (callback != null) outer.callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(WebServerCallback callback) {
            // Matched by binder identity, because a remote client's proxy object can differ
            // between calls; every copy of that client is removed.
            for (WebServerCallback cb : new ArrayList<WebServerCallback>(outer.callbacks)) {
                if (callback != null && cb.asBinder() == callback.asBinder()) outer.callbacks.remove(cb);
            }
        }

        @Override
        public boolean isRunning() {
            // Asks the network helper, whose active flag onInfo sets and stopServer clears.
            return outer.manager.isActive();
        }

        @Override
        public boolean setEnabled(boolean enabled) {
            // Starts and stops made here carry a null reason.
            return enabled ? outer.startServer(null) : outer.stopServer(null);
        }

        @Override
        public String getStatusText() {
            return outer.getString(isRunning() ? R.string.fShare_noti_on : R.string.fShare_noti_off);
        }

        /**
         * "http://ip:port/" with the phone's local address, or "" when stopped or without one.
         */
        @Override
        public String getServerAddress() {
            String ip = AppUtils.getLocalIpAddress().address;
            if (!isRunning() || ip == null) return "";
            return "http://" + ip + ":" + outer.port + "/";
        }

        @Override
        public int getPort() {
            return outer.port;
        }

        @Override
        public int getMaxClients() {
            return AppSettings.maxConnections;
        }

        @Override
        public int getClientCount() {
            return 0;
        }

        /**
         * The process id, as transaction 16 answers.
         */
        @Override
        public int getPid() {
            return android.os.Process.myPid();
        }

        @Override
        public boolean isAllowedHost(String host) {
            // Before any start, every host is allowed; after that, only names in the current
            // owner's blockedNames are refused.
            return outer.owner == null || !outer.owner.blockedNames.contains(host);
        }

        @Override
        public boolean addToWhitelist(String host) {
            // Whitelisting means removing the name from the block list. The result is false when
            // the name was not blocked or no owner exists yet.
            return outer.owner != null && outer.owner.blockedNames.remove(host);
        }

        @Override
        public void setPassword(String password) {
            // commit writes synchronously, so the value is stored by the time the call returns.
            outer.getSharedPreferences("lmWSConf", 0).edit().putString("authP", password).commit();
        }

        @Override
        public boolean isHotspotEnabled() {
            return ApStatus.isHotspotActive();
        }

        /**
         * The access log, or "" when there is none.
         */
        @Override
        public String getLogs() {
            if (outer.owner == null) return "";
            File file = new File(AppSettings.instance.getFilePath(outer.owner.accessLogFile));
            if (!file.isFile()) return "";
            try {
                FileInputStream in = new FileInputStream(file);
                // The buffer is sized from the file length at this moment, and a single read may
                // return fewer bytes, so only the bytes read are decoded. An empty file gives -1,
                // which is clamped to 0, so the result is "".
                byte[] data = new byte[(int) file.length()];
                int read = in.read(data);
                in.close();
                return new String(data, 0, Math.max(read, 0), "UTF-8");
            } catch (IOException e) {
                return "";
            }
        }

        @Override
        public void stopServer() {
            outer.stopServer(null);
        }

        /**
         * True while the server listens on port id.
         */
        @Override
        public boolean isConnected(int id) {
            // The id is compared with the port onInfo reported, so 8080 matches only while serving
            // on 8080.
            return isRunning() && id == outer.port;
        }
    }
}
