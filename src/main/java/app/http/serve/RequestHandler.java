/*
 * WorkerThread calls serve on the first handler whose accept returns true; a null Response means
 * serve wrote the whole reply itself.
 */
package app.http.serve;

import app.server.http.ConfigLoader;
import app.server.http.Request;
import app.server.http.Response;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface RequestHandler {
	boolean accept(File root, Request request, ConfigLoader settings);
	Response serve(final OutputStream out) throws IOException;
}
