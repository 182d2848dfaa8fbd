/*
 * Copies one file byte for byte in 1 KB chunks, creating or overwriting the target.
 */
package asi.advclt.docimp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCopier
{
	public static void copyFile(String fullSourceName, String fullTargetName) throws Exception
	{
		File srcfile = new File(fullSourceName);
		File targetFile = new File(fullTargetName);

		FileInputStream fis = null;
		FileOutputStream fos = null;

		fis = new FileInputStream(srcfile);
		fos = new FileOutputStream(targetFile);

		byte[] buf = new byte[1024];
		int len = 0;
		// read returns -1 at end of stream, and only len bytes of each read are written, so a
		// short last chunk is not padded.
		while((len = fis.read(buf)) != -1)
		{
			fos.write(buf, 0, len);
		}

		fis.close();
		fos.close();

	}
}
