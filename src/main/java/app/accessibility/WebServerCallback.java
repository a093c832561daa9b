/*
 * Defines a binder callback through which a web server pushes messages, events, progress and
 * status to a client. Each Proxy method writes the token and two values, then sends a one-way
 * transaction, so the sender does not wait for the receiver and reads no reply. Stub.onTransact
 * checks the token, reads the values in the same order and forwards them to the CallbackHost
 * implementation. Codes 1 to 4 stand for onMessage, onEvent, onProgress and onStatus on both
 * sides.
 */
package app.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method carries an int code plus a string or, for onProgress, a second int.
 */
public interface WebServerCallback extends IInterface {
    void onMessage(int code, String message) throws RemoteException;

    void onEvent(int code, String message) throws RemoteException;

    void onProgress(int code, int value) throws RemoteException;

    void onStatus(int code, String message) throws RemoteException;


    /**
     * Receiving side. A concrete subclass must also be a CallbackHost, since every data case casts
     * this to that type.
     */
    public static abstract class Stub extends Binder implements WebServerCallback {

        public static final int NONE = Defaults.DEFAULT;

        public Stub() {
            // Registers this object under the callback descriptor, so asInterface can return it
            // directly within the same process.
            attachInterface(this, "com.renrono.hotspottethering.IWebServerCallback");
        }

        /**
         * Gives null for a null binder and the local object when one of the right type is found.
         * Otherwise it builds a new Proxy on every call.
         */
        public static WebServerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface("com.renrono.hotspottethering.IWebServerCallback");
            if ((localIInterface != null) && ((localIInterface instanceof WebServerCallback))) {
                return (WebServerCallback) localIInterface;
            }
            return new WebServerCallback.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Unlike WebServer.Stub, no case writes to reply: the Proxy sends with FLAG_ONEWAY and
            // passes no reply parcel.
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.renrono.hotspottethering.IWebServerCallback");
                    return true;

                case 1:
                    // Throws SecurityException when the sender wrote a different interface token.
                    data.enforceInterface("com.renrono.hotspottethering.IWebServerCallback");
                    int code1 = data.readInt();
                    // Values are read in the order the Proxy wrote them: the int first, then the
                    // string.
                    String message = data.readString();
                    ((CallbackHost) this).onMessage(code1, message);

                    return true;
                case 2:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServerCallback");

                    int code2 = data.readInt();
                    String line1 = data.readString();
                    ((CallbackHost) this).onEvent(code2, line1);
                    return true;
                case 3:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServerCallback");
                    int code3 = data.readInt();
                    // Both ints are read in order, code first and value second.
                    int value = data.readInt();
                    ((CallbackHost) this).onProgress(code3, value);
                    return true;
                case 4:
                    data.enforceInterface("com.renrono.hotspottethering.IWebServerCallback");
                    int code4 = data.readInt();
                    String line2 = data.readString();
                    ((CallbackHost) this).onStatus(code4, line2);
                    return true;
                default:
                    break;
            }
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Sender side. Each call uses FLAG_ONEWAY and returns without waiting for the receiver to
         * run the method.
         */
        public static class Proxy implements WebServerCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMessage(int code, String message) throws RemoteException {

                // Only a data parcel is needed. It is recycled in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServerCallback");

                    // The write order here must match the Stub's read order: int, then string.
                    data.writeInt(code);
                    data.writeString(message);

                    // transact returns once the data is queued, so no reply parcel is needed.
                    boolean result1 = this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    if (!result1) {
                        int none = NONE;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onEvent(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServerCallback");
                    data.writeInt(code);
                    data.writeString(message);

                    // One-way like onMessage, so a failure inside the receiver's onEvent is not
                    // reported back here.
                    boolean result1 = this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                    if (!result1) {
                        int none = NONE;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int code, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServerCallback");

                    data.writeInt(code);
                    // Two ints are sent, code then value, matching the Stub's two readInt calls.
                    data.writeInt(value);

                    boolean result1 = this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                    if (!result1) {
                        int none = NONE;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStatus(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.renrono.hotspottethering.IWebServerCallback");
                    data.writeInt(code);
                    data.writeString(message);

                    // Sent one-way with code 4; the receiver's onStatus runs without the sender
                    // waiting.
                    boolean result1 = this.remote.transact(4, data, null, IBinder.FLAG_ONEWAY);
                    if (!result1) {
                        int none = NONE;
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
