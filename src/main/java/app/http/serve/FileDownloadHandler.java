/*
 * Streams a file under the request root as an attachment when the request path starts with the
 * owner's download prefix. accept stores the request and relative path through matchPath. serve
 * refuses, through forbidden, any path that is null, outside the root, missing or unreadable.
 * Otherwise it sends headers, copies the bytes in 8 KB chunks and closes out.
 */
package app.http.serve;

import app.server.AppSettings;
import app.server.http.ConfigLoader;
import app.server.http.Request;
import app.server.http.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownloadHandler extends BaseHandler {
	public File file;
	
	@Override
	public boolean accept(File root, Request request, ConfigLoader settings) {
		return matchPath(request, AppSettings.instance.owner.downloadPrefix);
	}

	@Override
	public Response serve(final OutputStream out) throws IOException {
		if (path != null) {
			file = new File(request.root, path);
			if (!isInside(new File(request.root, ""), file)) file = null;
		}
		if (file == null || !file.exists() || !file.canRead()) {
			return forbidden("Can not download file " + path);
		} else {
			writeAttachmentHeader(out, path, "application/octet-stream");
			FileInputStream fis = new FileInputStream(file);
			byte[] buf = new byte[8192];
			try {
				while (true) {
					int read = fis.read(buf); // can read less
					if (read <= 0) break;
					else out.write(buf, 0, read);
				}
			} finally {
				fis.close();
			}
			out.close();
			return null;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator keeps base
	 * "/srv/root" from accepting "/srv/rootX".
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
