/*
 * Plain holder for a name, a file name, a text value and an input stream; Request keeps a list of
 * them.
 */
package app.server.http;

import java.io.InputStream;

public class Part {

    public String name;
    public String fileName;
    public String value;
    public InputStream stream;

}
