/*
 * Resolves CGI-style environment variable names for one request to string values, used by the SSI
 * processor's echo and printenv output. Each call to getVariable builds a File from the request
 * root and path. It then matches the name against a fixed set of variables read from the request,
 * that file and the server config. Any other name falls back to the extraVars map, and the result
 * is never null.
 */
package app.server.http;

import app.util.StringUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CgiEnvironment {
  /**
   * Values for names that getVariable does not handle itself; it looks here only after every
   * built-in name fails to match, so an entry here cannot override, for example, QUERY_STRING.
   */
  public final Map<String, String> extraVars = new HashMap<String, String>();
  /**
   * The request whose root, path, query, method, client IP and server context feed every lookup.
   */
  public final Request request;
  
  public CgiEnvironment(Request request) {
    this.request = request;
  }
  
  /**
   * Names are matched case-sensitively with equals, so callers must pass upper-case names such as
   * REMOTE_ADDR. LAST_MODIFIED, PATH_TRANSLATED and SCRIPT_NAME come from the File built from
   * request.root and request.path. For a path that names no file, File.lastModified returns 0 and
   * LAST_MODIFIED shows the epoch date.
   */
  public String getVariable(String var) {
    /*
    AUTH_TYPE
      Identifies the type of authorization.
    CONTENT_LENGTH
      Represents the length of the data being sent to the CGI script.
    CONTENT_TYPE
      Represents the type of data being sent to the CGI script.
    DOCUMENT_ROOT
      Represents the top-level directory for your web documents.
    GATEWAY_INTERFACE
      Defines the version of the CGI specification used by the server.
    HTTP_ACCEPT
      Represents any MIME types that the client will accept.
    HTTP_CLIENT_IP
      Defines the IP address of the client's host computer.
    HTTP_FROM
      Defines the email address of the user making the request.
    HTTP_REFERER
      Identifies the URL that referred the user to this page.
    HTTP_USER_AGENT
      Identifies the operating system and the browser that generated the request.
    PATH
      Identifies the system path for your web server.
    PATH_INFO
      Identifies additional path information.
    PATH_TRANSLATED
      Represents the physical (non-virtual) path of the script being executed.
    QUERY_STRING
      Represents information sent from the client as part of the URL.
    REMOTE_ADDR
      Represents the IP address of the client's host computer.
    REMOTE_HOST
      Represents the hostname of the client's host computer.
    REMOTE_PORT
      Represents the port on the client's host computer that is attempting to connect 
      to the server.
    REQUEST_METHOD
      Represents the method by which data should be sent to the server.
    REQUEST_URI
      Represents the URI of the current request.
    SCRIPT_FILENAME
      Represents the actual filename of the script being executed.
    SCRIPT_NAME
      Represents the virtual path of the script being executed.
    SERVER_ADMIN
      Represents the email address of the server's administrator.
    SERVER_NAME
      Represents the server's active hostname.
    SERVER_PORT
      Represents the port on the server's host computer to which the client has connected.
    SERVER_PROTOCOL
      Represents the protocol by which the web page was requested.
    SERVER_SOFTWARE
      Represents the identification header returned to the client
    */
    
    File file = new File(request.root, request.path);
    
    String res = null;
    
    // AUTH_TYPE
    // Identifies the type of authorization
    if (var.equals("AUTH_TYPE")) {
      // AUTH_TYPE is reported only when the AUTH setting is exactly the string true; any other
      // value, including null, leaves the result empty.
      if ("true".equals(request.context.config.get(ServerConfig.ServerConfigKey.AUTH)))
        res = request.context.config.get(ServerConfig.ServerConfigKey.AUTH_TYPE);
    }
    // DOCUMENT_ROOT
    // Represents the top-level directory for your web documents.
    else if (var.equals("DOCUMENT_ROOT")) res = request.context.config.get(ServerConfig.ServerConfigKey.HOMEDIR2);
    // PATH_INFO
    // Identifies additional path information.
    else if (var.equals("PATH_INFO")) res = request.path;
    // LAST_MODIFIED
    // Represents last modified date.
    else if (var.equals("LAST_MODIFIED")) res = StringUtils.newBuilder("").append(new Date(file.lastModified()).toString()).toString();
    // PATH_TRANSLATED
    // Represents the physical (non-virtual) path of the script being executed.
    else if (var.equals("PATH_TRANSLATED")) res = file.getAbsolutePath();
    // QUERY_STRING
    // Represents information sent from the client as part of the URL.
    else if (var.equals("QUERY_STRING")) res = request.query;
    // REMOTE_ADDR
    // Represents the IP address of the client's host computer.
    else if (var.equals("REMOTE_ADDR")) res = request.clientIp;
    // REMOTE_HOST
    // Represents the hostname of the client's host computer.
    else if (var.equals("REMOTE_HOST")) {
      // Seeded with the client IP so that, if the lookup fails, REMOTE_HOST still holds the
      // address instead of being empty.
      res = request.clientIp;
      try {
        // For a literal IP, getByName does no lookup; getHostName then does a reverse lookup,
        // which can block on DNS, and returns the address text itself when no name is found.
        res = InetAddress.getByName(res).getHostName();
      } catch (UnknownHostException e) {
        // The failure is only printed; res keeps the client IP.
        e.printStackTrace();
      }
    }
    // REMOTE_USER
    else if (var.equals("REMOTE_USER")) res = "";
    // REQUEST_METHOD
    // Represents the method by which data should be sent to the server.
    else if (var.equals("REQUEST_METHOD")) res = request.method;
    // SCRIPT_NAME
    // Represents the virtual path of the script being executed.
    else if (var.equals("SCRIPT_NAME")) res = file.getName();
    // SERVER_NAME
    // Represents the server's active hostname.
    else if (var.equals("SERVER_NAME")) res = request.context.config.serverName;
    // SERVER_PORT
    // Represents the port on the server's host computer to which the client has connected.
    else if (var.equals("SERVER_PORT")) res = request.context.config.get(ServerConfig.ServerConfigKey.PORT);
    // SERVER_PROTOCOL
    // Represents the protocol by which the web page was requested.
    else if (var.equals("SERVER_PROTOCOL")) res = request.context.config.get(ServerConfig.ServerConfigKey.SSL).equals("false")?"HTTP":"HTTPS";
    else res = extraVars.get(var);
    
    // Reached for unknown names with no extraVars entry and for built-in values that are null,
    // such as an absent query string.
    if (res == null)
      res = ""; // no NullPointerException when concatinating string using +
        
    return res;
  }
}
