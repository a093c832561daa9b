/*
 * Chooses one logging platform on the first getLogger call and hands out loggers from it
 * afterwards. loadFactory instantiates a named class reflectively and returns null on any failure,
 * so the caller can try the next choice.
 */
package app.logging.loader;

import app.db.HttpServer;

import app.logging.impl.ConsoleLoggerFactory;
import app.logging.impl.NoOpLoggerFactory;

import java.util.HashMap;

/**
 * Creates the logger factory: first the class named by the system property,
 * then the console implementation, then a no-op implementation.
 */
public class LoggerFactory {
    // lazy holder fields
    public static final Object lock = new Object();
    /**
     * Set on first use to the thread's context class loader, or to this class's own loader when
     * that is null, and reused afterwards.
     */
    public static ClassLoader classLoader;
    public static HttpServer.Platform factory;

    public static HttpServer.Platform loadFactory(final String name) {
        try {
            if (classLoader == null) {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                classLoader = cl == null ? LoggerFactory.class.getClassLoader() : cl;
            }

            // Needs a public no-argument constructor; errors from loading or construction fall
            // into the catch and give null.
            Object instance = classLoader.loadClass(name).newInstance();
            if (instance instanceof HttpServer.Platform) {
                HttpServer.Platform loaded = (HttpServer.Platform) instance;
                // Passes an empty settings map, so for the console factory the level keeps its
                // default.
                loaded.onSettingsChanged(new HashMap<String, String>());
                return loaded;
            } else {
                System.err.println("Class '" + name + "' is not an implementation of " + HttpServer.Platform.class.getName());
                return null;
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
            return null;
        }
    }

    public static HttpServer.Logger getLogger(final Class<?> clazz) {
        // The lock makes the first-call choice happen once even with concurrent callers; this
        // class never resets factory afterwards.
        synchronized (lock) {
            if (factory == null) {
                // try to see if anything else exists that overrides this behaviour
                String name = System.getProperty(HttpServer.Platform.class.getName());
                HttpServer.Platform candidate = null;
                if (name != null) candidate = loadFactory(name);

                if (candidate == null) {
                    // try to create the default implementation.
                    candidate = loadFactory(ConsoleLoggerFactory.class.getName());
                    if (candidate != null) {
                        factory = candidate;
                    } else {
                        factory = new NoOpLoggerFactory();
                    }
                } else {
                    factory = candidate;
                }
            }
        }
        return factory.getLogger(clazz);
    }
}
