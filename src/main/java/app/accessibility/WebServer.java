/*
 * Defines a binder interface for a web server and the marshalling for it in both directions. A
 * caller gets a WebServer through Stub.asInterface. When the binder lives in the same process,
 * that is the local Stub; otherwise it is a Proxy wrapping the binder. Each Proxy method writes
 * the interface token and its arguments into a Parcel, sends a fixed code, then reads the
 * exception header and any result. Stub.onTransact checks the token, reads the same arguments in
 * the same order, calls the WService.ServiceBinder implementation for most codes and writes the
 * header and result back. Both sides must agree on codes, argument order and encoding.
 */
package app.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renrono.hotspottethering.WService;

/**
 * Every method can throw RemoteException. Through the Proxy each is a blocking call that waits for
 * the service's reply.
 */
public interface WebServer extends IInterface {

    /**
     * A null callback is sent as a null binder and reaches the service as null.
     */
    void registerCallback(WebServerCallback callback) throws RemoteException;

    void unregisterCallback(WebServerCallback callback) throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean setEnabled(boolean enabled) throws RemoteException;

    String getStatusText() throws RemoteException;

    String getServerAddress() throws RemoteException;

    int getPort() throws RemoteException;

    int getMaxClients() throws RemoteException;

    int getClientCount() throws RemoteException;

    /**
     * Answered by the Stub from its own process id rather than by the service object.
     */
    int getPid() throws RemoteException;

    boolean isAllowedHost(String host) throws RemoteException;

    boolean addToWhitelist(String host) throws RemoteException;

    void setPassword(String password) throws RemoteException;

    boolean isHotspotEnabled() throws RemoteException;

    String getLogs() throws RemoteException;

    void stopServer() throws RemoteException;

    /**
     * The meaning of id is left to the service; the Proxy passes any int.
     */
    boolean isConnected(int id) throws RemoteException;

    /**
     * Server side of the interface. A concrete subclass must also be a WService.ServiceBinder,
     * because every data case except 16 casts this to that type. Any other subclass fails with
     * ClassCastException on the first such call.
     */
    public static abstract class Stub extends Binder implements WebServer{

        /**
         * Zero, taken from Defaults.DEFAULT.
         */
        public static final int NONE = Defaults.DEFAULT;

        /**
         * Registers this object under the descriptor. queryLocalInterface on it then returns it,
         * which lets asInterface skip Parcel marshalling for callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.renrono.hotspottethering.IWebServer");
        }

        /**
         * Returns null for a null binder. When queryLocalInterface finds a WebServer, it returns
         * that object itself; otherwise it returns a Proxy that marshals every call through the
         * binder.
         */
        public static WebServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface("com.renrono.hotspottethering.IWebServer");
            if ((localIInterface != null) && ((localIInterface instanceof WebServer))) {
                return (WebServer) localIInterface;
            }
            // A new Proxy is built on every call, so two lookups of one binder give different
            // objects that share the same asBinder().
            return new WebServer.Stub.Proxy(binder);
        }

