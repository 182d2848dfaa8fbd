package asi.advclt.docimp;

import java.sql.Timestamp;

/**
 * Tracks one download. Status starts as "Downloading", and the start time is taken at
 * construction.
 */
public class DownloadTask
{

	private int attempts = 0;
	private int downloadId = 0;
	private String fileName = null;
	private String path = null;
	private String tempPath = null;
	private String logicalPath = null;
	public long size = 0;
	public String status = null;
	private String errorMessage = null;
	public Timestamp startTime = null;
	public Timestamp endTime = null;


	public DownloadTask(int downloadId, String fileName, String fullPath, String tempPath,
		String logicalPath, long size)
	{
		this.attempts = 0;
		this.downloadId = downloadId;
		this.fileName = fileName;
		this.path = fullPath;
		this.tempPath = tempPath;
		this.logicalPath = logicalPath;
		this.size = size;
		// This assigns the field to itself, so errorMessage stays null.
		this.errorMessage = errorMessage;
		this.startTime = new Timestamp(System.currentTimeMillis());
		this.status = "Downloading";
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getPath()
	{
		return path;
	}

	public String getLogicalPath()
	{
		return logicalPath;
	}

	public long getSize()
	{
		return size;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getStatus()
	{
		return status;
	}

	public Timestamp getStartTime()
	{
		return startTime;
	}

	public Timestamp getEndTime()
	{
		return endTime;
	}



}
