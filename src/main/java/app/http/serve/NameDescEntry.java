/*
 * Orders listing entries by file name in descending order by swapping the arguments to
 * ServerUtils.compareStrings.
 */
package app.http.serve;

import app.util.ServerUtils;
import app.http.serve.DirListingHandler.FileEntry;

import java.io.File;

public class NameDescEntry extends FileEntry {

  public NameDescEntry() {
  }

  public NameDescEntry(File file) {
    name = file.getName();
    this.file = file;
  }

  @Override
  public FileEntry fromFile(File file) {
    return new NameDescEntry(file);
  }
  
  @Override
  public int compareTo(Object o) {
    FileEntry other = (FileEntry) o;
    return ServerUtils.compareStrings(other.name, name);
  }
}
