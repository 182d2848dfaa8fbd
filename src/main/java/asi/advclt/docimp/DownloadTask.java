/*
 * Holds the state of one transfer: resource id and type, source path, user, target folder and
 * size, all given to the constructor. Status starts as "Downloading" and can be replaced through
 * setStatus. Size, status and both timestamps are also public fields, so outside code can change
 * them directly.
 */
package asi.advclt.docimp;

import java.sql.Timestamp;

public class DownloadTask
{

	private int attempts = 0;
	private int resId = 0;
	private String resourceType = null;
	private String sourcePath = null;
	private String userId = null;
	private String targetFolder = null;
	public long size = 0;
	public String status = null;
	private String errorMessage = null;
	public Timestamp startTime = null;
	public Timestamp endTime = null;


	public DownloadTask(int resId, String resourceType, String sourcePath, String userId,
		String targetFolder, long size)
	{
		this.attempts = 0;
		this.resId = resId;
		this.resourceType = resourceType;
		this.sourcePath = sourcePath;
		this.userId = userId;
		this.targetFolder = targetFolder;
		this.size = size;
		this.errorMessage = errorMessage;
		// Start time is the moment of construction; endTime stays null until something assigns it.
		this.startTime = new Timestamp(System.currentTimeMillis());
		this.status = "Downloading";
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	public String getTargetFolder()
	{
		return targetFolder;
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
