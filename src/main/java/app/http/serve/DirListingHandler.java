/*
 * Lists a directory under the served root as JSON, as a route handler's output, or as streamed
 * HTML. accept stores root, request and settings only for existing directories, and serve reads
 * those fields, so it must follow a true accept. serve drops unreadable entries, sorts them by the
 * "s" parameter, then uses the first matching JSON provider or route handler. If neither matches,
 * it builds the page from page-builder values with renderer fallbacks. Every branch writes
 * straight to out and returns null, except the refusal returned when DIR_INDEX is "false".
 */
package app.http.serve;

import app.main.Host;
import app.db.HttpServer.JsonProvider;
import app.db.HttpServer.PageRenderer;
import app.db.HttpServer.RouteHandler;
import app.server.AppSettings;
import app.server.http.ConfigLoader;
import app.server.http.LogFile;
import app.server.http.Request;
import app.server.http.Response;
import app.server.http.ServerConfig;
import app.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DirListingHandler implements RequestHandler {
	public File root;
	public Request request;
	public ConfigLoader settings;
	/**
	 * Created in serve. writeHeader and write use it, so they only work after serve has set it.
	 */
	public PrintWriter writer;
	

	@Override
	public boolean accept(File root, Request request, ConfigLoader settings) {
		File file = new File(root, request.path);
		if (!file.exists()) {
			return false;
		} else if (!file.isDirectory()) {
			return false;
		} else {
			this.root = root;
			this.request = request;
			this.settings = settings;
			return true;
		}
	}

	@Override
	public Response serve(final OutputStream out) throws UnsupportedEncodingException {
		// The directory is checked again here; if it is missing, null is returned with nothing
		// written.
		File file = new File(root, request.path);
		if (!file.exists()) {
			return null;
		} else if (!file.isDirectory()) {			
			return null;
		} else if ("false".equals(settings.getSetting(ServerConfig.ServerConfigKey.DIR_INDEX))) {
			final String tx = "[" + request.clientIp + "] Forbidden: Can\'t list dir.";
			if (AppSettings.isLogEnabled()) {
				if (LogFile.errorLog != null) {
					LogFile.errorLog.writeLine("403 - " + tx);
				}
			}
			return new Response(4, "text/plain", tx);
		} else {
			writer = new PrintWriter(out);
			String path = request.path;
			Map<String, String> params = request.params;
			File files[] = new File(root, path).listFiles();
			// Use only readable files
			ArrayList<File> readable = new ArrayList<>();
			// listFiles can return null, which leaves an empty list rather than failing.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].canRead()) readable.add(files[i]);
				}
			}
			files = readable.toArray(new File[0]);
			

			// calculate current and parent dirs
			final String dir;
			dir = Utils.encodePath(path);
			String parentLink = "";
			// Example: path "/a/b/" trims to "/a/b", the last slash is at 2, and the parent
			// becomes the encoded "/a/". A path of length 1 such as "/" has no parent link.
			if (path.length()>1) {
				parentLink = path.substring(0, path.length()-1);
				int slash = parentLink.lastIndexOf('/');
				if (slash >= 0 && slash < parentLink.length())
					parentLink = Utils.encodePath(path.substring(0, slash + 1));
				else parentLink = "";
			} else parentLink = "";
			
			app.db.HttpServer.Request req = AppSettings.toRequestInfo(request);
			Host.Callbacks callbacks = (Host.Callbacks) AppSettings.instance.owner;
			Host.PageBuilder pageBuilder = callbacks.host.new PageBuilder(callbacks.context, req);
			PageRenderer pageRenderer = AppSettings.instance.listingRenderer;
			// prepare values
			pageBuilder.path = path;
			pageBuilder.params = params;
			pageBuilder.name = dir;
			pageBuilder.parent = parentLink;
			pageRenderer.title = path;
			pageRenderer.params = params;
			pageRenderer.dirPath = dir;
			pageRenderer.parentUrl = parentLink;

			// sort files according chosen method
			// requested sort method, or -11 when the listing was not sorted
			int sort = 0;
			// Sorting runs only for 2 or more entries and fewer than the "lmSoMax" preference
			// (default 1000). Otherwise sort is -11, which is passed on to the table-head
			// renderers.
			if (files.length > 1 && files.length < AppSettings.instance.prefs
							.getLong("lmSoMax", 1000L)) {
				try {
					// A missing or non-numeric "s" makes parseInt throw and leaves sort at 0,
					// which maps to method 1 (name ascending). sort itself keeps the raw value for
					// the table head. Unknown values such as 5 leave the order unchanged.
					sort = Integer.parseInt(params.get("s"));
				} catch (Exception e) {
					// keep the default sort method
				}
				int sortMethod = sort == 0 ? 1 : sort;
				try {
					switch (sortMethod) {
					case -3:
						files = Utils.sortFiles(files, new DirsFirstDescEntry());
						break;
					case -2:
						files = Utils.sortFiles(files, new ModifiedDescEntry());
						break;
					case -1:
						files = Utils.sortFiles(files, new NameDescEntry());
						break;
					case 1:
						files = Utils.sortFiles(files, new NameAscEntry());
						break;
					case 2:
						files = Utils.sortFiles(files, new ModifiedAscEntry());
						break;
					case 3:
						files = Utils.sortFiles(files, new DirsFirstAscEntry());
						break;
					default:
						//nothing
					}
				} catch (Exception e) {
					e.printStackTrace();
					sort = -11;
				}
			} else {
				sort = -11;
			}
			
			// detect json provider
			JsonProvider jsonProvider = null;
			// Only JsonListing is registered; the first provider that matches wins.
			List<JsonProvider> jsonProviders = new ArrayList<>();
			jsonProviders.add(callbacks.host.new JsonListing());
			for (JsonProvider provider : jsonProviders) {
				if (provider.matches(path, params, files)) {
					jsonProvider = provider; break;
				}
			}
			if (jsonProvider != null) {
				// return result in json format
				writeHeader("application/json");
				write(jsonProvider.toJson(files).toString());
				// Closing the PrintWriter also closes out, which ends the response.
				writer.close();
				return null;
			} else {
				// The HTML header is sent before route detection, so route-handler output also
				// goes out as text/html.
				writeHeader("text/html");
				// detect route handler
				RouteHandler routeHandler = null;
				List<RouteHandler> handlers = new ArrayList<>();
				handlers.add(callbacks.host.new TextRoute());
				handlers.add(callbacks.host.new FileRoute());
				for (RouteHandler route : handlers) {
					if (route.canHandleFiles(path, params, files)) {
						routeHandler = route; break;
					}
				}
				// output
				if (routeHandler != null) {
					// return result from route handler
					String content = routeHandler.renderFiles(files, req);
					// Null or empty route output is replaced with the literal "NULL", so the body
					// is never empty.
					if (content == null || content.length() == 0)
						content = "NULL";
					writer.print(content);
					writer.flush();
					writer.close();
					return null;
				} else {
					// return result in html format
					// START OF DOCUMENT
					writer.print("<!DOCTYPE html><html>"
							+ "<head>");
					writer.flush();
					// HEADER
					if (pageBuilder.header != null
							&& pageBuilder.header.length() > 0) {
						write(pageBuilder.header);
					} else write(pageRenderer.head);
					write("</head><body " 
							// BODY ATTRIBUTES
							+ (pageBuilder.bodyAttributes != null
							&& pageBuilder.bodyAttributes.length() > 0
							? pageBuilder.bodyAttributes
							: "") + ">");			
					// TITLE
					String titleHtml = pageBuilder.getTitleHtml();
					if (titleHtml != null && titleHtml.length() > 0) {
						writer.print(titleHtml);
						writer.flush();
					} else write(pageRenderer.getTitleHtml());
					// TABLE HEAD
					String tableHeadHtml = pageBuilder.renderTableHead(sort);
					// When the page builder supplies a table head, the renderer's rows and links
					// are skipped for entries where the builder returns nothing.
					boolean hasTableHead = tableHeadHtml != null && tableHeadHtml.length() > 0;
					if (hasTableHead) write(tableHeadHtml);
					else write(pageRenderer.renderTableHead(sort));
					// LISTING
					int items = 0;
					if (files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							// An entry is shown only if its name matches DIR_INDEX_PATTERN (with
							// an optional leading slash), is not the config file, and DIR_INDEX is
							// exactly "true". A value that is neither "true" nor "false" therefore
							// gives an empty listing. items counts only shown entries.
							String name = files[i].getName();
							// filter unselected
							if (Utils.matchesRegex(name,
									"[\\/]?" + settings.getSetting(ServerConfig.ServerConfigKey.DIR_INDEX_PATTERN))
									// filter config file
									&& !ConfigLoader.configFileName
											.equals(name)
									// check if would block the whole listing
									&& "true".equals(settings
											.getSetting(ServerConfig.ServerConfigKey.DIR_INDEX))) {
								items++;
							} else continue;
							final String url;
							url = Utils.encodePath(path
									+ name);
							String size = "";
							Date lastModified = new Date(files[i]
									.lastModified());
							// A new formatter is built for each entry from owner.logDateFormat.
							String date = new SimpleDateFormat(AppSettings.instance.owner.logDateFormat)
									.format(lastModified);
							// Only regular files get a formatted size; directories keep an empty
							// string.
							if (files[i].isFile()) {
								size = Utils.formatSize(files[i].length());
							}
							String listingHtml = pageBuilder.
									renderListing(files[i], url, name, date, size);
							if (listingHtml != null
									&& listingHtml.length() > 0) {
								writer.print(listingHtml);
								writer.flush();
							} else if (!hasTableHead) {
								write(pageRenderer.renderListing(files[i], 
										url, name, date, size));
							}
						}
					}
					// The empty message appears only when no entry passed the filter; the renderer
					// has no fallback for this case.
					if (items == 0) {
						String emptyDir = pageBuilder.emptyMessage;
						if (emptyDir != null 
								&& emptyDir.isEmpty() == false) {
							write(pageBuilder.emptyMessage);
						}
					}
					// LINK
					String tar = "";
					String zip = "";
					String tgz = "";
					// Archive links are filled only when DIR_DOWNLOAD is "true"; otherwise
					// renderLink gets empty strings.
					if ("true"
							.equals(settings
							.getSetting(ServerConfig.ServerConfigKey.DIR_DOWNLOAD))) {
						tar = path + "?tar";
						tgz = path + "?tgz";
						zip = path + "?zip";
					}
					// When showSeparator is set, the link area is just "<hr/>". Renderer links
					// appear only when it is unset and the builder gave no table head.
					String linkHtml = pageBuilder.showSeparator ? "<hr/>" : null;
					if (linkHtml != null
							&& linkHtml.length() > 0) {
						writer.print(linkHtml);
						writer.flush();
					} else if (!hasTableHead) {
						write(pageRenderer.renderLink(tar, tgz, zip));
					}
					// FOOTER
					if (pageBuilder.footer != null
							&& pageBuilder.footer.length() > 0) {
						write(pageBuilder.footer); 
					} 
					// END OF DOCUMENT
					writer.print("</body></html>");
					writer.flush();
					writer.close();
					return null;
				}
			}
		}
	}
	
	
	/**
	 * Writes a raw HTTP/1.0 status line and content type without a length. The blank line ends the
	 * headers, and the body runs until the writer is closed.
	 */
	public final void writeHeader(String contentType) {
		writer.print("HTTP/1.0 200 OK \r\n");
		writer.print("Content-Type: " + contentType + "\r\n");
		writer.print("\r\n");
		writer.flush();
	}
	/**
	 * Flushes after every piece, so the page streams out as it is built.
	 */
	public final void write(String str) {
		writer.print(str);
		writer.flush();
	}
	
	/**
	 * Base for comparable entries that cache a file's name, size, timestamp and directory flag;
	 * fromFile returns an entry for a given File.
	 */
	public static abstract class FileEntry implements Comparable {
		public abstract FileEntry fromFile(File f);
		public File file;
		public String name;
		public long size;
		public long lastModified;
		public boolean isDirectory;		
	}

}
