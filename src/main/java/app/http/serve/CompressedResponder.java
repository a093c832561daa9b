/*
 * Builds compressed downloads on the fly: a gzip of one file, or a tar, gzipped tar or zip of a
 * whole directory, chosen by a query parameter. accept decides from the parameter, the kind of
 * file and the matching feature setting, and only on success saves root, request and context;
 * serve depends on those saved fields and re-runs accept with them. Each branch writes its own
 * HTTP header directly to the output and then wraps the same stream with the compressor, so the
 * header stays uncompressed. Anything it cannot produce ends in a logged forbidden response.
 */
package app.http.serve;

import app.archive.tar.ArchiveWriter;
import app.util.ServerUtils;
import app.dyndns.TarUtils;
import app.server.AppSettings;
import app.server.http.ConfigLoader;
import app.server.http.LogFile;
import app.server.http.Request;
import app.server.http.Response;
import app.server.http.ServerConfig.ServerConfigKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Generates compressed files on the fly and send them across as
 * tar/tgz/zip/gzip files based on user request. Checks if supporting
 * configuration parameters are enabled before accepting the request.
 * 
 * @see java.util.zip.GZIPOutputStream
 * @see java.util.zip.ZipOutputStream
 */
public class CompressedResponder implements RequestHandler {
  public ConfigLoader context;
  public File root;
  public Request request;

  @Override
  public boolean accept(File root, Request request, ConfigLoader context) {
    boolean ok = true;
    final Map<String, String> params = request.params;
    File file = new File(root, request.path);
    // A request without parameters is never handled here.
    if (params == null) {
      ok = false;
    } else if ((params.containsKey("tar") || params.containsKey("tgz") || params.containsKey("zip"))
        && file.isDirectory()) {
      // tar, tgz or zip on a directory need the directory download setting to be exactly "true".
      ok = "true".equals(context.getSetting(ServerConfigKey.DIR_DOWNLOAD));
    } else if (params.containsKey("gzip") && file.isFile()) {
      // gzip on a regular file needs the file compression setting to be "true"; gzip on a
      // directory or tar on a file is refused.
      ok = "true".equals(context.getSetting(ServerConfigKey.FILE_COMPRESSION));
    } else {
      ok = false;
    }

    if (ok) { // Handle all the dynamic requests
      this.root = root;
      this.request = request;
      this.context = context;
    }

    return ok;
  }

  @Override
  public Response serve(OutputStream out) throws IOException {
    // Re-checks with the fields saved by accept, so a setting turned off in between makes serve
    // return null without writing anything.
    if (!accept(root, request, context)) {
      return null;
    }

    File file = new File(root, request.path);
    final Map<String, String> params = request.params;
    int BUFFER_SIZE = 8192;

    // gzip is tested first; a request with both gzip and tar on a directory still reaches the
    // directory branch because the file test fails.
    if ("true".equals(context.getSetting(ServerConfigKey.FILE_COMPRESSION)) && params.containsKey("gzip") && file.isFile()) {
      // handle gzip request
      String mimeType = "application/gzip";
      // The name comes from the raw request path, so /docs/a.txt becomes a.txt.gzip.
      String fileName = baseName(request.path) + ".gzip";
      file = new File(root, request.path);
      writeAttachmentHeader(fileName, mimeType, out);
      GZIPOutputStream gzipOut = new GZIPOutputStream(out);
      BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
      byte[] data = new byte[BUFFER_SIZE];
      int count;
      try {
        while ((count = in.read(data)) != -1) {
          gzipOut.write(data, 0, count);
        }
        gzipOut.flush();
      } finally {
        in.close();
      }
      // Closing the gzip stream writes its trailer and closes out, ending the response.
      gzipOut.close();

      return null;
    } else if ("true".equals(context.getSetting(ServerConfigKey.DIR_DOWNLOAD)) && file.isDirectory()) {
      // tar and tgz share one branch, and if both tar and zip are given, tar wins.
      if (params.containsKey("tar") || params.containsKey("tgz")) {

        boolean isTgz = params.containsKey("tgz");
        String forFile = stripQuery(request.path);
        String fileName = baseName(forFile);
        file = new File(root, forFile);

        PrintWriter pw = new PrintWriter(out);
        pw.print("HTTP/1.0 200 OK \r\n");
        pw.print("Content-Type: " + (isTgz ? "application/x-compressed" : "application/x-tar") + "\r\n");
        if (!isTgz) {
          // Only the plain tar gets a Content-Length, derived from TarUtils' size for the
          // directory; the gzipped size cannot be known before writing.
          long length = TarUtils.calculateArchiveSize(file) + 1024L;
          pw.print("Content-Length: " + length + "\r\n");
        }
        String ext = isTgz ? "tgz" : "tar";
        pw.print("Content-Disposition: attachment; filename=" + fileName + "." + ext + "\r\n");
        pw.print("\r\n");
        pw.flush();

        // For tgz the archive writer goes through gzip; for tar it writes straight to out.
        OutputStream archiveOut = isTgz ? new GZIPOutputStream(out) : out;
        ArchiveWriter aw = new ArchiveWriter(new BufferedOutputStream(archiveOut, BUFFER_SIZE));
        ServerUtils.writeTar(null, file, context.getSetting(ServerConfigKey.DIR_INDEX_PATTERN), aw);
        aw.close();
        return null;
      } else if (params.containsKey("zip")) {
        String forFile = stripQuery(request.path);
        String fileName = baseName(forFile);
        writeAttachmentHeader(fileName + ".zip", "application/zip", out);

        // The zip goes through an 8 KB buffer; closing zipOut writes the zip's central directory
        // and closes out.
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(out, BUFFER_SIZE));
        ServerUtils.writeZip(null, new File(root, forFile), context.getSetting(ServerConfigKey.DIR_INDEX_PATTERN),
            zipOut);
        zipOut.close();
        return null;
      }
    }

    // Reached when a parameter no longer matches the file or its setting is off; the client IP
    // goes into both the error log line and the body.
    String msg = "[" + request.clientIp + "] Forbidden: Cannot compress resource.";
    if (AppSettings.isLogEnabled() && LogFile.errorLog != null) {
      LogFile.errorLog.writeLine("403 - " + msg);
    }
    return new Response(4, "text/plain", msg);
  }

  /**
   * Turns separators into '/' and cuts the query, so "/docs/a?zip" becomes "/docs/a".
   */
  public final String stripQuery(String path) {
    String relPath = path.trim().replace(File.separatorChar, '/');
    if (relPath.indexOf('?') >= 0) {
      relPath = relPath.substring(0, relPath.indexOf('?'));
    }
    return relPath;
  }

  /**
   * Returns the last path segment: "/docs/a" and "/docs/a/" both give "a", since split drops
   * trailing empty strings, and the bare root gives "root".
   */
  public final String baseName(String path) {
    if (path.equals("/")) {
      return "root";
    }
    String[] parts = path.split("/");
    return parts[parts.length - 1];
  }

  // Writes a HTTP header for file being downloaded in an attachment
  public final void writeAttachmentHeader(String fileName, String mimeType, OutputStream out) {
    PrintWriter pw = new PrintWriter(out);

    pw.print("HTTP/1.0 200 OK \r\n");
    pw.print("Content-Type: " + mimeType + "\r\n");
    pw.print("Content-Disposition: attachment; filename=" + fileName + ";\r\n");
    pw.print("\r\n");
    pw.flush();
  }
}
