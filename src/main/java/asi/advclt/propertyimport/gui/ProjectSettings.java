/*
 * Holds the upload project's settings in one shared instance that reads upload.ini from the
 * working directory the first time getInstance runs. Setters change only memory; save writes every
 * field back as properties, with the source list flattened into sourceCount plus keys source0,
 * source1 and so on, and load reads the same keys. Instances made with the public constructor
 * start from the field defaults and load nothing.
 */
package asi.advclt.propertyimport.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Project settings, stored in upload.ini.
 */

public class ProjectSettings {

    /**
     * Absolute paths as strings; after setSourceFiles it holds sourceCount entries.
     */
    private LinkedList sourceFiles = null;

    private int sourceCount = 0;

    private String destination = "";

    private int targetId = 0;

    private int dateRangeOption = 0;

    private String dateRangeValue = "";

    private int creationModel = 0;

    private String filters = "";

    private int scheduledTime = 10;

    private int scheduledUnit = 1;

    private String keepFolder = "";

    /**
     * Stored as "h:m:s" without zero padding, for example "9:5:7" for 09:05:07; empty until set or
     * loaded.
     */
    private String scheduledTimeOfDay = "";
    
    private boolean metadataRequired = true;

    private boolean compressed = false;
    
    private boolean pdfConverted = false;
    
    private boolean scheduled = false;

    private boolean keepFile = false;

    private static ProjectSettings instance = null;

    /**
     * Creates a new ProjectSettings object.
     */
    public ProjectSettings() {
        super();
    }

    /**
     * The first call creates the instance and loads the file; later calls return that same object.
     */
    public static ProjectSettings getInstance() {
        if (instance == null) {
            instance = new ProjectSettings();
            instance.init();
        }

        return instance;
    }

    private void init() {
        this.load();
    }

    public String getDestination() {
        return destination;
    }

    public int getTargetId() {
        return targetId;
    }
    
    /**
     * Returns today's date at the stored "h:m:s" time of day; fields that cannot be parsed are left at the current time.
     */
    public Date getScheduledTimeOfDay(){
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    	try{
    		// All three parts are parsed before any is set, so "9:x:7" throws and leaves the whole
    		// time at now; an empty string splits into one element and is skipped the same way.
    		// Calendar's default leniency rolls an hour of 25 into 01:00 of the next day.
    		String[] els = this.scheduledTimeOfDay.split(":");
        	if (els.length == 3){
        		int hour = Integer.parseInt(els[0]);
        		int minute = Integer.parseInt(els[1]);
        		int second = Integer.parseInt(els[2]);
        		cal.set(Calendar.HOUR_OF_DAY,hour);
        		cal.set(Calendar.MINUTE,minute);
        		cal.set(Calendar.SECOND,second);
        	}
    	}catch(Exception e){    		
    	}
    	return cal.getTime();
    }

    public String getKeepFolder() {
        return keepFolder;
    }

    public String getDateRangeValue() {
        return dateRangeValue;
    }

    public int getDateRangeOption() {
        return dateRangeOption;
    }

    public int getCreationModel() {
        return creationModel;
    }

    public int getScheduledTime() {
        return scheduledTime;
    }

    public int getScheduledUnit() {
        return scheduledUnit;
    }

    public String getFilters() {
        return filters;
    }


    public void setDestination(String destination) {
        this.destination = destination;
    }


    public void setTargetId(int id) {
        this.targetId = id;
    }
    
    public void setScheduledTimeOfDay(Date time) {
        // Only hour, minute and second are kept; the date part of the argument is dropped.
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        this.scheduledTimeOfDay = new StringBuffer().append(String.valueOf(hour)).append(":").append(String.valueOf(minute)).append(":").append(String.valueOf(second)).toString();
    }

    public void setKeepFolder(String file) {
        this.keepFolder = file;
    }
    
    public void setDateRangeValue(String timeRange) {
        this.dateRangeValue = timeRange;
    }

    public void setDateRangeOption(int option) {
        this.dateRangeOption = option;
    }
    
    public void setCreationModel(int creationModel) {
        this.creationModel = creationModel;
    }

    public void setScheduledTime(int scheduleTime) {
        this.scheduledTime = scheduleTime;
    }
    
    public void setScheduledUnit(int unit) {
        this.scheduledUnit = unit;
    }


    public void setFilters(String filters) {
        this.filters = filters;
    }

