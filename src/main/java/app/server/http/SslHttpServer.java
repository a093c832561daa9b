/*
 * HttpServer variant that listens over TLS. The constructor requires a keystore setting, takes its
 * port from SSL_PORT instead of PORT, and uses the platform defaults for keystore type and
 * key-manager algorithm when those settings are empty. bindSocket loads the keystore, builds an
 * SSLContext for SSL_PROTOCOL, and creates the server socket that the inherited run loop accepts
 * on.
 */
package app.server.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import app.util.ServerUtils;
import app.server.http.ServerConfig.ServerConfigKey;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SslHttpServer extends HttpServer {
    public String keyStoreType;
    public String keyManagerAlgorithm;

    public SslHttpServer(ServerConfig props) {
        // The base constructor runs first, so the home-dir checks and fallback happen before the
        // keystore check, and the base port is then replaced.
        super(props);

        if (ServerUtils.isEmpty(this.config.getSetting(ServerConfigKey.SSL_KEYSTORE))) {
            throw new IllegalArgumentException("Key store not specified");
        }

        this.port = ServerUtils.parseInt(this.config.getSetting(ServerConfigKey.SSL_PORT),
                Integer.parseInt(ServerConfigKey.SSL_PORT.defaultValue));

        keyStoreType = this.config.getSetting(ServerConfigKey.SSL_KEYSTORE_TYPE);
        if (ServerUtils.isEmpty(keyStoreType)) keyStoreType = KeyStore.getDefaultType();

        keyManagerAlgorithm = this.config.getSetting(ServerConfigKey.SSL_KEYMANAGER);
        if (ServerUtils.isEmpty(keyManagerAlgorithm)) keyManagerAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
    }

    @Override
    public void bindSocket()
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        KeyStore store = KeyStore.getInstance(keyStoreType);
        // SSL_KEYSTORE_PASS and SSL_KEYSTORE_KEYPASS are separate settings, and both must be
        // non-null because toCharArray is called on them.
        store.load(new FileInputStream(config.getSetting(ServerConfigKey.SSL_KEYSTORE)),
                config.getSetting(ServerConfigKey.SSL_KEYSTORE_PASS).toCharArray());

        KeyManagerFactory factory = KeyManagerFactory.getInstance(keyManagerAlgorithm);
        factory.init(store, config.getSetting(ServerConfigKey.SSL_KEYSTORE_KEYPASS).toCharArray());
        SSLContext ctx = SSLContext.getInstance(config.getSetting(ServerConfigKey.SSL_PROTOCOL));
        // Null trust managers and a null random source make the context use the installed defaults
        // for both.
        ctx.init(factory.getKeyManagers(), null, null);

        // Same backlog of 10 and the same BIND handling as the plain server.
        serverSocket = ctx.getServerSocketFactory().createServerSocket(this.port, 10,
                ServerUtils.isEmpty(config.getSetting(ServerConfigKey.BIND)) ? null : InetAddress
                        .getByName(config.getSetting(ServerConfigKey.BIND)));
    }

}
