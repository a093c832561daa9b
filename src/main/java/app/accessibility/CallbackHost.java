package app.accessibility;

import c.b.a.a.d.n.m;

/**
 * Bridges WebServerCallback events to config.handler. Each event runs through
 * NetworkHelper.NetworkCondition.runSafely, keyed on that handler.
 */
public class CallbackHost extends WebServerCallback.Stub {

        public final NetworkHelper.WsConnection config;
        public CallbackHost(final NetworkHelper.WsConnection config) {
            super();
            this.config = config;
        }

        @Override
        public void onEvent(final int code, final String msg) {
            // onEvent is delivered as handler.onClosed. The handler method names differ from the
            // event names, so keep these pairings when editing.
            NetworkHelper.NetworkCondition.runSafely(this.config.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            m.n(
                                    config.tag,"wsCB.0ed",
                                    (config.endpoint) + " -> " + config.handler);

                            // Handler exceptions are printed and dropped, so they never reach the
                            // callback caller.
                            try {
                                config.handler.onClosed(code, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onStatus(final int code, final String msg) {
            // onStatus maps to handler.onError.
            NetworkHelper.NetworkCondition.runSafely(this.config.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                config.handler.onError(code, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onProgress(final int progress, final int extra) {
            // onProgress maps to handler.onSocketFailure, with progress and extra passed
            // unchanged.
            NetworkHelper.NetworkCondition.runSafely(this.config.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                config.handler.onSocketFailure(progress, extra);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        @Override
        public void onMessage(final int code, final String msg) {
            // onMessage maps to handler.onStarted. Its log line uses short names, unlike
            // onEvent's.
            NetworkHelper.NetworkCondition.runSafely(this.config.handler,
                    new Runnable() {
                        @Override
                        public void run() {
                            m.n(config.tag,"wsCB.1ed",
                                    AppUtils.getShortName(config.endpoint) + " -> " + AppUtils.getShortName(config.handler));

                            try {
                                config.handler.onStarted(code, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
