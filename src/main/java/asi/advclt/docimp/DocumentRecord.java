/*
 * Holds one document entry with its name, key, code, path, destination id and path, monitor id and
 * timestamp, filled through the seven-argument constructor or the setters. Apart from plain
 * getters and setters, getDestId also prints a debug line to standard output each time it is
 * called.
 */
package asi.advclt.docimp;

import java.sql.Timestamp;

public class DocumentRecord {

    private int monitorId = 0;
    private String name = null;
    private String note = null;
    private String key = null;
    private int destId = 0;
    private String destPath = null;
    private String path = null;
    private boolean enabled = false;
    private boolean selected = false;
    private String code = null;

	private Timestamp timestamp = null;

	/**
	 * Leaves every field at its default: null strings, zero ids, false flags and no timestamp.
	 */
	public DocumentRecord() {
    }

    public Timestamp getTimestamp() {
	    return timestamp;
    }

	/**
	 * Only name, key, destId, path, code and timestamp are stored here, so monitorId, destPath and the
	 * rest keep their defaults.
	 */
	public DocumentRecord(String name, String note, String code, String key, int destId, String path, Timestamp timestamp) {
        super();
		this.name = name;
        this.key = key;
        this.destId = destId;
        this.path = path;
        this.code = code;
		this.timestamp = timestamp;
    }

    public String getCode() {
        return code;
    }

    public int getDestId() {
        // Runs on every read, so a caller looping over many records writes one stdout line per
        // call.
        System.out.println("debug: 6  destid: " + destId);
        return destId;
    }

    public int getMonitorId() {
        return monitorId;
    }

    public String getPath() {
        return path;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

    public void setMonitorId(int monitorId) {
        this.monitorId = monitorId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDestId(int destId) {
        this.destId = destId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
