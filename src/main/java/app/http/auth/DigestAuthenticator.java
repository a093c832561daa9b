/*
 * Implements HTTP Digest authentication with qop=auth. Requests without a usable header get a
 * fresh nonce in a challenge, and replies are checked against the nonce table, the nc counter and
 * an MD5 response computed for each configured user. Nonces live in a static map shared by all
 * instances and are dropped once older than 300 seconds, both when looked up and whenever newNonce
 * runs. authenticate must store the context before any challenge is built, since digestChallenge
 * reads the realm from it. A null return means access is granted.
 */
package app.http.auth;

import app.db.HttpServer.Logger;
import app.util.ServerUtils;
import app.logging.loader.LoggerFactory;
import app.server.AppSettings;
import app.server.http.ConfigLoader;
import app.server.http.Response;
import app.server.http.ServerConfig.ServerConfigKey;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Digest authentication with qop=auth. A nonce is generated for each
 * challenge and is discarded after 300 seconds. <h1>Note</h1> This is
 * incomplete and hence user should avoid using this for production purpose.
 * Issues:
 * <ul>
 * <li>Need more works on nonce recycle
 * <li>Do not support qop=auth-int
 * </ul>
 */
public class DigestAuthenticator implements Authenticator {
  /**
   * One issued nonce, its creation time and the highest nc value accepted for it so far.
   */
  private static final class NonceEntry {
    private String nonce; // random 128-bit value in hex
    private Date created;
    private int count; // number of request since last counter reset
  }

  public final Logger log = LoggerFactory.getLogger(DigestAuthenticator.class);
  /**
   * Keyed by the nonce string; a concurrent map because it is static and shared by every request.
   */
  public final static Map<String, NonceEntry> nonces = new ConcurrentHashMap<String, NonceEntry>();
  private static final SecureRandom NONCE_RANDOM = new SecureRandom();

  public ConfigLoader context;

  @Override
  public Response authenticate(ConfigLoader context, String method, String authString) {
    this.context = context;

    // There are three possible situation
    // 1. Digest challenge (generate challenge and reply)
    // 2. Bad response (generate challenge and reply)
    // 3. Good response (allow access)

    // Decode response string
    if (authString != null) {
      // A header using another scheme gets a fresh challenge rather than a plain denial.
      if (!authString.startsWith("Digest ")) {
        return digestChallenge(newNonce().nonce, false);
      }

      // Keeps the space after "Digest"; the per-element trim below removes it.
      String credString = authString.substring(6);
      // commas inside quoted values, as in a uri, stay in the value
      String[] params = credString.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
      HashMap<String, String> tokens = new HashMap<String, String>();
      // params looks like: Digest
      // username="asdfsdf",realm="WS",nonce="fbf2f30b4dad77b6e1ed0bd212514228",uri="/",cnonce="0a4f113b",nc=00000001,qop="auth",response="89408137077bc03fef82d75e3e738312",opaque="00000000000000000000000000000000"
      for (String element : params) {
        // Splits only on the first '=', so values containing '=' stay whole; a bare token with no
        // '=' maps to an empty value.
        String tuple[] = element.trim().split("=", 2);
        String val = "";
        if (tuple.length > 1) {
          // Drops the first and last characters of a quoted value, so "auth" in quotes becomes
          // auth; unquoted values such as nc=00000001 are kept as sent.
          val = tuple[1].startsWith("\"") ? tuple[1].substring(1, tuple[1].length() - 1) : tuple[1];
        }
        tokens.put(tuple[0], val);
      }

      // Reject the request if any required parameter is missing
      if (ServerUtils.isEmpty(tokens.get("nonce")) || ServerUtils.isEmpty(tokens.get("nc"))
          || ServerUtils.isEmpty(tokens.get("uri")) || ServerUtils.isEmpty(tokens.get("cnonce"))
          || ServerUtils.isEmpty(tokens.get("response"))) {
        return new Response(7, "text/plain", "Bad Request");
      }

      // nc= specifies how many times a specific nonce has been used by the
      // requester
      // If nc= is lower than the server's value then response is bad request
      // nc is not decreased or used by the same value more than once => Replay
      // Attack
      boolean isNonceStale = false;

      // Check nonce (client's response)
      String nonce = tokens.get("nonce");

      // A nonce this server never issued, or one that has expired, is treated as stale.
      if (nonces.containsKey(nonce)) {
        // Nonces older than 300 seconds are discarded
        Date currentDate = new Date();
        // Age in whole seconds: a nonce created 301 seconds ago gives 301 and is removed, while
        // one 300 seconds old is still accepted.
        long timeDiff = (currentDate.getTime() - nonces.get(nonce).created.getTime()) / 1000L;
        if (timeDiff > 300L) {
          nonces.remove(nonce);
          isNonceStale = true;
        }
      } else {
        isNonceStale = true;
      }

      if (isNonceStale) {
        // stale=true tells the client it may retry with the new nonce without asking the user
        // again.
        return digestChallenge(newNonce().nonce, true);
      }

      // nonce is valid => increment the count
      NonceEntry nonceEntry = nonces.get(nonce);
      // The stored count is raised before comparing, so each request must carry an nc at least one
      // above the last accepted value. Example: count 0 and nc=00000001 gives 1 against 1 and
      // passes; repeating nc=00000001 then gives count 2 against 1 and a Bad Request.
      nonceEntry.count++;
      log.debug("NC: " + nonceEntry.count + " - REC: " + Integer.parseInt(tokens.get("nc"), 16));

      // NC is less than recorded
      if (Integer.parseInt(tokens.get("nc"), 16) < nonceEntry.count) {
        return new Response(7, "text/plain", "Bad Request");
      }
      // NC is greater than recorded => Reset server counter
      else if (Integer.parseInt(tokens.get("nc"), 16) > nonceEntry.count) {
        log.warn("Correcting nonce; need support directory level digest-auth");
        // A client nc ahead of the counter, say 5 against 3, moves the counter to 5, so the next
        // request must send at least 6.
        nonceEntry.count = Integer.parseInt(tokens.get("nc"), 16);
      }

      String[] authUsers = context.getSetting(ServerConfigKey.AUTH_USERS).split(",");

      for (int i = 0; i < authUsers.length; i++) {
        // Each listed user is tried with the configured realm and its own password, looked up in
        // context.properties with a fallback to context.settings.properties.
        String user = authUsers[i].trim();
        StringBuilder stringBuilder = new StringBuilder().append(user).append(":");
        stringBuilder.append(context.getSetting(ServerConfigKey.AUTH_REALM)).append(":");
        String key = ServerConfigKey.AUTH_PASSWORD.getKey() + "." + user;
        String password = context.properties.getProperty(key, context.settings.properties.getProperty(key));
        // Response can be md5(user:realm:pass)
        String hash1 = ServerUtils.hash("MD5", stringBuilder.append(password).toString());
        // Build data string
        String data = hash1 + ":" + nonce + ":" + tokens.get("nc") + ":" + tokens.get("cnonce") + ":auth:"
            + ServerUtils.hash("MD5", method + ":" + tokens.get("uri"));

        // Response = md5(data)
        String generatedResponse = ServerUtils.hash("MD5", data);

        log.debug(tokens.toString());
        log.debug("generated: " + generatedResponse);
        log.debug("recieved: " + tokens.get("response"));

        // The expected value is
        // MD5(MD5(user:realm:password):nonce:nc:cnonce:auth:MD5(method:uri)), using nc and cnonce
        // exactly as the client sent them.
        if (generatedResponse.equals(tokens.get("response"))) {
          return null; // return nil on success
        }

        // Checking all possible user permutations before sending a fresh
        // challenge
        if (i >= authUsers.length - 1) {
          // Invalidate current nonce and send a fresh challenge
          nonceEntry.count = 0;
          // Only after the last user fails: the counter is zeroed and the same nonce is offered
          // again with stale=false, so the client asks for new credentials.
          return digestChallenge(nonce, false);
        }
      }
    } else {
      return digestChallenge(newNonce().nonce, false);
    }

    return null;
  }

