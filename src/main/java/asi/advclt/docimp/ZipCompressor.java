/*
 * Writes a source file, or the whole tree under a source directory, into one zip archive on its
 * own thread. The constructor opens the output stream at once. run calls compress and sets done in
 * finally, whether compression succeeded or not. Entry names are paths relative to the source
 * directory with '/' separators. A static progress counter goes up once per file or directory
 * visited.
 */
package asi.advclt.docimp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor extends Thread
{
	ZipOutputStream zipStream = null;
	String zipFileName = null;
	private String sourceDir = null;
	private boolean stopped = false;
	/**
	 * Being static, this counter is shared by every instance; compressing a directory resets it to
	 * progressBase, which is 0 unless set.
	 */
	static int progress = -1;
	int progressBase = 0;
	public boolean done = false;

	public ZipCompressor(String filename)
	{
		zipFileName = filename;
		try
		{
			zipStream = new ZipOutputStream(new FileOutputStream(zipFileName));
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * For a plain file, the base becomes its parent directory; for a directory, the path is kept
	 * as given, so entry names line up with listFiles paths.
	 */
	public void setSource(String source)
	{
		sourceDir = source;
		File file = new File(source);
		if (file != null)
		{
			if (file.isFile())
			{
				int lastSp = file.getAbsolutePath().lastIndexOf(File.separator);
				sourceDir = file.getAbsolutePath().substring(0, lastSp);
			}
		}
		file = null;
	}

	public void run()
	{
		try
		{
			done = false;
			compress(sourceDir);
			zipStream.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			done = true;
		}
	}

	/**
	 * Recurses depth first and writes each file as an entry stamped with its last-modified time,
	 * copied in 4 KB chunks; directories themselves get no entry.
	 */
	public void addDirectory(File compressFile) throws Exception
	{
		File[] files = compressFile.listFiles();
		ZipEntry zipEntry = null;
		FileInputStream in = null;
		int readCount = 0;
		byte[] tmpBuffer = new byte[1024 * 4];
		for (int i = 0; i < files.length; i++)
		{
			progress++;
			File file = files[i];
			if (file.isDirectory())
			{
				addDirectory(file);
			} else
			{
				in = new FileInputStream(file);
				String path = relativePath(file.getPath());
				zipEntry = new ZipEntry(path);
				zipEntry.setTime(file.lastModified());
				zipStream.putNextEntry(zipEntry);
				while ((readCount = in.read(tmpBuffer)) != -1)
				{
					zipStream.write(tmpBuffer, 0, readCount);
				}
				in.close();
			}
		}
	}

	/**
	 * Returns the path relative to the source directory, using '/' as separator.
	 */
	private String relativePath(String path)
	{
		String relative = path;
		if (path != null)
		{
			// Strips as many characters as sourceDir has, so paths must begin with it. Example:
			// base "/data/in" and file "/data/in/sub/a.txt" give "/sub/a.txt".
			relative = path.substring(sourceDir.length(), path.length());
			relative = relative.replace(File.separatorChar, '/');
		}
		return relative;
	}

	/**
	 * Throws on null. A directory's children go through addDirectory or addFile, and the stream is
	 * flushed and closed before returning. A single file is added without closing the stream.
	 */
	public void compress(String srcPathName) throws Exception
	{
		if (srcPathName == null)
		{
			throw new Exception("File name should not be null.");
		}
		setSource(srcPathName);
		File srcFile = new File(srcPathName);
		if (srcFile.isDirectory())
		{
			File compressFile = srcFile;
			File[] files = compressFile.listFiles();
			byte[] tmpBuffer = new byte[1024 * 4];
			for (int i = 0; i < files.length; i++)
			{
				progress++;
				File file = files[i];
				if (file.isDirectory())
				{
					addDirectory(file);
				} else
				{
					addFile(file);
				}
			}
			progress = progressBase;
			zipStream.flush();
			zipStream.close();
			System.out.println(" ------------------------------compressFile:progress:----------------- flashed");
		} else
		{
			addFile(srcFile.getAbsoluteFile());
			progress++;
		}
	}

	private void addFile(File file) throws Exception
	{
		int readCount = 0;
		byte[] tmpBuffer = new byte[1024 * 4];
		FileInputStream in = null;
		ZipEntry zipEntry = null;
		// The canonical file is compared with the canonical zip file, so the zip skips itself
		// however its name is given.
		if (file.getCanonicalFile().equals(new File(zipFileName).getCanonicalFile()))
		{
			return;
		}
		if (file.isDirectory())
		{
			System.out.println("ERROR INFO: error logic");
		} else
		{
			in = new FileInputStream(file);
			String path = relativePath(file.getPath());
			zipEntry = new ZipEntry(path);
			zipEntry.setTime(file.lastModified());
			zipStream.putNextEntry(zipEntry);
			while ((readCount = in.read(tmpBuffer)) != -1)
			{
				zipStream.write(tmpBuffer, 0, readCount);
			}
			in.close();
		}
	}

	public void close() throws Exception
	{
		zipStream.close();
	}

}
