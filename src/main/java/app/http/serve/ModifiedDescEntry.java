/*
 * Orders listing entries by last-modified time, newest first; only the file and its time are
 * captured, and equal times compare as 0.
 */
package app.http.serve;

import app.http.serve.DirListingHandler.FileEntry;

import java.io.File;

public class ModifiedDescEntry extends FileEntry {

  public ModifiedDescEntry() {
  }

  public ModifiedDescEntry(File file) {
    this.file = file;
    this.lastModified = file.lastModified();
  }

  @Override
  public FileEntry fromFile(File file) {
    return new ModifiedDescEntry(file);
  }

  @Override
  public int compareTo(Object o) {
    FileEntry other = (FileEntry) o;
    return lastModified == other.lastModified ? 0 : lastModified > other.lastModified ? -1 : 1;
  }
}
