/*
 * Orders listing entries by file name through ServerUtils.compareStrings, ascending, capturing
 * only the name and file when built.
 */
package app.http.serve;

import app.util.ServerUtils;
import app.http.serve.DirListingHandler.FileEntry;

import java.io.File;

public class NameAscEntry extends FileEntry {

  public NameAscEntry() {
  }

  public NameAscEntry(File file) {
    name = file.getName();
    this.file = file;
  }

  @Override
  public FileEntry fromFile(File file) {
    return new NameAscEntry(file);
  }

  @Override
  public int compareTo(Object o) {
    FileEntry other = (FileEntry) o;
    return ServerUtils.compareStrings(name, other.name);
  }
}
