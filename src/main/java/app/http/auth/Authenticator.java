package app.http.auth;

import app.server.http.ConfigLoader;
import app.server.http.Response;

/**
 * Authenticator interface for implementing the authentication mechanism
 * required to authenticate a request
 */
public interface Authenticator {
  /**
   * Authenticate the given authString using provided context
   * 
   * @param context  The server configuration
   * @param method HTTP method used
   * @param authString Authentication String from request
   * @return Response Response is returned iff the auth failed. If success then
   *         returns null
   */
  public Response authenticate(ConfigLoader context, String method, String authString);
}
