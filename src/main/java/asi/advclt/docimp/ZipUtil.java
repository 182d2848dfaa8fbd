/*
 * Extracts a zip archive into a target directory and offers a helper that empties and recreates a
 * directory. unzip walks the entries, maps each name to a path under the target, refuses any entry
 * that resolves outside it, makes parent folders, skips directory entries and copies the rest
 * through a 4096-byte buffer, stamping each file with the entry's time.
 */
package asi.advclt.docimp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	public ZipUtil() {
	}

	/**
	 * Deletes the directory if present; mkdir then creates only the last level, so the parent must
	 * already exist.
	 */
	public static void recreateDirectory(String sPath){
		File dir = new File(sPath);
		if (dir.exists()){
			asi.utility.FileUtil.deleteFile(dir);
		}
		dir.mkdir();
	}

	/**
	 * Creates every missing folder above the file; a path whose only separator is at index 0
	 * creates nothing.
	 */
	private static void createParentDirs(String sPath){
		int pos = sPath.lastIndexOf(java.io.File.separator);
		if (pos>0) {
			String sParent = sPath.substring(0,pos);
			java.io.File mFile = new java.io.File(sParent);
			mFile.mkdirs();			
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments, and appends a separator to the base
	 * so /tmp/out rejects /tmp/outer/x while /tmp/out/x passes.
	 */
	private static boolean isInsideDirectory(String basePath, String path) throws java.io.IOException {
		String sBase = new File(basePath).getCanonicalPath();
		String sPath = new File(path).getCanonicalPath();
		if (!sBase.endsWith(File.separator)) {
			sBase = sBase + File.separator;
		}
		return sPath.startsWith(sBase);
	}

	/**
	 * Any separator splits the name, so "a\b.txt" gives "b.txt".
	 */
	private static String getBaseName(String path) {
		String sName = path;
		int pos = path.lastIndexOf(java.io.File.separator);
		if (pos>=0) {
			sName = path.substring(pos+1,path.length());
		}
		return sName;
	}

	public static void unzip(String targetPath, String zfPath) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		ZipFile zf=new ZipFile(zfPath);
		int len;
		byte[] buf = new byte[4096];
		ZipEntry zipDirs = null;
		ZipEntry zipFile = null;
        for (Enumeration it = zf.entries(); it.hasMoreElements();) {
            zipFile = (ZipEntry) it.nextElement();
			String sName = zipFile.getName();
			// Zip names use "/", so they are converted to the platform separator before joining
			// with the target.
			sName = sName.replace('/',File.separatorChar);
			String path = targetPath + File.separator + sName ;
			if (!isInsideDirectory(targetPath, path)) {
				zf.close();
				throw new Exception("Zip entry is outside of the target directory: " + zipFile.getName());
			}
			String sBaseName = getBaseName(sName);
			createParentDirs(path);
			// A name ending in a separator is a directory entry: its folders were just made and
			// nothing is written.
			if (sBaseName.trim().equals("")) continue;
			file = new File(path);
			asi.utility.Logger log = asi.utility.Logger.getInstance();
			out = new FileOutputStream(file);
            in = zf.getInputStream(zipFile);
			BufferedOutputStream dest = new BufferedOutputStream(out,  buf.length) ;
			try {
				while ((len = in.read(buf, 0, buf.length)) != -1) {
					dest.write(buf, 0, len);
				}
			}catch(Exception e){
				log.logException(e);
				zf.close();
				dest.close();
				throw e;
			}
			dest.flush();
			dest.close();
			out = null;
			// Set after the stream is closed so the write does not change the stamp again.
			file.setLastModified(zipFile.getTime());
        }
		if (in != null) {
			in.close();
		}
		zf.close();
	}

}