    public boolean isMetadataRequired() {
        return this.metadataRequired;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public boolean isPdfConverted() {
        return this.pdfConverted;
    }

    public boolean isScheduled() {
        return this.scheduled;
    }

    public boolean isKeepFile() {
        return this.keepFile;
    }    

    public void setMetadataRequired(boolean b) {
        this.metadataRequired = b;
    }

    public void setCompressed(boolean b) {
        this.compressed = b;
    }

    public void setPdfConverted(boolean b) {
        this.pdfConverted = b;
    }

    public void setScheduled(boolean b) {
        this.scheduled = b;
    }

    public void setKeepFile(boolean b) {
        this.keepFile = b;
    }


    public File[] getSourceFiles() {
        // The array is sized from sourceCount; with no file loaded and no setSourceFiles call, the
        // count is 0 and an empty array comes back even though the list is still null.
        File[] files = new File[sourceCount];

        for (int i = 0; i < sourceCount; i++) {
            String name = (String) sourceFiles.get(i);

            files[i] = new File(name);
        }

        return files;
    }

    public void setSourceFiles(File[] files) {
        // Replaces the whole list; each entry is stored as an absolute path, so relative files are
        // fixed against the current working directory.
        sourceCount = files.length;
        sourceFiles = new LinkedList();

        for (int i = 0; i < sourceCount; i++) {
            String path = files[i].getAbsolutePath();
            sourceFiles.add(path);
        }
    }

    private void saveSources(Properties p) {
        // Entry i is written under the key "source" followed by i, e.g. source0, source1.
        for (int i = 0; i < sourceCount; i++) {
            String name = (String) sourceFiles.get(i);
            p.setProperty(new StringBuffer().append("source").append(String.valueOf(i)).toString(),
                name);
        }
    }

    private void loadSources(Properties p) {
        // Relies on sourceCount having been read first; missing keys are skipped.
        sourceFiles = new LinkedList();

        for (int i = 0; i < sourceCount; i++) {
            String name = p.getProperty(new StringBuffer().append("source").append(String.valueOf(i)).toString());

            if (name != null) {
                sourceFiles.add(name);
            }
        }
    }

    public void save() {
        try {
            // Overwrites upload.ini in the working directory; any failure is only printed.
            FileOutputStream os = new FileOutputStream("upload.ini");
            Properties p = new Properties();
            p.setProperty("sourceCount", String.valueOf(sourceCount));
            // String fields must not be null: Properties rejects null values, and the exception
            // ends the save in the catch below.
            p.setProperty("destination", destination);
            p.setProperty("targetId", String.valueOf(targetId));
            p.setProperty("keepFolder", keepFolder);
            // The date range uses the keys dateRageValue and dateRageOption; load reads the same
            // spellings, so both places must change together.
            p.setProperty("dateRageValue", dateRangeValue);
            p.setProperty("dateRageOption", String.valueOf(dateRangeOption));
            p.setProperty("creationModel", String.valueOf(creationModel));
            p.setProperty("scheduledTime", String.valueOf(scheduledTime));
            p.setProperty("scheduledUnit", String.valueOf(scheduledUnit));
            p.setProperty("filters", filters);
            p.setProperty("metadataRequired", String.valueOf(metadataRequired));
            p.setProperty("compressed", String.valueOf(compressed));
            p.setProperty("pdfConverted", String.valueOf(pdfConverted));
            p.setProperty("scheduled", String.valueOf(scheduled));
            p.setProperty("keepFile", String.valueOf(keepFile));
            p.setProperty("scheduledTimeOfDay", scheduledTimeOfDay);
           
            saveSources(p);
            p.store(os, null);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load() {
        try {
            // A missing or unreadable file leaves every field at its current value, since all
            // exceptions are swallowed.
            FileInputStream is = new FileInputStream("upload.ini");
            Properties p = new Properties();
            p.load(is);
            is.close();

            String name = null;
            // String keys are optional and keep the current value when absent.
            name = p.getProperty("destination");
            if (name != null){
                destination = name;
            }
            name = p.getProperty("keepFolder");
            if (name != null){
                keepFolder = name;
            }
            name = p.getProperty("dateRageValue");
            if (name != null){
                dateRangeValue = name;
            }
            name = p.getProperty("filters");
            if (name != null){
            	filters = name;
            }
            name = p.getProperty("scheduledTimeOfDay");
            if (name != null){
            	scheduledTimeOfDay = name;
            }
            // Numeric keys are parsed in this order; a missing or malformed one throws and stops
            // the load there, so every field after it, including the booleans and the sources,
            // keeps its earlier value.
            sourceCount = Integer.parseInt(p.getProperty("sourceCount"));
            targetId = Integer.parseInt(p.getProperty("targetId"));

            dateRangeOption = Integer.parseInt(p.getProperty("dateRageOption"));
            creationModel = Integer.parseInt(p.getProperty("creationModel"));
            scheduledTime = Integer.parseInt(p.getProperty("scheduledTime"));
            scheduledUnit = Integer.parseInt(p.getProperty("scheduledUnit"));
            
            // Boolean.valueOf yields false for a missing key or any text other than "true",
            // ignoring case.
            metadataRequired =  Boolean.valueOf(p.getProperty("metadataRequired")).booleanValue();
            compressed =  Boolean.valueOf(p.getProperty("compressed")).booleanValue();
            pdfConverted =  Boolean.valueOf(p.getProperty("pdfConverted")).booleanValue();
            scheduled =  Boolean.valueOf(p.getProperty("scheduled")).booleanValue();
            keepFile =  Boolean.valueOf(p.getProperty("keepFile")).booleanValue();

            // Must come after sourceCount is parsed, since it reads that many source keys.
            loadSources(p);

        } catch (Exception e) {
        }
    }
}
