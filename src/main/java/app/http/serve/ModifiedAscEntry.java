/*
 * Orders listing entries by last-modified time, oldest first; equal times compare as 0.
 */
package app.http.serve;

import app.http.serve.DirListingHandler.FileEntry;

import java.io.File;

public class ModifiedAscEntry extends FileEntry {

  public ModifiedAscEntry() {
  }

  @Override
  public FileEntry fromFile(File file) {
    return new ModifiedAscEntry(file);
  }

  @Override
  public int compareTo(Object o) {
    FileEntry other = (FileEntry) o;
    return lastModified == other.lastModified ? 0 : lastModified > other.lastModified ? 1 : -1;
  }

  /**
   * Only the file and its time are set here; name and size are not filled in.
   */
  public ModifiedAscEntry(File file) {
    this.file = file;
    this.lastModified = file.lastModified();
  }
}
