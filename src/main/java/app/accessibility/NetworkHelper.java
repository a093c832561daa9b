/*
 * Links the app to the WService file server and serves host resources through it.
 * WsConnection.start binds to the service and registers a hotspot-state receiver and a Wi-Fi
 * watcher. Their changes and the bind and unbind events become NetworkCondition callbacks, which
 * runSafely posts to the main thread. startWith and sendEvent send start and stop commands as
 * intents, and release undoes the registrations. The inner FileResource subclasses and
 * JsonResource are served under fixed prefixes, and DeviceInfo reports the SSID to show.
 */
package app.accessibility;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.db.HttpServer;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.WService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
    /**
     * Also the first half of each WsConnection's log tag.
     */
    public static final String TAG = NetworkHelper.class.getSimpleName();

    public final Context context;
    /**
     * True while the server this helper reports for is listening; WService sets it.
     */
    public boolean active;
    /**
     * Made once per helper; as an inner class it reads this helper's context each time it is
     * asked.
     */
    public final DeviceInfo deviceInfo = new DeviceInfo();

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public boolean isActive() {
        return active;
    }

    public String describe() {
        // The short name followed by "+" while active or "-" otherwise, so the state shows in one
        // token.
        return AppUtils.getShortName(this) + (active ? "+" : "-");
    }

    public class DeviceInfo {
        /**
         * The hotspot's SSID while it is on, else the connected Wi-Fi's.
         */
        public String getSsid() {
            // The hotspot is checked first, so with both the hotspot and Wi-Fi up the hotspot's
            // SSID is the one returned.
            return ApStatus.isHotspotActive() ? ApStatus.getApSsid(context, "") : AppUtils.getWifiSsid(context);
        }
    }

    /**
     * A client of WService: binds to it, registers a CallbackHost for the server events, and
     * tells handler when the hotspot (source 1) or Wi-Fi (source 2) comes up or goes.
     * Starting and stopping go to the service as commands carrying the reason, which comes back
     * as the message of the server events.
     */
    public static class WsConnection implements ServiceConnection {
        public static WsConnection lastCreated;

        public final Context context;
        public final NetworkCondition handler;
        public final String tag;
        /**
         * Only printed in the "ws+" and "ws-" log lines; start sets it to the WService component.
         */
        public Object endpoint;
        /**
         * Null while not bound. reset binds only while it is null, and isRunning answers false
         * while it is null.
         */
        public WebServer server;
        /**
         * Made fresh on each connect; release unregisters this same object from the service.
         */
        public CallbackHost callback;
        /** Bound and the callback registered; both names are read by the callers. */
        public boolean ready, connected;
        /**
         * Once true, reset never binds again and a second release returns at once.
         */
        public boolean released;
        public BroadcastReceiver apReceiver;
        public AppUtils.NetworkWatcher wifiWatcher;
        /**
         * Last states reported to the handler. The watchers notify only when a new reading differs
         * from these, so repeated broadcasts of an unchanged state give no callback.
         */
        public boolean apUp, wifiUp;

        public WsConnection(Context context, NetworkCondition handler) {
            this.context = context;
            this.handler = handler;
            // For example TAG + "@" + the context's short name, so the logs of connections from
            // different contexts can be told apart.
            this.tag = TAG + "@" + AppUtils.getShortName(context);
        }

        /**
         * Binding is asked for first; the answer arrives later through onServiceConnected. The
         * current hotspot and Wi-Fi states are read before their watchers are registered, so only
         * a real change is reported.
         */
        public static WsConnection start(Context context, NetworkHelper helper, NetworkCondition condition) {
            final WsConnection conn = new WsConnection(context, condition);
            conn.endpoint = new ComponentName(context, WService.class);
            conn.reset();

            // Seeded from the present state, so that a first broadcast repeating it gives no
            // callback.
            conn.apUp = ApStatus.isApState(App.hotspotManager.getApState());
            conn.apReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The state is read again from hotspotManager rather than from the intent, so
                    // both registered actions lead to the same check.
                    int state = App.hotspotManager.getApState();
                    if (ApStatus.isApState(state) != conn.apUp) {
                        // Reached only when the new state differs from apUp, so flipping the flag
                        // stores the new state.
                        conn.apUp = !conn.apUp;
                        // Source 1 tells the handler that the change came from the hotspot.
                        NetworkCondition.runSafely(conn.handler, new ConditionNotifier(conn.handler, conn.apUp, 1));
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getString(AppUtils.apStateChangedString));
            filter.addAction("oreoLOapStCg");
            context.registerReceiver(conn.apReceiver, filter);

            conn.wifiUp = AppUtils.isWifiConnected(context);
            // The condition's interval becomes the watcher's delay, so it applies to every client
            // built from that condition.
            conn.wifiWatcher = new AppUtils.NetworkWatcher(context, condition.interval) {
                @Override
                public void onNetworkChanged(boolean hasWifi, boolean connAny) {
                    // connAny is not used: only a change in Wi-Fi is reported, with source 2.
                    if (hasWifi != conn.wifiUp) {
                        conn.wifiUp = hasWifi;
                        NetworkCondition.runSafely(conn.handler, new ConditionNotifier(conn.handler, hasWifi, 2));
                    }
                }
            };
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The watcher gives either a network callback or a broadcast receiver. Whichever it
            // has is registered here, and release makes the same choice when it unregisters.
            if (conn.wifiWatcher.networkCallback != null)
                cm.registerNetworkCallback(new NetworkRequest.Builder().build(), conn.wifiWatcher.networkCallback);
            else
                context.registerReceiver(conn.wifiWatcher.receiver, new IntentFilter(context.getString(AppUtils.connActString)));
            return conn;
        }

        /**
         * Binds again when the service is not bound.
         */
        public void reset() {
            // With BIND_AUTO_CREATE the system creates WService if it is not running. The result
            // comes back through onServiceConnected on this object.
            if (server == null && !released)
                context.bindService(new Intent(context, WService.class), this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the WebServer interface that the later calls
            // use.
            server = WebServer.Stub.asInterface(service);
            callback = new CallbackHost(this);
            // A failed registration is only printed: ready and connected are still set, and
            // onConnected is still posted.
            try {
                server.registerCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ready = connected = true;
            c.b.a.a.d.n.m.n(tag, "ws+", "" + endpoint);
            // Posted to the main thread by runSafely, so the handler runs after this method has
            // returned.
            NetworkCondition.runSafely(handler, new Runnable() {
                @Override
                public void run() {
                    handler.onConnected();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system keeps the binding and calls onServiceConnected again if the service comes
            // back; until then reset would bind anew, since server is null.
            server = null;
            ready = connected = false;
            c.b.a.a.d.n.m.n(tag, "ws-", "" + endpoint);
            NetworkCondition.runSafely(handler, new Runnable() {
                @Override
                public void run() {
                    handler.onIdle();
                }
            });
        }

        /**
         * Any exception from the remote call counts as not running, as an unbound connection does.
         */
        public boolean isRunning() {
            try {
                return server != null && server.isRunning();
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Asks the service to start sharing; reason comes back with onStarted.
         */
        public void startWith(String reason) {
            // The service is told what to do by the key of the extra: "ws1" here and "ws0" in
            // sendEvent. The value is the reason string.
            context.startService(new Intent(context, WService.class).putExtra("ws1", reason));
        }

        /**
         * Asks the service to stop sharing; reason comes back with onClosed.
         */
        public void sendEvent(String reason) {
            context.startService(new Intent(context, WService.class).putExtra("ws0", reason));
        }

        /**
         * Unregisters, unbinds and stops watching the network. The server keeps its state.
         */
        public void release() {
            // Makes release idempotent: only the first call unregisters and unbinds.
            if (released) return;
            released = true;
            try {
                // Done before unbinding, while server still points at the service.
                if (server != null) server.unregisterCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // unbindService throws when this connection is not bound, so that case is caught
                // and printed.
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // apReceiver is set only by start, so a connection built any other way has no watchers
            // to unregister.
            if (apReceiver != null) try {
                context.unregisterReceiver(apReceiver);
                if (wifiWatcher.networkCallback != null)
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(wifiWatcher.networkCallback);
                else
                    context.unregisterReceiver(wifiWatcher.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that isRunning answers false from now on.
            server = null;
            ready = connected = false;
        }
    }

    /**
     * What a client is told. interval is the debounce of the network watch in ms.
     */
    public abstract class NetworkCondition {
        /**
         * Gives subclasses, which may be declared elsewhere, the helper this condition belongs to.
         */
        public final NetworkHelper outer = NetworkHelper.this;
        public final int interval;
        public final boolean flag;

        public NetworkCondition(int interval, boolean flag) {
            this.interval = interval;
            this.flag = flag;
        }

        /**
         * Runs r on the main thread; an exception from r is printed and dropped.
         */
        public static void runSafely(NetworkCondition condition, final Runnable r) {
            // With a null condition nothing is posted and r never runs.
            if (condition == null) return;
            // All posts go to the main looper's queue, so the callbacks reach the handler in the
            // order they were posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /** The server started; msg is the reason it was started with. */
        public void onStarted(int port, String msg) {}

        /** The server stopped; msg is the reason it was stopped with. */
        public void onClosed(int port, String msg) {}

        /**
         * Every callback does nothing by default, so a subclass overrides only the ones it needs.
         */
        public void onError(int code, String msg) {}

        /** A server event: code -3101 is the folder changed, -2101 the server interrupted. */
        public void onServerEvent(int port, int code) {}

        /**
         * Posted from onServiceConnected once the service is bound and the callback registration
         * has been tried.
         */
        public void onConnected() {}

        /** The hotspot (1) or Wi-Fi (2) went. */
        public void onShutdownRequested(int source) {}

        /** The hotspot (1) or Wi-Fi (2) came up. */
        public void onStartRequested(int source) {}

        /** The service went away. */
        public void onIdle() {}
    }

    public Context getHostContext() {
        return context;
    }

    /**
     * Server settings whose owner also serves the host resources below through helper.
     */
    public static abstract class ServerCallbacks extends HotspotMonitor.AppBase {
        /**
         * Not assigned here; the owner sets it before the resources are used.
         */
        public NetworkHelper helper;
    }

    /**
     * A file of the shared folder under a path prefix, sent as it is. mimeTypeCode picks the content
     * type: 0 by extension, 2 JPEG, others octet-stream.
     */
    public abstract class FileResource extends HttpServer.Resource {
        /**
         * The path prefix under which the server looks this resource up.
         */
        public final String prefix;
        public final int mimeTypeCode;

        public FileResource(String prefix, int mimeTypeCode) {
            this.prefix = prefix;
            this.mimeTypeCode = mimeTypeCode;
        }

        @Override
        public int mimeTypeCode() {
            return mimeTypeCode;
        }

        @Override
        public boolean isReadable(java.io.File file, HttpServer.Request req) {
            // Directories are refused even where the base check would allow them, so only plain
            // files are streamed.
            return super.isReadable(file, req) && file.isFile();
        }

        @Override
        public String getPrefix() {
            return prefix;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // file is the field inherited from HttpServer.Resource; the bytes are copied unchanged
            // in 8 KB chunks.
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            in.close();
        }
    }

    public class FolderResource extends FileResource {
        public FolderResource() {
            // Each subclass only fixes a prefix and a mimeTypeCode: FolderResource and
            // DocumentResource use 0, ExportResource and BundleResource 1, and FeedResource 2.
            super("_lmfolder", 0);
        }
    }

    public class DocumentResource extends FileResource {
        public DocumentResource() {
            super("_lmdoc", 0);
        }
    }

    public class ExportResource extends FileResource {
        public ExportResource() {
            super("_lmexport", 1);
        }
    }

    public class BundleResource extends FileResource {
        public BundleResource() {
            super("_lmbundle", 1);
        }
    }

    public class FeedResource extends FileResource {
        public FeedResource() {
            super("_lmfeed", 2);
        }
    }

    /**
     * Host facts as JSON at the function marker's path "info".
     */
    public class JsonResource extends HttpServer.JsonResource {
        @Override
        public String getPrefix() {
            // This prefix and the path "info" together pick this resource.
            return "_letsmemo_hotspot_tethering_func_";
        }

        @Override
        public String getPath() {
            return "info";
        }

        @Override
        public JSONObject createJson() throws JSONException {
            // request is the field inherited from HttpServer.JsonResource. The reply holds the
            // app's package name and the URI as requested, for example {"package": ..., "uri":
            // ...}.
            JSONObject json = new JSONObject();
            json.put("package", context.getPackageName());
            json.put("uri", request.uri);
            return json;
        }
    }
}