  /**
   * Builds an Access Denied response whose WWW-Authenticate header lists realm, nonce, opaque,
   * qop=auth and the stale flag.
   */
  public final Response digestChallenge(String nonce, boolean staleNonce) {
    Response res = new Response(3, "text/plain", "Access Denied.");
    String auth = "";

    // Add opaque to avoid back-end processing
    auth += ",nonce=\"" + nonce + "\"";
    auth += ",opaque=\"00000000000000000000000000000000\"";
    auth += ",qop=auth";
    // Concatenating the boolean writes stale=true or stale=false.
    auth += ",stale=" + staleNonce;

    // Each parameter was added with a leading comma, so prefixing the scheme and realm gives
    // Digest realm="R",nonce="...",... with no stray separator.
    auth = "Digest realm=\"" + context.getSetting(ServerConfigKey.AUTH_REALM) + "\"" + auth;
    res.headers.put("WWW-Authenticate", auth);
    return res;
  }

  /*
   * Creates a new nonce from 128 random bits, written as hex.
   */
  public final NonceEntry newNonce() {
    // 16 random bytes become a 32-character lowercase hex nonce.
    byte[] randomBytes = new byte[16];
    NONCE_RANDOM.nextBytes(randomBytes);
    StringBuilder hex = new StringBuilder(randomBytes.length * 2);
    for (byte b : randomBytes) {
      // Masking to 0-255 keeps every byte at exactly two hex digits.
      hex.append(String.format("%02x", b & 0xff));
    }
    String nonceValue = hex.toString();
    NonceEntry nonceObj = new NonceEntry();
    nonceObj.nonce = nonceValue;
    nonceObj.created = new Date();
    // Drop the nonces older than 300 seconds, answered or not
    for (Iterator<NonceEntry> it = nonces.values().iterator(); it.hasNext();) {
      // 300000 milliseconds matches the 300-second limit in authenticate, so unanswered nonces are
      // cleared too, though only when a new nonce is issued.
      if (nonceObj.created.getTime() - it.next().created.getTime() > 300000L) {
        it.remove();
      }
    }
    // Add nonce
    nonces.put(nonceValue, nonceObj);
    return nonceObj;
  }
}
