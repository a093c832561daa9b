package app.accessibility;

import android.content.Context;

import app.db.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
    public final Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public Context getHostContext() {
        return context;
    }

    /**
     * Server settings whose owner also serves the host resources below through helper.
     */
    public static abstract class ServerCallbacks extends HotspotMonitor.AppBase {
        public NetworkHelper helper;
    }

    /**
     * A file of the shared folder under a path prefix, sent as it is. priority picks the content
     * type: 0 by extension, 2 JPEG, others octet-stream.
     */
    public abstract class FileResource extends HttpServer.Resource {
        public final String prefix;
        public final int priority;

        public FileResource(String prefix, int priority) {
            this.prefix = prefix;
            this.priority = priority;
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public boolean isReadable(java.io.File file, HttpServer.Request req) {
            return super.isReadable(file, req) && file.isFile();
        }

        @Override
        public String getPrefix() {
            return prefix;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            in.close();
        }
    }

    public class FolderResource extends FileResource {
        public FolderResource() {
            super("_lmfolder", 0);
        }
    }

    public class DocumentResource extends FileResource {
        public DocumentResource() {
            super("_lmdoc", 0);
        }
    }

    public class ExportResource extends FileResource {
        public ExportResource() {
            super("_lmexport", 1);
        }
    }

    public class BundleResource extends FileResource {
        public BundleResource() {
            super("_lmbundle", 1);
        }
    }

    public class FeedResource extends FileResource {
        public FeedResource() {
            super("_lmfeed", 2);
        }
    }

    /**
     * Host facts as JSON under the function marker: /_letsmemo_hotspot_tethering_func_/info.
     */
    public class JsonResource extends HttpServer.JsonResource {
        @Override
        public String getPrefix() {
            return "_letsmemo_hotspot_tethering_func_";
        }

        @Override
        public String getPath() {
            return "info";
        }

        @Override
        public JSONObject createJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("package", context.getPackageName());
            json.put("uri", request.uri);
            return json;
        }
    }
}
