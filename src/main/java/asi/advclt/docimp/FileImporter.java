/*
 * Walks a FileTreeList, records each FileEntry through ImportDataManager, copies the file to the
 * name DocumentMgr gives for the new id, and starts a thumbnail thread for image files.
 * importFiles first requires that FileManager's date directory exists. It then updates counters
 * and the entries in place, and finished turns true only after the whole loop ends. A selected
 * entry whose insert returns 0 is marked "F" with a message. A copy failure rolls back the insert,
 * marks the entry "F" and ends the run by rethrowing.
 */
package asi.advclt.docimp;

import asi.edms.data.DocumentMgr;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.FileManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.Logger;

import java.io.File;

/**
 * FileImporter goes through the files in the list and inserts file entries
 * into the database, and copies each file to its storage location.
 */
public class FileImporter
{
	public String owner = null;
	public FileTreeList files = null;
	public int processedCount = 0;
	public int skippedCount = 0;
	public String destinationPath = null;
	public boolean finished = false;
	public String statusMessage = null;
	private Logger logger = null;

	public FileImporter(String mailBox, FileTreeList files)
	{
		try
		{
			logger = Logger.getInstance();
			this.owner = mailBox;
			this.files = files;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void importFiles()  throws Exception
	{
		logger.info("STARTING IMPORT FILES... ....");
		String lanPath = null;
		lanPath = getLanPath();
		if(lanPath == null)
		{
			String errorMsg = "Destination path in LAN is not specified.";
			logger.error( errorMsg );
			throw new Exception(errorMsg);
		}
		File lanPathFile = new File(lanPath);
		if(lanPathFile == null || (lanPathFile != null && lanPathFile.exists() == false))
		{
			logger.error("Upload Path is not available:" + lanPath);
			throw new Exception("Upload Path is not available:" + lanPath);
		}
		int result = 0;
		ImportDataManager dataMgr = ImportDataManager.getInstance();
		FileEntry entry = null;
		int docCount = 0;
		int errorCount = 0;
		for(int i=0; i<files.size(); i++)
		{
			// processedCount also counts null entries, while docCount counts only files both
			// inserted and copied.
			this.processedCount++;
			entry = (FileEntry)files.get(i);
			if(entry != null)
			{
				// Root dir and title are overwritten from the list's user id and domain id before
				// importFile sees the entry.
				entry.setRootDir(files.getUserId());
				entry.setTitle(files.getDomainId());
				result = dataMgr.importFile(entry); //insert this record into database
				// The id from importFile is stored as the entry's position. copyFile reads it back
				// to ask DocumentMgr for the target name, and 0 means the insert failed.
				entry.setPosition(result);
				files.set(i, entry);
				if(result != 0)
				{
					logger.info("Imported into database: [ResID]:" + result + ", [File]:" + entry.getRelativePath());
					try
					{
						copyFile(lanPath, entry);  //copy the file to its storage location
						// "T" marks success. The thumbnail thread is started and not joined, so
						// importFiles can return before it finishes.
						entry.setTypeFlag("T");

						if ( FileManager.isImageType(WebFormHelper.getExtension( entry.getName()) )  )
						{
							 System.out.println("debug .....................................");
							CreateThumbnailsThread thread = new CreateThumbnailsThread(result,
									files.getDomainId(), logger);
							thread.start();
						}
						docCount++;
					}
					catch (Exception ex)
					{
						// Undoes this entry's insert before rethrowing, so entries after it in the
						// list are left unprocessed.
						dataMgr.rollbackImportFile(entry);
						entry.setDescription("Failed to copy file.");
						entry.setTypeFlag("F");
						throw ex;
					}
				}
				else if(entry.isSelected())
				{
					String errorMsg = "Error: " + entry.getAbsolutePath() + " is failed to be imported into database. The logical path is " + entry.getRelativePath();
					logger.error("\n!!!" + errorMsg + "\n");
					entry.setDescription(errorMsg);
					entry.setTypeFlag("F");
				}
			}


		}
		this.finished = true;
		logger.info("\n<<<FINISHED IMPORT FILES.");

		logger.info("\n\n\n==============================SUMMARY===================================");
		logger.info("Imported File Amount: " + docCount);
	}

	private void copyFile(String lanPath, FileEntry entry) throws Exception
	{
		String srcFilePath = entry.getAbsolutePath();
		String destFilePath = DocumentMgr.getInstance().getFileName(entry.getPosition());


		try
		{
			logger.info("Copy file from "+ srcFilePath+" to "+destFilePath);
			FileCopier.copyFile(srcFilePath, destFilePath);
		}
		catch(Exception e)
		{

			logger.logException("Failed to copy file",e);
			throw e;
		}
	}


	public static String getLanPath ( )  throws Exception
	{

		return FileManager.getDateDirectory();
	}

}
