package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import app.logging.impl.ConsoleLoggerFactory;
import app.logging.loader.LoggerFactory;
import app.util.ServerUtils;

import com.renrono.hotspottethering.WService;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerPartsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("lmWSConf", 0);
        prefs.edit().clear().putInt("fxPort", FileServerTest.freePort()).putString("homedir2", tmp.getRoot().getPath()).commit();
        AppSettings.publicIp = "";
    }

    static com.sun.net.httpserver.HttpServer reply(com.sun.net.httpserver.HttpServer s, String body, List<String> seen) {
        s.createContext("/", x -> {
            seen.add(x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Authorization"));
            byte[] b = body.getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    @Test
    public void dynDnsSendsNewAddressOnceAndSavesIt() throws Exception {
        List<String> lookups = new ArrayList<String>();
        List<String> updates = new ArrayList<String>();
        com.sun.net.httpserver.HttpServer ip = reply(com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "10.1.2.3\n", lookups);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(FileServerTest.keystore(tmp.getRoot())), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer dns = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dns.setHttpsConfigurator(new HttpsConfigurator(ssl));
        reply(dns, "good 10.1.2.3", updates);
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(FileServerTest.trustAll().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> true);
        try {
            prefs.edit().putBoolean("ddnsAUD", true).putString("ddns", "3").putString("ddnsU", "u").putString("ddnsP", "p")
                    .putString("ddnsH", "me.example").putString("ddnsOn", "1")
                    .putString("ddnsIpU", "http://127.0.0.1:" + ip.getAddress().getPort() + "/ip")
                    .putString("ddnsSrv", "127.0.0.1:" + dns.getAddress().getPort()).commit();
            WService ws = Robolectric.buildService(WService.class).create().get();
            ws.startServer("test");
            for (int i = 0; i < 200 && !"10.1.2.3".equals(prefs.getString("pub_ip", "")); i++) Thread.sleep(50);
            ws.stopServer(null);
            assertEquals("10.1.2.3", prefs.getString("pub_ip", ""));
            assertEquals("[/nic/update?hostname=me.example Basic " + ServerUtils.encodeBase64("u:p") + "]", updates.toString());
            // the same address again is not sent
            new DynDnsUpdater(AppSettings.instance).run();
            assertEquals(2, lookups.size());
            assertEquals(1, updates.size());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
            ip.stop(0);
            dns.stop(0);
        }
    }

    @Test
    public void consoleLogLevelsFollowTheirNames() throws Exception {
        ConsoleLoggerFactory platform = new ConsoleLoggerFactory();
        new app.db.HttpServer(app, Robolectric.buildService(WService.class).create().get().new Owner(), platform);
        assertTrue(LoggerFactory.factory == platform);
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ConsoleLoggerFactory.level = 3;
            ConsoleLoggerFactory.ConsoleLogger log = new ConsoleLoggerFactory.ConsoleLogger("t");
            log.error("E1");
            log.warn("W2");
            log.info("I3");
            log.verbose("V4");
            log.debug("D5");
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text, text.contains("E1") && text.contains("W2") && text.contains("I3"));
        assertFalse(text, text.contains("V4") || text.contains("D5"));
    }
}
