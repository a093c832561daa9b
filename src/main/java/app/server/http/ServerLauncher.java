/*
 * Starts and supervises the HTTP and HTTPS servers described by a list of host configs. The
 * constructor opens the shared access and error logs and registers the instance in ServerUtils. It
 * also loads MIME types from the app's types.properties asset, then merges an optional external
 * file. Running the thread creates one server per enabled protocol for each config, starts them,
 * tells listeners each port and waits for all to finish. stopServers ends that wait by closing
 * them.
 */
package app.server.http;

import android.content.Context;
import app.accessibility.HotspotMonitor;
import app.db.HttpServer.Logger;
import app.db.HttpServer.EventListener;
import app.server.core.BaseServer;
import app.server.AppSettings;
import app.server.http.ServerConfig.ServerConfigKey;
import app.logging.loader.LoggerFactory;
import app.util.ServerUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class ServerLauncher extends Thread {
  public static final Logger log = LoggerFactory.getLogger(ServerLauncher.class);
	
  public List<ServerConfig> hostConfigs = new ArrayList<ServerConfig>();
  /**
   * Null until run creates the list, so stopServers called before run does nothing.
   */
  public List<HttpServer> services;
  
  public Properties properties;
  public String serverRoot;

  public ServerLauncher(List<ServerConfig> hostConfigs, Properties props, String serverRoot) {
    properties = props;
    // Log paths and overwrite flags come from the properties, with each key's default;
    // parseBoolean treats any value other than true, in any case, as false.
    LogFile.accessLog = LogFile.open(
      props.getProperty(ServerConfigKey.LOG_ACCESS.getKey(), ServerConfigKey.LOG_ACCESS.defaultValue),
      Boolean.parseBoolean(props.getProperty(ServerConfigKey.LOG_ACCESS_OVERWRITE.getKey(), ServerConfigKey.LOG_ACCESS_OVERWRITE.defaultValue))
    );
    LogFile.errorLog = LogFile.open(
      props.getProperty(ServerConfigKey.LOG_ERROR.getKey(), ServerConfigKey.LOG_ERROR.defaultValue),
      Boolean.parseBoolean(props.getProperty(ServerConfigKey.LOG_ERROR_OVERWRITE.getKey(), ServerConfigKey.LOG_ERROR_OVERWRITE.defaultValue))
    );
    this.hostConfigs = hostConfigs;
    ServerUtils.launcher = this;
    this.serverRoot = serverRoot;
    Logger mimeLog = MimeTypes.log;
    try {
      Properties mimeTypes = MimeTypes.mimeTypes;
      InputStream is;
      try {
        Context context = ((HotspotMonitor.Owner) AppSettings.instance.owner).getContext();
    	is = context.getAssets().open("types.properties");
      } catch (IOException e) {
    	is = null;
      }
      mimeTypes.load(is);
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Entries from the external MIME file are put over the built-in ones, so a key present in both
    // takes the file's value; a missing file leaves mimeProps empty and adds nothing.
    if (properties.getProperty(ServerConfigKey.MIME_FILE.getKey()) != null) {
      log.error("Import mimes...");
      String name = properties.getProperty(ServerConfigKey.MIME_FILE.getKey());
      Properties mimeProps = new Properties();
      File f = new File(name);
      if (!f.exists() || !f.isFile()) {
        mimeLog.verbose("Mimes file [" + name + "] not found.");
      } else {
        try (FileInputStream in = new FileInputStream(name)) {
          mimeProps.load(in);
        } catch (Throwable e) {
          mimeLog.logException(e);
        }
      }
      Enumeration<?> keys = mimeProps.propertyNames();
      mimeLog.notice(StringUtils.newBuilder("Got mimes: ").append(mimeProps.size()).toString());
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        mimeLog.notice(StringUtils.newBuilder(StringUtils.concat(key, ":")).append(mimeProps.get(key)).toString());
      }
      MimeTypes.mimeTypes.putAll(mimeProps);
    }

  }

  /**
   * Closes every started server; run then returns.
   */
  public void stopServers() {
    if (services != null) {
      for (HttpServer service : services) {
        service.close();
      }
    }
  }

  @Override
  public void run() {
    services = new ArrayList<HttpServer>();
    log.error("Init service ...");
    for (ServerConfig config : hostConfigs) {
      // One config can yield two servers, SSL first and then plain HTTP, when both flags are
      // exactly true.
      if ("true".equals(config.get(ServerConfigKey.SSL)))
        services.add(new SslHttpServer(config));
      if ("true".equals(config.get(ServerConfigKey.HTTP)))
        services.add(new HttpServer(config));
    }
    // With nothing enabled, run returns at once and no listener is told anything.
    if (services.size() == 0) {
      log.warn("Host config not found.");
      return;
    }
    log.info("Starting service ...");
    for (HttpServer service : services) {
      service.start();
      // notify every registered listener that the service was started
      for (EventListener listener : BaseServer.listeners) {
        // Each listener's failure is caught so the remaining listeners and services are still
        // notified and started.
        try {
          listener.onInfo(service.port, serverRoot);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    for (HttpServer service : services) {
      try {
        // Blocks this thread until every server thread ends. An interrupt reports -2101 for that
        // port through the callback and moves on to the next server.
        service.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
        AppSettings.instance.serverCallback.onProgress(service.port, -2101);
      }
    }
  }

}
