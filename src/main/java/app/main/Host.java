/*
 * Supplies the directory-listing hooks of the file server, and each answers with nothing.
 * PageBuilder's render methods return null, JsonListing and TextRoute never match, and FileRoute
 * takes TextRoute unchanged. Callbacks adds the Host and Context that its owner fills in on top of
 * NetworkHelper.ServerCallbacks.
 */
package app.main;

import android.content.Context;

import app.accessibility.NetworkHelper;
import app.db.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Host side of the directory listing: page pieces, and the JSON and text forms of a listing.
 * Empty page pieces leave the listing to the server's own renderer.
 */
public class Host {
	public final Context context;

	public Host(Context context) {
		this.context = context;
	}

	/**
	 * Server settings whose owner also gives the listing its host.
	 */
	public static abstract class Callbacks extends NetworkHelper.ServerCallbacks {
		/**
		 * Neither field is set here; the owner assigns both.
		 */
		public Host host;
		public Context context;
	}

	/**
	 * Pieces of one listing page. A null or empty piece means the default one.
	 */
	public class PageBuilder {
		public final Context context;
		public final HttpServer.Request request;
		public String path;
		public String name;
		public String parent;
		public String header;
		public String bodyAttributes;
		public String footer;
		public String emptyMessage;
		/**
		 * Starts empty and can be changed, so callers can add entries without making a new map.
		 */
		public Map<String, String> params = new HashMap<String, String>();
		/**
		 * False unless the caller sets it.
		 */
		public boolean showSeparator;

		public PageBuilder(Context context, HttpServer.Request request) {
			this.context = context;
			this.request = request;
		}

		public String getTitleHtml() {
			return null;
		}

		public String renderTableHead(int sort) {
			return null;
		}

		public String renderListing(File file, String url, String name, String date, String size) {
			return null;
		}
	}

	/**
	 * The listing as JSON; no request asks for it, so the listing stays HTML.
	 */
	public class JsonListing extends HttpServer.JsonProvider {
		@Override
		public boolean matches(String path, Map<String, String> params, File[] files) {
			return false;
		}

		@Override
		public JSONObject toJson(File[] files) {
			return new JSONObject();
		}
	}

	/**
	 * The listing as text; no request asks for it.
	 */
	public class TextRoute extends HttpServer.RouteHandler {
		@Override
		public boolean canHandle(String basePath, Map<String, String> params, String name) {
			return false;
		}

		@Override
		public boolean canHandleFiles(String basePath, Map<String, String> params, File[] files) {
			return false;
		}

		@Override
		public String renderFiles(File[] files, HttpServer.Request request) {
			return "";
		}
	}

	/**
	 * The listing as file links; no request asks for it.
	 */
	public class FileRoute extends TextRoute {
	}
}
