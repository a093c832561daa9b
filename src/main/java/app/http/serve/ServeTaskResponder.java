/*
 * Hands requests to the host application's resource providers. accept builds the six resources
 * fresh on each call and picks the first whose prefix matches the request and which reports the
 * target readable, saving it with a MIME type and root; serve then writes a 200 header and lets
 * that resource write the body. serve relies on root being set by a successful accept.
 */
package app.http.serve;

import android.util.Log;

import app.accessibility.NetworkHelper;
import app.db.HttpServer.Resource;
import app.server.AppSettings;
import app.server.http.ConfigLoader;
import app.server.http.MimeTypes;
import app.server.http.Request;
import app.server.http.Response;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Checks registered HTTP pre-serve handlers if available for the matched path.
 */
public class ServeTaskResponder extends BaseHandler {
  public Resource serveTask; // Call to write the task data

  public String mimeType = "";

  @Override
  public boolean accept(File root, Request r, ConfigLoader context) {
    NetworkHelper.ServerCallbacks server = (NetworkHelper.ServerCallbacks) AppSettings.instance.owner;
    ArrayList<Resource> resources = new ArrayList<>();
    // Order matters: when several prefixes match, the earliest readable resource in this list is
    // used.
    resources.add(server.helper.new FolderResource());
    resources.add(server.helper.new DocumentResource());
    resources.add(server.helper.new ExportResource());
    resources.add(server.helper.new BundleResource());
    resources.add(server.helper.new FeedResource());
    resources.add(server.helper.new JsonResource());
    app.db.HttpServer.Request requestInfo = AppSettings.toRequestInfo(r);
    for (Resource serveTask : resources) {
      // Check for the path prefix
      if (matchPath(r, serveTask.getPrefix())) {
        // The inherited path is resolved under the inherited request's root to test readability.
        File serveRoot = new File(request.root, path);
        if (!serveTask.isReadable(serveRoot, requestInfo)) {
          // An unreadable match does not stop the search; later resources with a matching prefix
          // still get a chance.
          continue;
        }
        root = serveRoot;
        this.serveTask = serveTask;

        // Code 0 takes the type from the file name, 2 and 10 give fixed JPEG and JSON types, and
        // anything else is served as a binary stream.
        switch (serveTask.mimeTypeCode()) {

        case 0:
          mimeType = MimeTypes.getMimeType(path);
          break;
        case 2:
          mimeType = "image/jpeg,image/pjpeg";
          break;
        case 10:
          mimeType = "application/json";
          break;
        default:
          mimeType = "application/octet-stream";
          break;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public Response serve(OutputStream out) throws IOException {
    // Without a prior successful accept there is no root, so a forbidden response is returned.
    if (root == null) {
      return forbidden("App pre-serve file failed!");
    }
    Log.w("ws", "servTask=" + serveTask);
    writeAttachmentHeader(out, path, mimeType);
    serveTask.writeTo(out);
    // Closing out after the resource writes ends the response, and null signals that it was
    // already written.
    out.close();
    return null;
  }
}
