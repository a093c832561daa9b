/*
 * Opens a PrintWriter on a log file and writes timestamped lines, while errorLog and accessLog
 * hold shared instances. open returns null for an empty name or an existing path that is not a
 * file. It creates missing parent folders, and when append is false it first renames an existing
 * file with a time suffix.
 */
package app.server.http;

import app.util.ServerUtils;
import app.util.date.DateFormatter;
import app.logging.loader.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogFile {
    public static final app.db.HttpServer.Logger log = LoggerFactory.getLogger(LogFile.class);

    public PrintWriter writer;

    public static LogFile errorLog;
    public static LogFile accessLog;

    public static LogFile open(String fileName, boolean append) {
        if (ServerUtils.isEmpty(fileName)) {
            return null;
        }

        File f = new File(fileName);
        if (f.exists() && (!f.exists() || !f.isFile())) {
            return null;
        }
        try {
            if (!f.exists() && f.getParentFile()!=null && !f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
                log.warn("Cannot list dir: " + f.getParentFile().getPath());
                throw new IllegalArgumentException("Cannot list dir: " + f.getParentFile().getPath());
            }
            if (f.exists() && !append) {
                // keep the previous file under a timestamped name
                f.renameTo(new File(f.getParent(), f.getName() + "."
                        + DateFormatter.formatCurrentDate("yyyyMMdd-HHmmss") + ".txt"));
            }
            LogFile logf = new LogFile();
            logf.writer = new PrintWriter(new FileOutputStream(fileName));
            return logf;
        } catch (Throwable e) {
            log.warn("Cannot open file: " + fileName);
            log.logException(e);
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * synchronized so lines from several threads do not interleave. Each line is flushed right
     * away, and a null writer makes the call do nothing.
     */
    synchronized public void writeLine(String text) {
        if (writer != null) {
            writer.println("[" + DateFormatter.formatCurrentDate(null) + "] " + text);
            writer.flush();
        }
    }
}
