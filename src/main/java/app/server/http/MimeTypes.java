/*
 * Takes the file name's extension, dot included and lowercased, and returns the first type listed
 * for it in the shared mimeTypes properties, or application/octet-stream. Example: "Photo.JPG"
 * looks up ".jpg", and a value "image/jpeg,image/pjpeg" gives "image/jpeg". A name with no dot
 * gets the default.
 */
package app.server.http;

import app.logging.loader.LoggerFactory;

import java.util.Properties;

public class MimeTypes {
    public static final app.db.HttpServer.Logger log = LoggerFactory.getLogger(MimeTypes.class);
    public static Properties mimeTypes = new Properties();
    public static final MimeTypes instance = new MimeTypes();

    public static String getMimeType(String file) {
        String type = null;
        int dot = file.lastIndexOf('.');
        if (dot >= 0) {
            String ext = file.substring(dot).toLowerCase();
            String[] types;
            try {
                types = mimeTypes.getProperty(ext).split(",");
            } catch (Throwable e) {
                // unknown extension
                types = new String[] {"application/octet-stream"};
            }
            type = types[0];
        }

        return (type == null ? "application/octet-stream" : type);
    }

}
