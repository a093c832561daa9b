/*
 * Shared base for request handlers. matchPath stores the request and the part of its path after a
 * prefix, which subclasses read later in serve. forbidden logs a refusal and returns it as plain
 * text, and writeAttachmentHeader writes a raw download status line and headers.
 */
package app.http.serve;

import app.server.AppSettings;
import app.server.http.LogFile;
import app.server.http.Request;
import app.server.http.Response;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class BaseHandler implements RequestHandler {
	public File root;
	public Request request;
	public String path;
	
	
	public Response forbidden(final String msg) {
		final String tx = "[" + request.clientIp + "] Forbidden: " + msg;
		if (AppSettings.isLogEnabled()) {
			if (LogFile.errorLog != null) {
				LogFile.errorLog.writeLine("403 - " + tx);
			}
		}
		return new Response(4, "text/plain", tx);
	}
	
	public void writeAttachmentHeader(OutputStream out,
			String filename, String mimeType) {
		PrintWriter writer = new PrintWriter(out);
		writer.print("HTTP/1.0 200 OK \r\n");
		writer.print("Content-Type: " + mimeType + "\r\n");
		writer.print("Content-Disposition: attachment; filename="
				+ filename + ";\r\n");
		writer.print("\r\n");
		writer.flush();
	}
	
	/**
	 * The prefix is used as a regex and joined with "/" to split the path. For example, prefix
	 * "/dl" and path "/dl/a.txt" split into "" and "a.txt", so path becomes "a.txt". A null
	 * prefix, or any other number of pieces, leaves path null and returns false.
	 */
	public boolean matchPath(Request request, String prefix) {
		this.request = request;
		String file = request.path;
		String[] split = prefix == null ? new String[0]
				: file.split(prefix + "/");
		this.path = split.length == 2 ? split[1] : null;
		return path != null && path.length() > 0;
	}
}
