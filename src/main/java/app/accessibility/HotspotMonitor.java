/*
 * Extends NetworkHelper for the file-sharing screen. ConfigStore supplies the default shared
 * folder, and HotspotSession is the WsConnection bound to WService. StatusListener maps
 * NetworkCondition's events onto the screen's handlers. connect is the way in: it sets the service
 * as the endpoint before reset, reports busy, then reports the hotspot state. Every setter writes
 * with commit, so it blocks until the write is done.
 */
package app.accessibility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;

import app.db.HttpServer;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.WService;

/**
 * The file-sharing screen's view of the WService client: a session that also reads and writes
 * the server's settings (pref file lmWSConf), and a listener under the screen's names.
 */
public class HotspotMonitor extends NetworkHelper {
    /**
     * One instance per monitor; sessions read it for the default home path.
     */
    public final ConfigStore configStore = new ConfigStore();

    public HotspotMonitor(Context context) {
        super(context);
    }

    /**
     * The folder shared when none is chosen: the internal storage root.
     */
    public class ConfigStore {
        public String get() {
            // Evaluated at each call, not stored; sessions use it only when homedir2 has never
            // been set.
            return Environment.getExternalStorageDirectory().getPath();
        }
    }

    public static class HotspotSession extends WsConnection {
        public final HotspotMonitor monitor;
        public final SharedPreferences prefs;
        /** Bound to the service. */
        public boolean available;

        public HotspotSession(Activity activity, HotspotMonitor monitor, StatusListener listener) {
            super(activity, listener);
            this.monitor = monitor;
            this.prefs = activity.getSharedPreferences("lmWSConf", 0);
        }

        /**
         * The listener hears onBusy now, onReady once bound, and onRetry with 1 while the hotspot
         * is on (else 0).
         */
        public static HotspotSession connect(Activity activity, HotspotMonitor monitor, StatusListener listener) {
            HotspotSession session = new HotspotSession(activity, monitor, listener);
            // Assigned before reset, so that reset sees WService as the endpoint.
            session.endpoint = new ComponentName(activity, WService.class);
            listener.onBusy();
            session.reset();
            // Reports the hotspot state only at the moment of connecting; later changes are not
            // passed to onRetry by this method.
            listener.onRetry(ApStatus.isApOn(App.hotspotManager.getApState()) ? 1 : 0);
            return session;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            // Set after super has handled the connection, and cleared before super handles a
            // disconnect or release, so it is already false while the base class tears down.
            available = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            available = false;
            super.onServiceDisconnected(name);
        }

        @Override
        public void release() {
            available = false;
            super.release();
        }

        /**
         * The URL of the running server, or "".
         */
        public String getShareAddress() {
            String address = null;
            try {
                // server may be null before binding; both that case and a thrown exception give
                // "".
                if (server != null) address = server.getServerAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return address == null ? "" : address;
        }

        public String getHomePath() {
            return prefs.getString("homedir2", monitor.configStore.get());
        }

        public void setHomePath(String path) {
            prefs.edit().putString("homedir2", path).commit();
        }

        /**
         * The port of the running server; when stopped the fixed port, or the last one used.
         */
        public int getPort() {
            try {
                // isRunning is checked first, so a stopped server is never asked for its port.
                if (isRunning()) return server.getPort();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With the fixed-port setting on, the fixed port (8080 unless set) is returned.
            // Otherwise the stored "port" string is parsed, falling back to the fixed port when
            // none was stored.
            return Prefs.isWsPfxdEnabled() ? getFixedPort() : Integer.parseInt(prefs.getString("port", "" + getFixedPort()));
        }

        public int getFixedPort() {
            return prefs.getInt("fxPort", 8080);
        }

        public void setFixedPort(int port) {
            prefs.edit().putInt("fxPort", port).commit();
        }

        /**
         * After removal, getFixedPort falls back to 8080.
         */
        public void clearFixedPort() {
            prefs.edit().remove("fxPort").commit();
        }

        /**
         * Folders with this many entries or more are listed unsorted.
         */
        public boolean isSortingLimited() {
            // Only Long.MAX_VALUE counts as unlimited; with nothing stored, the default of 1000
            // means sorting is limited.
            return prefs.getLong("lmSoMax", 1000L) < Long.MAX_VALUE;
        }

        public void setSortingLimit(boolean limited) {
            // Stores 1000 for limited and Long.MAX_VALUE for unlimited, the two values
            // isSortingLimited tells apart.
            prefs.edit().putLong("lmSoMax", limited ? 1000L : Long.MAX_VALUE).commit();
        }
    }

    /**
     * The server events under the screen's names: onReady when bound, onRunning when started,
     * onStopped when stopped, onFailed on an error, onStarted(port, code) for a server event
     * (-3101: the folder changed), onUnbound when the service went away.
     */
    public abstract class StatusListener extends NetworkCondition {
        public StatusListener(int interval, boolean flag) {
            super(interval, flag);
        }

        public void onReady() {}

        public void onBusy() {}

        public void onStarted(int port, int code) {}

        public void onStopped(int state, String errMsg) {}

        public void onFailed(int state, String errMsg) {}

        public void onRunning(int state, String msg) {}

        public void onUnbound(int state) {}

        public void onRetry(int state) {}

        /**
         * Each NetworkCondition event is passed on under the screen's name with the same
         * arguments, and onIdle reports onUnbound with 0.
         */
        @Override
        public void onConnected() {
            onReady();
        }

        @Override
        public void onStarted(int port, String msg) {
            onRunning(port, msg);
        }

        @Override
        public void onClosed(int port, String msg) {
            onStopped(port, msg);
        }

        @Override
        public void onError(int code, String msg) {
            onFailed(code, msg);
        }

        /**
         * Goes to the two-int onStarted overload, not the String one that NetworkCondition's
         * onStarted maps to onRunning.
         */
        @Override
        public void onServerEvent(int port, int code) {
            onStarted(port, code);
        }

        @Override
        public void onIdle() {
            onUnbound(0);
        }
    }

    /**
     * What the file server asks of its owner: the context its assets and folders come from.
     */
    public interface Owner {
        Context getContext();
    }

    /**
     * Server settings of the owner. outer answers for the owner; it is the object itself unless the
     * host sets another.
     */
    public static abstract class AppBase extends HttpServer.ServerSettings implements Owner {
        /**
         * Public and not final, so a host assigns it directly.
         */
        public Owner outer = this;
    }
}
