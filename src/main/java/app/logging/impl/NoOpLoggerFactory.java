/*
 * Logging platform that discards everything: settings are ignored, and each getLogger call returns
 * a new NoOpLogger whose every method has an empty body. LoggerFactory falls back to it when the
 * console factory cannot be loaded.
 */
package app.logging.impl;

import app.db.HttpServer;

import java.util.Map;

public class NoOpLoggerFactory implements HttpServer.Platform {
    @Override
    public void onSettingsChanged(Map<String, String> newSettings) {

    }

    @Override
    public HttpServer.Logger getLogger(final Class clazz) {
        return new NoOpLogger();
    }

    public static final class NoOpLogger implements HttpServer.Logger {

        @Override
        public void info(final String message) {

        }

        @Override
        public void logException(Throwable throwable) {

        }

        @Override
        public void debug(final String message) {

        }

        @Override
        public void warn(final String message) {

        }

        @Override
        public void error(final String message) {

        }

        @Override
        public void notice(final String message) {

        }

        @Override
        public void verbose(final String message) {

        }

        @Override
        public void errorWithCause(final String message, Throwable throwable) {

        }
    }
}
