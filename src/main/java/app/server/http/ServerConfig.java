/*
 * Reads and writes one host's settings in a Properties object, with each ServerConfigKey giving
 * the property name and its fallback. get and getSetting are the same lookup. setSetting writes
 * straight into the properties held here, so every holder of that object sees the change.
 */
package app.server.http;

import java.util.Properties;

/**
 * Settings of one served host. A key not set in properties answers its default.
 */
public class ServerConfig {
  public String name;
  /**
   * Starts equal to name, but the field can be set apart from it.
   */
  public String serverName;
  /**
   * Kept by reference and not copied.
   */
  public Properties properties;

  public ServerConfig(String name, Properties properties) {
    this.name = name;
    this.serverName = name;
    this.properties = properties;
  }

  public String get(ServerConfigKey key) {
    // Every value is text. For example, with "port" unset the answer is "8080", and callers
    // compare with strings such as "true".
    return properties.getProperty(key.getKey(), key.defaultValue);
  }

  public String getSetting(ServerConfigKey key) {
    return get(key);
  }

  public void setSetting(ServerConfigKey key, String value) {
    // Properties rejects a null value with a NullPointerException, so a key cannot be cleared this
    // way.
    properties.setProperty(key.getKey(), value);
  }

  /**
   * The keys of a host config (and of the per-folder file), with their defaults.
   */
  public enum ServerConfigKey {
    /**
     * Booleans are stored as "true" or "false" and numbers as decimal text, for example
     * REQUEST_TIMEOUT "30000", and are parsed by the code that reads them.
     */
    AUTH("auth", "false"),
    AUTH_TYPE("auth.type", "BASIC"),
    AUTH_USERS("auth.users", ""),
    AUTH_PASSWORD("auth.password", ""),
    AUTH_REALM("auth.realm", "LM Realm"),
    HOMEDIR2("homedir", ""),
    PORT("port", "8080"),
    HTTP("http", "true"),
    BIND("bind", ""),
    REQUEST_POOL("request.pool", "10"),
    REQUEST_TIMEOUT("request.timeout", "30000"),
    LMCONF("lmconf", "true"),
    SSL("ssl", "false"),
    SSL_PORT("ssl.port", "8443"),
    SSL_KEYSTORE("ssl.keystore", ""),
    SSL_KEYSTORE_TYPE("ssl.keystore.type", ""),
    SSL_KEYSTORE_PASS("ssl.keystore.pass", ""),
    SSL_KEYSTORE_KEYPASS("ssl.keystore.keypass", ""),
    SSL_KEYMANAGER("ssl.keymanager", ""),
    SSL_PROTOCOL("ssl.protocol", "TLS"),
    LOG_ACCESS("log.access", ""),
    LOG_ACCESS_OVERWRITE("log.access.overwrite", "false"),
    LOG_ERROR("log.error", ""),
    LOG_ERROR_OVERWRITE("log.error.overwrite", "false"),
    MIME_FILE("mime.file", ""),
    MIME("mime", "true"),
    DIR_INDEX("dir.index", "true"),
    DIR_INDEX_PATTERN("dir.index.pattern", ".*"),
    DIR_DOWNLOAD("dir.download", "false"),
    FILE_COMPRESSION("file.compression", "false"),
    ENCRYPT("encrypt", "false"),
    ENCRYPT_ALGO("encrypt.algo", "PBEWithMD5AndDES"),
    ENCRYPT_PASS("encrypt.pass", ""),
    ENCRYPT_KEY_ALGO("encrypt.key.algo", "PBEWithMD5AndDES"),
    ENCRYPT_SALT("encrypt.salt", ""),
    ENCRYPT_ITERATIONS("encrypt.iterations", "100"),
    ENCRYPT_KEY_SIZE("encrypt.key.size", "128");

    /**
     * The property name looked up in the host's Properties.
     */
    public final String key;
    public final String defaultValue;

    ServerConfigKey(String key, String defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
    }

    public String getKey() {
      return key;
    }
  }
}
