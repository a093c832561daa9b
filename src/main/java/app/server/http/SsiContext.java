/*
 * Holds the server config to be shared with SSI processing.
 */
package app.server.http;

public class SsiContext {
  
  public final ServerConfig config;
  
  public SsiContext(ServerConfig config) {
    this.config = config;
  }
  
}
