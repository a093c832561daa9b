/*
 * Layers an optional properties file over a ServerConfig. When LMCONF is "true", the file "." plus
 * LMCONF's key is loaded from dir. getSetting then prefers its entries and falls back to the
 * config for any missing key. A missing file leaves the layer empty; other read errors print a
 * stack trace.
 */
package app.server.http;

import app.server.http.ServerConfig.ServerConfigKey;
import app.logging.loader.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ConfigLoader {
    public static final String configFileName = "." + ServerConfigKey.LMCONF.getKey();
    public final ServerConfig settings;
    public final Properties properties = new Properties();

    public ConfigLoader(ServerConfig props, File dir) {
        LoggerFactory.getLogger(ConfigLoader.class);
        settings = props;

        // Only the exact string "true" enables the file; any other value or null skips it.
        if ("true".equals(settings.getSetting(ServerConfigKey.LMCONF))) {
            File f = new File(dir, configFileName);
            try (FileInputStream in = new FileInputStream(f)) {
                properties.load(in);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getSetting(ServerConfigKey key) {
        return properties.getProperty(key.getKey(), settings.getSetting(key));

    }
}