        /**
         * Dispatches one incoming transaction by code and returns true for each handled case. Each
         * data case writes its reply in the layout the Proxy reads back.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Codes match the Proxy: 1 isRunning, 2 getServerAddress, 3 isAllowedHost, 4
            // getClientCount, 5 isConnected, 6 isHotspotEnabled, 7 setEnabled, 8 getMaxClients, 9
            // getPort, 10 getStatusText, 12 getLogs, 13 stopServer, 14 addToWhitelist, 15
            // setPassword, 16 getPid, 17 registerCallback, 18 unregisterCallback. Renumbering
            // one side alone breaks every client built against the other.
            switch (code) {
                // The reply is the bare descriptor with no exception header, as the framework
                // expects for this query.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.renrono.hotspottethering.IWebServer");
                    return true;

                case 1:
                    // enforceInterface throws SecurityException when the token the caller wrote
                    // names another descriptor, so a mismatched client never reaches the service.
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    boolean result = ((WService.ServiceBinder) this).isRunning();
                    // The header must come before the result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    // Booleans travel as ints: true as 1 and false as 0. The Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 17:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // readStrongBinder may give null, and asInterface then passes null on. A
                    // binder from this process comes back as the caller's own Stub. One from
                    // another process becomes a fresh Proxy on every call, so calls 17 and 18 for
                    // the same callback deliver different objects with one shared asBinder().
                    WebServerCallback callback1 = WebServerCallback.Stub.asInterface(data.readStrongBinder());
                    ((WService.ServiceBinder) this).registerCallback(callback1);

                    // No value follows the header; the Proxy reads only the exception state.
                    reply.writeNoException();
                    return true;
                case 18:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    WebServerCallback callback2 = WebServerCallback.Stub.asInterface(data.readStrongBinder());
                    ((WService.ServiceBinder) this).unregisterCallback(callback2);

                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // The Proxy writes 1 or 0; any nonzero int is taken as true.
                    boolean shouldRun = data.readInt() != 0;
                    result = ((WService.ServiceBinder) this).setEnabled(shouldRun);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // A null address is written as a null string, and the Proxy's readString
                    // returns null for it.
                    String address = ((WService.ServiceBinder) this).getServerAddress();
                    reply.writeNoException();
                    reply.writeString(address);
                    return true;
                case 9:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    int port = ((WService.ServiceBinder) this).getPort();
                    reply.writeNoException();
                    reply.writeInt(port);
                    return true;
                case 8:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    int maxClients = ((WService.ServiceBinder) this).getMaxClients();
                    reply.writeNoException();
                    reply.writeInt(maxClients);
                    return true;
                case 4:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    int clientCount = ((WService.ServiceBinder) this).getClientCount();
                    reply.writeNoException();
                    reply.writeInt(clientCount);
                    return true;
                case 16:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // This is the pid of the process hosting this Stub. For a remote caller that
                    // is the service's process, not the caller's own.
                    int pid = android.os.Process.myPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                case 3:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // The host string is passed to the service as read, including null.
                    String ip = data.readString();
                    result = ((WService.ServiceBinder) this).isAllowedHost(ip);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 14:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    String allowedIp = data.readString();
                    // The answer is whatever addToWhitelist returns, encoded as 1 or 0.
                    result = ((WService.ServiceBinder) this).addToWhitelist(allowedIp);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 15:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // The string is handed to the service as read. Only the exception header is
                    // written back.
                    String password = data.readString();
                    ((WService.ServiceBinder) this).setPassword(password);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    result = ((WService.ServiceBinder) this).isHotspotEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 12:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    String logs = ((WService.ServiceBinder) this).getLogs();
                    reply.writeNoException();
                    reply.writeString(logs);
                    return true;
                case 10:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    String statusText = ((WService.ServiceBinder) this).getStatusText();
                    reply.writeNoException();
                    reply.writeString(statusText);
                    return true;
                case 13:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    ((WService.ServiceBinder) this).stopServer();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    int id = data.readInt();
                    result = ((WService.ServiceBinder) this).isConnected(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 11:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServer");
                    // Code 11 has no WebServer method and no Proxy sender. It replies with the
                    // string from getSsid, reached through outer.manager.deviceInfo, so only a
                    // caller writing the raw transaction receives it.
                    String ssid = ((WService.ServiceBinder) this).outer.manager.deviceInfo.getSsid();
                    reply.writeNoException();
                    reply.writeString(ssid);
                    return true;
                default:
                    break;
            }
            // Codes not handled above go to Binder.onTransact. It returns false for codes it does
            // not know, and the caller's transact then returns false.
            return super.onTransact(code, data, reply, flags);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side, used when the service lives in another process. Each method sends a
         * blocking transact with flags 0, and all arguments and results pass through Parcels that
         * the method obtains and recycles itself.
         */
        public static class Proxy implements WebServer{
            /**
             * The binder every call is sent to. asBinder exposes it, so two Proxies for one
             * service can be compared by binder.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public void registerCallback(WebServerCallback callBack) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");

                    // A Stub's asBinder is the Stub itself and a Proxy's is its remote binder. A
                    // callback received from another process and passed on therefore still points
                    // at its original owner.
                    data.writeStrongBinder((callBack != null) ? callBack.asBinder() : null);

                    // Blocks until the service has run registerCallback and written the header.
                    boolean result1 = this.remote.transact(17, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }

                    // Rethrows an exception the service side wrote in place of writeNoException; a
                    // clean header returns silently.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(WebServerCallback callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");

                    data.writeStrongBinder((callBack != null) ? callBack.asBinder() : null);

                    // Sends the callback's binder exactly as registerCallback does; only the code
                    // differs.
                    boolean result1 = this.remote.transact(18, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // Sends no arguments beyond the interface token.
                    boolean result1 = this.remote.transact(1, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // The Stub writes 1 or 0; any nonzero value counts as running.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean setEnabled(boolean enabled) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // The flag is encoded as 1 or 0 to match the Stub's readInt() != 0.
                    data.writeInt(enabled ? 1 : 0);
                    boolean result1 = this.remote.transact(7, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // The service's boolean answer replaces the initial value, decoded the same
                    // nonzero way.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getStatusText() throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(10, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // readString yields null when the service returned a null status text.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getServerAddress() throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(2, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // A null address from the service arrives here as null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getPort() throws RemoteException {
                int result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(9, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // The port is returned as read, with no range check.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getMaxClients() throws RemoteException {
                int result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(8, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // Returned as read; no check is made against getClientCount.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getClientCount() throws RemoteException {
                int result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(4, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // Returned as read from the reply, after the exception header.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getPid() throws RemoteException {
                int result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // Code 16 is answered from the Stub's own process id rather than by the
                    // service object.
                    boolean result1 = this.remote.transact(16, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isAllowedHost(String host) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // host may be null; writeString encodes null and the Stub reads it back as
                    // null.
                    data.writeString(host);
                    boolean result1 = this.remote.transact(3, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }


            @Override
            public boolean addToWhitelist(String host) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    data.writeString(host);
                    boolean result1 = this.remote.transact(14, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // True only when the service's addToWhitelist returned true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setPassword(String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // The string is written before transact. The reply carries only the exception
                    // header.
                    data.writeString(password);
                    boolean result1 = this.remote.transact(15, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isHotspotEnabled() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(6, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // Decoded from 1 or 0, like every boolean in this interface.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getLogs() throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    boolean result1 = this.remote.transact(12, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // May be null when the service returned null logs.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void stopServer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // Blocks until the service's stopServer returns, because the Stub writes the
                    // header only afterwards.
                    boolean result1 = this.remote.transact(13, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnected(int id) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServer");
                    // id is sent as a raw int. Any value, including a negative one, is passed
                    // through for the service to judge.
                    data.writeInt(id);
                    boolean result1 = this.remote.transact(5, data, reply, 0);
                    if (!result1) {
                        int none = NONE;
                    }
                    reply.readException();
                    // Nonzero from the Stub's 1 or 0 encoding means connected.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
