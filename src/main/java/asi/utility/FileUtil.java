package asi.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File and folder copying, moving and deleting. */
public class FileUtil {
  public static void copyFile(String src, String dst) throws IOException {
    File d = new File(dst);
    // Missing parent folders are created, and an existing target is replaced.
    if (d.getParentFile() != null) {d.getParentFile().mkdirs();}
    Files.copy(new File(src).toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies the contents of folder src into the folder dst. */
  public static void copyDirectory(File src, String dst) throws IOException {
    File d = new File(dst);
    d.mkdirs();
    File[] list = src.listFiles();
    // listFiles gives null for a non-folder or an unreadable folder. Then nothing is copied,
    // though dst is still created.
    for (int i = 0; list != null && i < list.length; i++) {
      if (list[i].isDirectory()) {copyDirectory(list[i], new File(d, list[i].getName()).getPath());}
      else {copyFile(list[i].getPath(), new File(d, list[i].getName()).getPath());}
    }
  }

  /** Copies the file or folder f into the folder dir, under its own name. */
  public static void copyIntoDirectory(File f, File dir) throws IOException {
    File target = new File(dir, f.getName());
    // A folder becomes a subfolder of dir with the same name.
    if (f.isDirectory()) {copyDirectory(f, target.getPath());}
    else {dir.mkdirs(); copyFile(f.getPath(), target.getPath());}
  }

  public static void copyToDirectory(File f, File dir) throws IOException { copyIntoDirectory(f, dir); }

  public static void moveToDirectory(File f, File dir) throws IOException {
    dir.mkdirs();
    // An existing file of the same name is replaced. Moving onto a non-empty folder fails.
    Files.move(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static void deleteDirectory(File dir) { deleteFile(dir); }

  /** Deletes a file, or a folder with all it holds. */
  public static void deleteFile(File f) {
    if (f == null) {return;}
    // Children go first because only an empty folder can be deleted. A plain file lists null and
    // is deleted directly.
    File[] list = f.listFiles();
    for (int i = 0; list != null && i < list.length; i++) {deleteFile(list[i]);}
    f.delete();
  }

  public static void renameFile(String from, String to) throws IOException {
    Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The extension without the dot, or "" when the name has none. */
  public static String getExtension(String name) {
    if (name == null) {return "";}
    int dot = name.lastIndexOf('.');
    // Only a dot after the last separator counts. "a.b/c" gives "", "x.tar.gz" gives "gz", and
    // ".profile" gives "profile".
    int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return dot > sep ? name.substring(dot + 1) : "";
  }
}
