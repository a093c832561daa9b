/*
 * Reverse of the directories-first ascending order: files come first, largest first, equal sizes
 * in reverse name order, and directories follow in reverse name order.
 */
package app.http.serve;

import app.util.ServerUtils;
import app.http.serve.DirListingHandler.FileEntry;

import java.io.File;

public class DirsFirstDescEntry extends FileEntry {

  public DirsFirstDescEntry() {
  }

  public DirsFirstDescEntry(File file) {
    isDirectory = file.isDirectory();
    name = file.getName();
    this.file = file;
    size = file.length();
  }

  @Override
  public FileEntry fromFile(File file) {
    return new DirsFirstDescEntry(file);
  }

  @Override
  public int compareTo(Object o) {
    FileEntry other = (FileEntry) o;
    if (isDirectory && other.isDirectory) {
      return ServerUtils.compareStrings(other.name, name);
    }
    if (isDirectory || other.isDirectory) {
      // Mixed pairs put the directory after the file.
      return isDirectory ? 1 : -1;
    } else if (size == other.size) {
      return ServerUtils.compareStrings(other.name, name);
    } else {
      // Example: a 20-byte file sorts before a 10-byte one.
      return size > other.size ? -1 : 1;
    }
  }
}
