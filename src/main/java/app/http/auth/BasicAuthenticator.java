/*
 * Checks an HTTP Basic Authorization header against every user listed in the auth users setting,
 * returning null on a match and a challenge response otherwise. authenticate stores the context
 * first because accessDenied reads the realm from it.
 */
package app.http.auth;

import app.db.HttpServer.Logger;
import app.util.ServerUtils;
import app.logging.loader.LoggerFactory;
import app.server.http.ConfigLoader;
import app.server.http.Response;
import app.server.http.ServerConfig.ServerConfigKey;

/**
 * Basic Authentication mechanism comparing the Base64 form of user:pass with
 * the credentials sent by the client. Passwords are looked up in the
 * configured properties.
 */
public class BasicAuthenticator implements Authenticator {
  public final Logger log = LoggerFactory.getLogger(BasicAuthenticator.class);

  public ConfigLoader context;

  @Override
  public Response authenticate(ConfigLoader context, String method, String authString) {
    this.context = context;

    if (authString != null) {
      if (!authString.startsWith("Basic ")) {
        return accessDenied();
      }

      // Takes everything after the first whitespace run, so "Basic <token>" yields just the token.
      String credString = authString.split("\\s", 2)[1].trim();
      String[] authUsers = context.getSetting(ServerConfigKey.AUTH_USERS).split(",");

      for (String user : authUsers) {
        user = user.trim();
        String key = ServerConfigKey.AUTH_PASSWORD.getKey() + "." + user;
        // The key is the password setting key plus "." plus the user name; context.properties is
        // checked first, then the same key in context.settings.properties.
        String password = context.properties.getProperty(key, context.settings.properties.getProperty(key));
        String expectedCredentials = ServerUtils.encodeBase64(user + ":" + password).trim();
        log.debug("Matching with user: " + user);
        // Users are tried in listed order, and the first whose Base64 "user:password" equals the
        // received token wins.
        if (expectedCredentials.equals(credString)) {
          return null;
        }
      }
      log.error("Authentication failed: Sending challenge again");
    }
    return accessDenied();
  }

  /**
   * The challenge names the configured realm in WWW-Authenticate so the client can prompt for
   * credentials and retry.
   */
  public final Response accessDenied() {
    Response res = new Response(3, "text/plain", "Access Denied.");
    String finalHeader = "Basic realm=\"" + context.getSetting(ServerConfigKey.AUTH_REALM) + "\"";
    res.headers.put("WWW-Authenticate", finalHeader);
    return res;
  }
}
