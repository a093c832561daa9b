/*
 * Streams a file bundled in the host application's assets when the request path starts with the
 * configured assets prefix. accept checks only the prefix; serve then opens the inherited path
 * through the host context's asset manager, writes a 200 header with a MIME type guessed from the
 * name, copies the data and closes the connection.
 */
package app.http.serve;

import app.accessibility.NetworkHelper;
import app.server.AppSettings;
import app.server.http.ConfigLoader;
import app.server.http.MimeTypes;
import app.server.http.Request;
import app.server.http.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Serves files from the APK assets folder.
 */
public class AssetResponder extends BaseHandler {
  @Override
  public boolean accept(File root, Request request, ConfigLoader context) {
    return matchPath(request, AppSettings.instance.owner.assetsPrefix);
  }

  @Override
  public Response serve(OutputStream out) throws IOException {
    if (path != null) {
      String mimeType = MimeTypes.getMimeType(path);
      // Read the file from bundled asset
      NetworkHelper.ServerCallbacks server = (NetworkHelper.ServerCallbacks) AppSettings.instance.owner;
      InputStream inputStream = null;
      try {
        // A missing asset throws here and turns into a forbidden response before any header is
        // written.
        inputStream = server.helper.getHostContext().getAssets().open(this.path);
      } catch (IOException e) {
        return forbidden("Cannot access asset: " + path);
      }
      writeAttachmentHeader(out, path, mimeType);
      int read = 0;
      byte b[] = new byte[8192];

      // Copies in 8 KB chunks; closing out afterwards marks the end of the body, since the header
      // carries no length.
      while ((read = inputStream.read(b)) > 0) {
        out.write(b, 0, read);
      }
      inputStream.close();
      out.close();
      // Null tells the caller the response has already been written to out.
      return null;
    }

    return forbidden("Cannot access asset: " + path);
  }

  // Writes a plain HTTP 200 header with the given content type
  @Override
  public void writeAttachmentHeader(OutputStream out, String fileName, String mimeType) {
    // Unlike an attachment header, this sends no Content-Disposition and no Content-Length.
    PrintWriter pw = new PrintWriter(out);
    pw.print("HTTP/1.0 200 OK \r\n");
    pw.print("Content-Type: " + mimeType + "\r\n");
    pw.print("\r\n");
    pw.flush();
  }
}
