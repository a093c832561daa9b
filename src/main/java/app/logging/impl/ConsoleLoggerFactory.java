/*
 * Logging platform that prints to standard output. Settings may change the static level shared by
 * every logger it creates. Each logger prefixes a message with the current time, in the configured
 * log date format, and with its class name. It drops messages whose level code is above the
 * configured one.
 */
package app.logging.impl;

import app.db.HttpServer;

import app.sql.cache.EnumTables;

import app.server.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * configuration value = level
 * This property determines the level below which anything
 * more "verbose" is not logged.
 */
public class ConsoleLoggerFactory implements HttpServer.Platform {
    public Map<String, String> config;
    /**
     * Static, so a settings change on any instance changes what every ConsoleLogger prints.
     */
    public static int level;

    static {
        level = 3;
    }

    @Override
    public void onSettingsChanged(Map<String, String> newSettings) {
        this.config = newSettings;
        // Settings without "level" keep the current value. A level that parses to 0 resets it to
        // 3, the value info() uses.
        if (newSettings.containsKey("level") &&
                (level = EnumTables.parseLogLevel(this.config.get("level").toUpperCase())) == 0)
            level = 3;
    }

    @Override
    public HttpServer.Logger getLogger(final Class clazz) {
        return new ConsoleLogger(clazz.getName());
    }

    public static final class ConsoleLogger implements HttpServer.Logger {
        public final String name;

        public ConsoleLogger(final String name) {
            this.name = name;
        }

        // prints the message if the configured level admits the given one
        public final synchronized void log(final String message, int messageLevel) {
            // Prints when the configured level's code is at least the message's code. A new
            // SimpleDateFormat per call means no formatter instance is shared between threads.
            if (EnumTables.logLevelCode(level) >= EnumTables.logLevelCode(messageLevel))
                System.out.println("[" + new SimpleDateFormat(AppSettings.instance.owner.logDateFormat).format(new Date()) + "] [" + name + "] " + message);
        }

        public final synchronized void logWithStack(final String message, Throwable thr, int messageLevel) {
            // The text becomes "[name] message : throwable message" followed by each stack frame
            // on its own line, all at the given level. log then adds the name a second time in its
            // prefix.
            StringBuffer stackTrace = new StringBuffer();
            for (StackTraceElement element : thr.getStackTrace()) {
                stackTrace.append(element.toString() + "\n");
            }
            log("[" + name + "] " + message + " : " + thr.getMessage() + "\n" + stackTrace.toString(), messageLevel);
        }

        @Override
        public void info(final String message) {
            log(message, 3);
        }

        @Override
        public void logException(Throwable thr) {
            // An empty message, at the error level.
            logWithStack("", thr, 1);
        }

        @Override
        public void debug(final String message) {
            log(message, 5);
        }

        @Override
        public void warn(final String message) {
            log(message, 2);
        }

        @Override
        public void error(final String message) {
            log(message, 1);
        }

        @Override
        public void notice(final String message) {
            log(message, 5);
        }

        @Override
        public void verbose(final String message) {
            log(message, 4);
        }

        @Override
        public void errorWithCause(final String message, Throwable thr) {
            logWithStack(message, thr, 1);
        }
    }
}
