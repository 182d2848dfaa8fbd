package asi.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {


    /**
     * Adds an entry to the specified zip stream
     *
     * @param zipStream The target zip output stream
     * @param path      The path to the specified file
     * @param relPath   If provided, entry path will be relative to this dir.
     *                  Might be null.
     *
     */
    public static void addFileEntry(ZipOutputStream zipStream,
                                    File path,
                                    File relPath) throws Exception {

        byte[] buf = new byte[512];
        String zipName = null;
        ZipEntry entry = null;
        InputStream fis = null;
        int count = 0;

        if (relPath != null) {
            // The entry name is the path with the root prefix cut off, so it usually starts with a
            // separator, e.g. "\c\x.txt", which becomes "/c/x.txt".
            zipName = relativePath(path, relPath);
        } else {
            zipName = path.getName();
        }

        fis = new FileInputStream(path.getPath());
        //add an entry
        entry = new ZipEntry(zipName.replace(File.separatorChar, '/'));
        // The entry keeps the source file's modification time rather than the time the archive is
        // written.
        entry.setTime(path.lastModified());
        // putNextEntry closes any entry still open, so entries written one after another need no
        // explicit closeEntry.
        zipStream.putNextEntry(entry);

        // read returns -1 only at end of file; a return of 0 bytes just writes nothing and the
        // loop goes on.
        while((count = fis.read(buf)) != -1){
            zipStream.write(buf, 0, count);
        }

        // If a read or write throws before this line, the input stream is left open.
        fis.close();
        fis = null;

    }


    //***********************************************************************

    /**
     * Adds the specified 'path' to the specified zip output stream<p>.
     * The entry name is the name of the file under the specified 'path',
     * relative to the root ('relPath')
     *
     * @param zipStream The target zip stream
     * @param path      The file or directory
     * @param relPath   If provided, Entry names will be relative to this dir.
     *
     */
    public static void addPath(ZipOutputStream zipStream,
                               File path,
                               File relPath) throws Exception {

        // Anything that is not a regular file goes to the directory branch, including a path that
        // does not exist.
        if(path.isFile()){
           addFileEntry(zipStream, path, relPath);
        }else{
            //directory
            addDirectory(zipStream, path, relPath);
        }

    }


    //*****************************************************************

    /**
     * Adds the specified file or directory (along with all sub directories
     * & all contained files) into the Zip stream
     *
     * The specified 'path' that gets added to the zip stream is relative
     * to the parent directory of 'path'. e.g. If path is
     * "c:\a\b\c" then the data that is added to the zip stream will have the
     * root named "c"
     *
     * @param zipStream The target zip output stream
     * @param path  The root path of the zip
     *
     */
    public static void addToZip(ZipOutputStream zipStream, File path)
                                  throws Exception {


       //the parent will contain everything but the
       //source dir name
       File parent = path.getParentFile();

       // A single file is stored under its bare name, with no folder prefix.
       if(path.isFile()){
           addFileEntry(zipStream, path, null);
       }else{
           //directory
           addDirectory(zipStream, path, parent);
       }
   }

   //***************************************************************************


   /**
    * Adds the whole directory tree under the specified path to the zip stream
    *
    * @param zipStream The target zip output stream
    * @param path Root path of the directory
    * @param relPath If provided, the tree will be of form relative to this root path.
    *                If not provided (i.e. null) will take from the specified 'path'.
    *
    */
   public static void addDirectory(ZipOutputStream zipStream,
                                   File path,
                                   File relPath) throws Exception{

       // With no root given, entry names are relative to this directory, so its own name is left
       // out of them.
       if(relPath == null) relPath = path;

       // listFiles returns null when the path cannot be listed, and the loop below would then
       // throw.
       File[] files = path.listFiles();
       File fl = null;
       byte[] buf = new byte[4096];

       // Empty directories add no entry, so they do not appear in the archive.
       for(int i = 0; i < files.length; i++){
           fl = files[i];

           if(fl.isDirectory()){
              //directory
              addDirectory(zipStream, fl, relPath);
           }else{
             //file
             addPath(zipStream, fl, relPath);
           }
      }

   }//addDirectory

   //******************************************************************

   /**
    * This method prepares a path relative to a given relativePath
    * So, should append accordingly
    *
    * @param path      The path that would be returned
    *
    * @param relativePath   Root meant for creating relative path
    *
    * @return The relative path to the path with respect to the root
    */
   public static String relativePath(File path, File relativePath){

          String absName = null;
          String parentPath = null;
          int strLen = 0;

          // This only works when path starts with the root's text, as files from listFiles of the
          // root do. Otherwise characters are cut blindly, and a root longer than the path throws.
          absName = path.getPath();
          parentPath = relativePath.getPath();

          strLen = parentPath.length();
          // Example: path "c:\a\b\c\d.txt" with root "c:\a\b" (6 characters) gives "\c\d.txt".
          return absName.substring(strLen, absName.length());

   }

    //***************************************************************

    /**
     * Creates the zip file and returns the file object of
     * the zip file created.
     *
     * This method assumed that the source data is computed and available
     * as a File[].
     *
     * @param zipPath The location -where the zip has to be created-
     *
     * @param files The data (dirs/files) to be added to the zip
     */
    public static File createZip(String zipPath, File[] files) throws Exception {

      System.out.println("create zip file............ ");
      File zipFile = new File(zipPath);
      //create a zip stream -whose final destination is the zip file
      ZipOutputStream zs = new ZipOutputStream(new FileOutputStream(zipFile));

      // Null slots in the array are skipped.
      for(int i = 0; i < files.length; i++){
          if(files[i] != null){
              //add to zip stream
              addToZip(zs, files[i]);
          }
      }

      //close the stream
      zs.flush();
      zs.finish();
      zs.close();
      return zipFile;

   }




}
