/*
 * Every one of the four Stub events is posted through NetworkHelper.NetworkCondition.runSafely
 * with the connection's handler, then forwarded to a differently named handler method. onEvent
 * goes to onClosed, onStatus to onError and onMessage to onStarted, each with code and message as
 * received. An exception from the handler is printed and swallowed inside the runnable, so
 * runSafely never sees it. Before forwarding, onEvent and onMessage also pass the tag and an
 * endpoint-to-handler string to m.n, and onMessage shortens both names with AppUtils.getShortName.
 */
package app.accessibility;

import c.b.a.a.d.n.m;

/**
 * Bridges WebServerCallback events to connection.handler. Each event runs through
 * NetworkHelper.NetworkCondition.runSafely, keyed on that handler.
 */
public class CallbackHost extends WebServerCallback.Stub {

        /**
         * Supplies handler, endpoint and tag. These are read each time an event runs rather than
         * captured at construction.
         */
        public final NetworkHelper.WsConnection connection;
        public CallbackHost(final NetworkHelper.WsConnection connection) {
            super();
            this.connection = connection;
        }

        @Override
        public void onEvent(final int code, final String msg) {
            // The handler is read once when posting and again inside the runnable, so a handler
            // replaced in between is the one that receives the call.
            NetworkHelper.NetworkCondition.runSafely(this.connection.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            m.n(
                                    connection.tag,"wsCB.0ed",
                                    (connection.endpoint) + " -> " + connection.handler);

                            try {
                                connection.handler.onClosed(code, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onStatus(final int code, final String msg) {
            NetworkHelper.NetworkCondition.runSafely(this.connection.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                connection.handler.onError(code, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onProgress(final int progress, final int extra) {
            // onProgress maps to handler.onServerEvent, with progress and extra passed
            // unchanged.
            NetworkHelper.NetworkCondition.runSafely(this.connection.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                connection.handler.onServerEvent(progress, extra);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onMessage(final int code, final String msg) {
            NetworkHelper.NetworkCondition.runSafely(this.connection.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            m.n(connection.tag,"wsCB.1ed",
                                    AppUtils.getShortName(connection.endpoint) + " -> " + AppUtils.getShortName(connection.handler));

                            try {
                                connection.handler.onStarted(code, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
