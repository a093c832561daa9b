/*
 * Runnable that looks up the device's public IP and pushes it to a dynamic DNS service when it has
 * changed or no update has been recorded yet. Credentials, the DDNS hostname and the service type
 * come from AppSettings' static fields, and the lookup URL and update-host override come from
 * prefs. A lookup that fails or returns nothing ends the run with a log line and no service call.
 * After an update call that does not throw, the new IP is stored through saveState.
 */
package app.server;

import app.db.HttpServer;
import app.dyndns.UpdateException;
import app.logging.loader.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DynDnsUpdater implements Runnable {
    public final HttpServer.Logger log = LoggerFactory.getLogger(DynDnsUpdater.class);

    public final AppSettings settings;

    public DynDnsUpdater(AppSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        log.info("Updating DNS ...");

        String ip;
        try {
            // The lookup URL comes from the "ddnsIpU" preference, with a built-in default. Only
            // the first line of the response is taken as the IP, and connect and read each time
            // out after 3000 ms.
            URL url = new URL(settings.prefs.getString("ddnsIpU", "http://ip-lookup.example/tools/ip.php"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoInput(true);
            BufferedReader r = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            try {
                ip = r.readLine();
            } finally {
                r.close();
            }
        } catch (IOException e) {
            // Any IO failure, including a timeout, is handled the same as an empty response.
            ip = null;
        }

        if (ip == null) {
            log.info("DNS could not be updated now.");
            return;
        }

        // Skips the service only when both conditions hold. Example: the same IP with ddnsUpdated
        // false still sends an update.
        if (!(ip.equals(settings.publicIp) && settings.ddnsUpdated)) {

            app.dyndns.DynDnsUpdater updater = null;
            if (AppSettings.ddnsServiceType > 0) {
                updater = new app.dyndns.DynDnsUpdater();
                updater.username = AppSettings.ddnsUsername;
                updater.password = AppSettings.ddnsPassword;

                // update hosts, indexed by the DDNS service type
                String[] hosts = {"None", "", "dynupdate.no-ip.com", "members.dyndns.org"};
                // The "ddnsSrv" preference overrides the built-in host. Type 1's built-in host is
                // "", so that type takes its host only from the preference.
                updater.host = settings.prefs.getString("ddnsSrv", hosts[AppSettings.ddnsServiceType]);
                // Only type 2 sends an explicit Host header, set to its built-in name even when
                // ddnsSrv names another host.
                if (AppSettings.ddnsServiceType == 2) {
                    updater.headers.put("Host", hosts[AppSettings.ddnsServiceType]);
                }
            }

            if (updater != null) {
                try {
                    updater.update(settings.ddnsHost);
                    if (updater.lastResult == 1) {
                        log.info("Dynamic DNS updated.");
                    } else if (updater.lastResult == 2) {
                        log.info("DNS is updated (not changed).");
                    }

                    // Runs after any update call that did not throw, whatever lastResult holds.
                    // saveState also sets ddnsUpdated.
                    AppSettings.publicIp = ip;
                    settings.saveState();
                } catch (UpdateException e) {
                    log.info("Dynamic DNS ERROR: " + e.getMessage());
                }
            }
        } else {
            // DDNS was updated, don't bother
            log.info("DNS was updated.");
        }

    }
}
