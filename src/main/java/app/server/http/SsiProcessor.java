/*
 * Expands server-side include directives in a text document and returns the result as an in-memory
 * stream. processSsi reads the input line by line, copies the text between directives and runs
 * each <!--# ... --> directive. include, flastmod and fsize read files under the request root,
 * echo and printenv take values from a CgiEnvironment, and config changes the shared SsiConfig.
 * That config persists on the instance, so a config directive affects every later directive and
 * later calls on the same processor.
 */
package app.server.http;

import android.text.TextUtils;

import app.util.ServerUtils;
import app.server.AppSettings;
import app.util.date.DateFormatter;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SsiProcessor {
  /**
   * Starts with all fields null, which selects the default error messages, date pattern and
   * byte-count sizes.
   */
  public final SsiConfig config;
  
  public SsiProcessor() {
    config = new SsiConfig();
  }
  
  /**
   * Each input line yields its text with directives replaced, ending in exactly one newline; e.g.
   * a<!--#echo var='query_string' -->b becomes a, the query string, b and a newline. Any failure,
   * checked or not, escapes unchanged through sneakyThrow, so callers must be ready for
   * IOException even though none is declared.
   */
  public InputStream processSsi(Reader in, Request request) {
    try {
      BufferedReader reader = new BufferedReader(in);
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      String line;
      
      // find SSI, replace to out stream
      nextLine: while (true) {
        line = reader.readLine();
        if (line == null)
          break;
        
        System.out.println(line);
        
        int offset = 0;
        
        // offset marks the first character not yet written; it moves past each directive's closing
        // -->.
        while (offset < line.length()) {
          // try to find directive inside line
          int b = line.indexOf("<!--#", offset); // start #1
          int e = line.indexOf("-->", b); // end #1
          // The end marker is searched from the start marker, so text without a complete
          // directive, such as a lone <!--#, is copied as is.
          if (b == -1 || e == -1 || e <= b) {
            // no more ssi command in the line
            out.write(line.substring(offset).getBytes());
            out.write('\n');
            continue nextLine;
          }
          // found ssi
          // write everything before the directive
          out.write(line.substring(offset, b).getBytes());
          offset = e + 3;

          // parse ssi directive
          String directive = line.substring(b + 5, e).trim();
          
          // extract command
          int p = directive.indexOf(' ');
          if (p == -1)
            p = directive.length();
          // The command is the directive text up to the first space, or all of it when there is
          // none.
          String command = directive.substring(0, p);
          
          String paramName = null;
          String paramValue = null;
          
          Map<String, String> attr = null;
          // extract param for non-environmental variables
          if (!command.equals("printenv")) {
            // <var> attr="value"
            // extract attr=value
            /* <!--#include file="text.txt" --> 
               <configClause>::=<!--#config {configAttr} -->
               <configAttr>::=(errmsg="[msg]"|sizefmt=("abbrev"|"bytes")|timefmt="[format]")+ */
            attr = new LinkedHashMap<String, String>();
            // Each pass takes the name between a space and the next '=' and the quoted value after
            // it. In include file="a.txt" the space is at 7 and '=' at 12, giving file and a.txt.
            // A directive other than printenv with no attribute, or a value without quotes, fails
            // here with errmsg or a message naming the directive.
            int k = 0;
            while (k < directive.length()) {
              try {
                paramName = directive.substring(directive.indexOf(" ", k) + 1, directive.indexOf("=", k));
                paramValue = directive.substring(directive.indexOf("=", k) + 2, directive.indexOf("\"", directive.indexOf("=", k) + 2));
                attr.put(paramName, paramValue);
                k = StringUtils.sum(directive.indexOf("=", k), paramValue.length(), 2, 1);
              } catch (Exception x) {
                throw new IllegalArgumentException(
                  config.errorMessage == null
                  ? "Error while parsing SSI <!--#" + directive + "--> : " + x
                  : config.errorMessage
                );
              }
            }
            // The first attribute in written order, kept by LinkedHashMap, is the one used by
            // every command except config.
            paramName = attr.keySet().iterator().next();
            paramValue = attr.get(paramName);
          }
          System.out.println(command + " : " + paramName + "=" + paramValue);
          CgiEnvironment cenv = new CgiEnvironment(request);
          // execute SSI command
          if (command.equals("include")) {
            // The include command is used to include the text of a document into the
            // parsed file. The line is replaced by the contents of the specified file.
            // The value attribute is either file or virtual.
            File f = null;
            // file resolves against the document root, and virtual against the directory of the
            // requested page. Root /www, path /a/b.shtml and virtual="c.txt" give /www/a/c.txt.
            if (paramName.equals("file")) {
              f = new File(request.root, paramValue);
            } else if (paramName.equals("virtual")) {
              f = new File(new File(request.root, request.path).getParent(), paramValue);
            } else {
              throw new IllegalArgumentException(
                config.errorMessage == null
                ? "Parameter [" + paramName + "] not supported with " + command + " directive."
                : config.errorMessage
              );
            }
            // Checked before the existence test, so a path leaving the root fails even when the
            // target does not exist.
            checkWithinRoot(f, new File(request.root, ""), command, paramValue);
            if (f.exists() && f.isFile()) {
              FileInputStream fIn = new FileInputStream(f);
              // Bytes are copied raw in 2048-byte chunks, with no directive expansion inside the
              // included file; a missing file or a directory writes nothing.
              byte[] buf = new byte[2048];
              while (true) {
                int count = fIn.read(buf);
                if (count == -1) break;
                out.write(buf, 0, count);
              }
              fIn.close();
            }
          } else if (command.equals("flastmod")) {
            // Writes the last modified timestamp of the file specified in the value attribute.
            File f = null;
            if (paramName.equals("file")) {
              f = new File(request.root, paramValue);
            } else if (paramName.equals("virtual")) {
              f = new File(new File(request.root, request.path).getParent(), paramValue);
            } else {
              throw new IllegalArgumentException(
                config.errorMessage == null
                ? "Parameter [" + paramName + "] not supported with " + command + " directive."
                : config.errorMessage
              );
            }
            checkWithinRoot(f, new File(request.root, ""), command, paramValue);
            // A missing target writes a FILE[...] NOT FOUND marker into the page instead of
            // failing.
            if (f.exists()) {
              StringBuilder html = StringUtils.newBuilder("");
              // A timefmt set by a config directive is used as a SimpleDateFormat pattern; without
              // one DateFormatter.DEFAULT_PATTERN is used.
              String timeFormat = config.timeFormat != null ? config.timeFormat : DateFormatter.DEFAULT_PATTERN;
              String dateFormat = DateFormatter.DEFAULT_PATTERN;
              out.write(
                html
                .append(
                  new SimpleDateFormat(
                    timeFormat != null ? timeFormat : AppSettings.instance.owner.logDateFormat
                  ).format(new Date(f.lastModified()))
                ).toString().getBytes()
              );
            } else {
              out.write(("FILE[" + paramValue + "] NOT FOUND").getBytes());
            }
          } else if (command.equals("fsize")) {
            // The fsize is used to get the size of the specified file. The 
            // value can be either file or virtual as in #flastmod. 
            File f = null;
            if (paramName.equals("file")) {
              f = new File(request.root, paramValue);
            } else if (paramName.equals("virtual")) {
              f = new File(new File(request.root, request.path).getParent(), paramValue);
            } else {
              throw new IllegalArgumentException(
                config.errorMessage == null
                ? "Parameter [" + paramName + "] not supported with " + command + " directive."
                : config.errorMessage
              );
            }
            checkWithinRoot(f, new File(request.root, ""), command, paramValue);
            if (!f.exists()) {
              out.write(("FILE[" + paramValue + "] NOT FOUND").getBytes());
            } else if ("abbrev".equals(config.sizeFormat)) {
              // Only sizefmt exactly abbrev uses formatSize; any other value, or none, prints the
              // raw count, e.g. 1536 bytes.
              out.write(ServerUtils.formatSize(f.length()).getBytes());
            } else {
              out.write(StringUtils.newBuilder("").append(f.length()).append(" bytes").toString().getBytes());
            }
          } else if (command.equals("printenv")) {
            // printenv takes no attributes and always prints the same fourteen variables in fixed
            // order, HTML-encoded as one block.
            out.write(TextUtils.htmlEncode(new StringBuffer()
              .append(StringUtils.newBuilder("AUTH_TYPE : ").append(cenv.getVariable("AUTH_TYPE")).append('\n').toString())
              .append("DOCUMENT_ROOT : " + cenv.getVariable("DOCUMENT_ROOT") + '\n')
              .append("PATH_INFO : " + cenv.getVariable("PATH_INFO") + '\n')
              .append("PATH_TRANSLATED : " + cenv.getVariable("PATH_TRANSLATED") + '\n')
              .append("LAST_MODIFIED : " + cenv.getVariable("LAST_MODIFIED") + '\n')
              .append("QUERY_STRING : " + cenv.getVariable("QUERY_STRING") + '\n')
              .append("REQUEST_METHOD : " + cenv.getVariable("REQUEST_METHOD") + '\n')
              .append("REMOTE_ADDR : " + cenv.getVariable("REMOTE_ADDR") + '\n')
              .append("REMOTE_HOST : " + cenv.getVariable("REMOTE_HOST") + '\n')
              .append("REMOTE_USER : " + cenv.getVariable("REMOTE_USER") + '\n')
              .append("SCRIPT_NAME : " + cenv.getVariable("SCRIPT_NAME") + '\n')
              .append("SERVER_NAME : " + cenv.getVariable("SERVER_NAME") + '\n')
              .append("SERVER_PORT : " + cenv.getVariable("SERVER_PORT") + '\n')
              .append("SERVER_PROTOCOL : " + cenv.getVariable("SERVER_PROTOCOL") + '\n')
              .toString())
              .getBytes()
            );
          } else if (command.equals("echo")) {
            // The echo directive is used to print the value of an CGI environmental 
            // variable.
            String v = cenv.getVariable(paramValue.toUpperCase());
            // The attribute name is ignored; its value is upper-cased to match getVariable, so
            // var="remote_addr" prints the REMOTE_ADDR value, escaped for HTML.
            out.write(TextUtils.htmlEncode(v).getBytes());
          } else if (command.equals("config")) {
            // The config is used to customize the output of error messages (errmsg), the 
            // format of date strings (timefmt) or the format of file size returns (sizefmt).
            setConfig(paramName, paramValue);
            // The loop sets the first attribute a second time with the same value. Every
            // attribute, e.g. errmsg and timefmt in one directive, takes effect for the rest of
            // the document.
            for (String key : attr.keySet())
              setConfig(key, attr.get(key));
          } else {
            // unsupported command
            throw new IllegalArgumentException(
              config.errorMessage == null
              ? StringUtils.join("Directive ", command, " not supported.")
              : config.errorMessage
            );
          }
        } // while
        // Reached only when a line ends right after a directive, since the other path writes its
        // own newline and jumps to the next line.
        out.write('\n');
      } // nextLine

      return new ByteArrayInputStream(out.toByteArray());
      
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  
  /**
   * Names are matched exactly and values are stored unchecked, so a bad timefmt pattern fails only
   * when a later flastmod uses it.
   */
  public final void setConfig(String param, String value) {
    if (param.equals("errmsg")) config.errorMessage = value;
    else if (param.equals("sizefmt")) config.sizeFormat = value;
    else if (param.equals("timefmt")) config.timeFormat = value;
    else throw new IllegalArgumentException(StringUtils.join("Config directive does not support [", param, "] param."));
  }

  private void checkWithinRoot(File f, File root, String command, String paramValue) throws IOException {
    String rootPath = root.getCanonicalPath();
    String path = f.getCanonicalPath();
    String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
    if (!path.equals(rootPath) && !path.startsWith(prefix)) {
      throw new IllegalArgumentException(
        config.errorMessage == null
        ? "File [" + paramValue + "] is outside the document root in " + command + " directive."
        : config.errorMessage
      );
    }
  }

  // rethrows the original exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased, so the original
    // throwable is thrown as is; the return type lets callers write throw sneakyThrow(e).
    throw (T) e;
  }
  
  /**
   * Inner class, so each instance belongs to its processor; fields stay null until a config
   * directive sets them.
   */
  public class SsiConfig {
    public String errorMessage;
    public String sizeFormat;
    public String timeFormat;
  }
}
