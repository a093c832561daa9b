/*
 * Splits a multipart/form-data body into Part objects, reading header lines with
 * ServerUtils.readLine and body bytes straight from the stream. Each delimiter line starts a part,
 * and its Content-Disposition header gives the name and filename. File parts carry one more header
 * line, and a blank line comes before content. That content is collected until the next line
 * starting with the boundary.
 */
package app.server.http;

import app.util.ServerUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartParser {
  /**
   * Accumulates across calls: parseParts appends to and returns this same list.
   */
  public final List<Part> parts;
  
  public MultipartParser() {
    parts = new ArrayList<Part>();
  }
  
  public List<Part> parseParts(InputStream in, String boundary) throws IOException {
    String line = ServerUtils.readLine(in);
    while (line != null && !line.equals("--" + boundary + "--")) {
      if (line.equals("--" + boundary)) {
        // Content-Disposition: form-data; name="name"; filename="file.name"
        line = ServerUtils.readLine(in);
        String name = "";
        String filename = null;
        String aux = line.substring(line.indexOf(":") + 1);
        aux = aux.substring(aux.indexOf(";") + 1);
        String[] args = aux.split(";");
        for (String s : args) {
          String[] param = s.trim().split("=");
          if (param[0].equals("name")) name = param[1];
          else if (param[0].equals("filename")) {
            // Backslashes become slashes so the base name is taken from either style, e.g.
            // C:\dir\a.png gives a.png.
            param[1] = param[1].replace('\\', '/');
            filename = param[1].substring(param[1].lastIndexOf("/") + 1);
          }
        }
        if (filename != null) {
          // Content-Type: image/png
          line = ServerUtils.readLine(in);
          line.split(":")[1].trim();
        }
        // empty line
        line = ServerUtils.readLine(in);
        Part part = new Part();
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        // receive content
        while (true) {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          int c;
          for (c = in.read(); c != '\n' && c != -1; c = in.read())
            b.write(c);
          // End of stream with no bytes pending returns the parts finished so far; a part still
          // open is dropped.
          if (c == -1 && b.size() == 0)
            return parts;
          byte[] data = b.toByteArray();
          if (data.length > 0) {
            // The last byte, taken to be the CR of a CRLF, is left out when comparing against the
            // boundary.
            line = new String(data, 0, data.length - 1);
            if (line.startsWith("--" + boundary)) {
              if (filename != null) {
                part.fileName = ServerUtils.stripChar(filename, '"');
                part.name = ServerUtils.stripChar(name, '"');
                // the CRLF before the boundary belongs to the boundary
                part.stream = new ByteArrayInputStream(temp.toByteArray(), 0, Math.max(temp.size() - 2, 0));
              } else {
                part.name = ServerUtils.stripChar(name, '"');
                part.value = new String(temp.toByteArray());
              }
              parts.add(part);
              break;
            }
          }
          // File content keeps every byte, CR included, plus the newline consumed above. Text
          // values drop each line's last byte and get no newline, so their line breaks are not
          // kept.
          if (filename != null) {
            temp.write(data, 0, data.length);
            temp.write('\n');
          } else if (data.length > 0)
            temp.write(data, 0, data.length - 1);
        }
      } else
        line = ServerUtils.readLine(in);
    } // while

    return parts;
  } // parseParts
  
}
