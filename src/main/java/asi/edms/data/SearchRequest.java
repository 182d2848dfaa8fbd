/*
 * Collects the criteria of one document search as a mutable bean: name, path and user filters,
 * three pairs of date bounds, keyword and option flags, and paging and sort settings. Fields start
 * at the declared defaults and change through setters, or all at once through the constructor that
 * reads an HttpServletRequest and parses each parameter or tests whether it is present. A few
 * setters transform their input instead of storing it. setAbstractKeyword builds a wildcard
 * pattern, and setDateRange builds a text clause that appendFileCondition joins onto
 * fileCondition, so condition text accumulates across calls on one instance.
 */
package asi.edms.data;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import asi.utility.ValueUtil;

public class SearchRequest
{
	// default values
	protected int    requestType    = 0;
	/**
	 * sortType 2 and pageSize 10 hold only until a setter runs; the request constructor overwrites
	 * sortType with whatever DocUtil.parseIntSafe returns for FreeSearchSort.
	 */
	protected int    sortType       = 2;
	protected int    pageSize       = 10;
	protected String searchName     = null;
	protected int    searchFlag     = 0;
	protected boolean templateSearch = false;
	protected boolean stemming = false;
	protected boolean fuzzySearch = false;
	protected int pendingCount = 0;
	protected boolean phonicSearch = false;
	protected boolean wordNetSynonyms = false;
	protected boolean exactPhrase = false;
	
	protected Date pendingDate= null;
	protected Date pendingEndDate= null;
	
	/**
	 * Starts at -1 and stays there unless setLastRowId is called; the request constructor does not
	 * set it.
	 */
	protected int lastRowId       = -1;
	protected int freeSearchSortType = 0;
	/**
	 * Starts as an empty string, not null, so the first appendFileCondition call produces a
	 * leading space (see appendFileCondition).
	 */
	protected String fileCondition = "";
	protected String dateCondition = null;

	protected String fileExt       = null;
	protected String filePath      = null;
	protected int filePathResId     = 0;
	protected String folderName    = null;
	protected String fileName      = null;
	protected String title         = null;
	protected String createUserId  = null;
	protected String updateUserId  = null;
	protected String createdByPerson= null;
	protected String updatedByPerson= null;

	protected Date createDateStart= null;
	protected Date createDateEnd  = null;
	protected Date updateDateStart= null;
	protected Date updateDateEnd  = null;
	protected Date accessDateStart= null;
	protected Date accessDateEnd  = null;

	/**
	 * Starts as an empty string, but setKeywords stores whatever it is given, so the request
	 * constructor leaves it null when the Keyword parameter is absent.
	 */
	protected String keywords     = "";
	protected String fileType     = null;
	protected int maxReturns   = 0;
	protected int userType     = 0;
	protected int direction    = 0;
	protected String extraCondition= null;
	protected Date lastAccessTime= null;
	protected int  extraCount     = 0;
	protected String lastFrNameSound= null;
	protected String firstFrNameSound= null;
	protected Date lastUpdateTime = null;
	
	protected String fileId = null;
	protected int versionFlag = 1;
	protected boolean allVersion = false;
	protected int wfStatus = -1;
	protected String versionNum = null;
	protected String abstractKeyword = null;
	
	public String getAbstractKeyword() {
		return abstractKeyword;
	}

	public void setAbstractKeyword(String abstractKeyword) {
		// Null and empty values are stored unchanged. Any other value is wrapped in % and every
		// single space becomes %, so "annual report" becomes "%annual%report%", and two adjacent
		// spaces give "%%".
		if(abstractKeyword==null || abstractKeyword.equals(""))
			this.abstractKeyword = abstractKeyword;
		else
			this.abstractKeyword = "%"+abstractKeyword.replaceAll(" ","%")+"%";
	}

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	/**
	 * Only requestType is set; every other field keeps its declared default.
	 */
	public SearchRequest(int requestType)
	{
		this.requestType = requestType;
	}
	
	public boolean isAllVersion() {
		return allVersion;
	}
	
	public void setAllVersion(boolean allVersion) {
		this.allVersion = allVersion;
	}

	public int getWfStatus() {
		return wfStatus;
	}
	
	public void setWfStatus(int wfStatus) {
		this.wfStatus = wfStatus;
	}
	
	public void setSearchFlag(int searchFlag) {
		this.searchFlag = searchFlag;
	}
	
	public int getSearchFlag() {
		return searchFlag;
	}
	
	/**
	 * Stores the clause in dateCondition and also appends it to fileCondition, so each call adds
	 * another clause. With from A and to B the clause is date "A~~B", and with only to B it is
	 * date "~~B". When both are null or empty the clause is "", which appendFileCondition treats
	 * as a replacement that clears fileCondition.
	 */
	public void setDateRange (String fromString, String toString) {
		String ret = "";
		if (fromString != null && !fromString.equals("")) {
			ret = "date \"" + fromString + "~~";
		}
		// Once a from part exists, any non-null to closes the quote, even an empty one: from A
		// with to "" gives date "A~~".
		if (!ret.equals("") && toString != null) {
			ret = ret + toString + "\"";
		} else if (toString != null && !toString.equals("")) {
			ret = "date \"~~" + toString + "\"";
		}
		dateCondition = ret;
		appendFileCondition(dateCondition);
	}
	
	/**
	 * Joins with one space only when the current condition is non-null and the addition is
	 * non-empty; otherwise the addition replaces the whole condition. Starting from the default
	 * "", adding X gives " X", and adding "" or null afterwards discards everything collected so
	 * far.
	 */
	public void appendFileCondition(String addCondition) {
		if (this.fileCondition != null && addCondition != null && !addCondition.equals("")) {
			this.fileCondition = this.fileCondition + " " + addCondition;
		} else {
			this.fileCondition = addCondition;
		}
	}
	
	public String getFileCondition()
	{
		return fileCondition;
	}

	public String getFileExt()
	{
		return fileExt;
	}

	public int getRequestType()
	{
		return requestType;
	}

	public String getSearchName()
	{
		return searchName;
	}

	/**
	 * Reads the same field as getSearchFlag.
	 */
	public int getSearchFlagCode()
	{
		return this.searchFlag;
	}
	
	public int getSortType()
	{
		return sortType;
	}
	
	public int getFreeSearchSortType(){
		return freeSearchSortType;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public boolean isTemplateSearch()
	{
		return templateSearch;
	}
	
	public boolean isStemming()
	{
		return stemming;
	}
	
	public boolean isFuzzySearch()
	{
		return fuzzySearch;
	}
	public boolean isPhonicSearch()
	{
		return phonicSearch;
	}
	
	public boolean isWordNetSynonyms() {
		return wordNetSynonyms;
	}

	public int getLastRowId()
	{
		return lastRowId;
	}

	public String getFolderName()
	{
		return folderName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getTitle()
	{
		return title;
	}

	public String getCreateUserId()
	{
		return createUserId;
	}
	
	public String getCreatedByPerson()
	{
		return createdByPerson;
	}

	public String getUpdateUserId()
	{
		return updateUserId;
	}
	
	public String getUpdatedByPerson()
	{
		return updatedByPerson;
	}

	public Date getCreateDateStart()
	{
		return createDateStart;
	}

	public Date getCreateDateEnd()
	{
		return createDateEnd;
	}

	public Date getUpdateDateStart()
	{
		return updateDateStart;
	}

	public Date getUpdateDateEnd()
	{
		return updateDateEnd;
	}

	public Date getAccessDateStart()
	{
		return accessDateStart;
	}

	public Date getAccessDateEnd()
	{
		return accessDateEnd;
	}

	public String getKeywords()
	{
		return keywords;
	}

	public String getFileType()
	{
		return fileType;
	}

	public int getUserType()
	{
		return userType;
	}

	public int getDirection()
	{
		return direction;
	}

	public String getExtraCondition()
	{
		return extraCondition;
	}

	public Date getLastAccessTime()
	{
		return lastAccessTime;
	}

	public String getLastFrNameSound()
	{
		return lastFrNameSound;
	}

	public String getFirstFrNameSound()
	{
		return firstFrNameSound;
	}

	public Date getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setFileExt(String string)
	{
		fileExt = string;
	}

	public void setRequestType(int i)
	{
		requestType = i;
	}

	public void setSearchName(String string)
	{
		searchName = string;
	}

	public void setSortType(int i)
	{
		sortType = i;
	}
	
	public void setFreeSearchSortType(int i){
		freeSearchSortType = i;
	}

	public void setPageSize(int i)
	{
		pageSize = i;
	}

	public void setTemplateSearch(boolean b)
	{
		templateSearch = b;
	}

	public void setStemming(boolean b)
	{
		stemming = b;
	}

	public void setFuzzySearch(boolean b)
	{
		fuzzySearch = b;
	}
	
	public void setPhonicSearch(boolean b)
	{
		phonicSearch = b;
	}
	
	public void setWordNetSynonyms(boolean wordNetSynonyms) {
		this.wordNetSynonyms = wordNetSynonyms;
	}

	public void setLastRowId(int i)
	{
		lastRowId = i;
	}

	public void setFolderName(String string)
	{
		folderName = string;
	}

	public void setFileName(String string)
	{
		fileName = string;
	}

	public void setTitle(String string)
	{
		title = string;
	}

	public void setCreateUserId(String string)
	{
		createUserId = string;
	}
	
	public void setCreatedByPerson(String string)
	{
		createdByPerson = string;
	}

	public void setUpdateUserId(String string)
	{
		updateUserId = string;
	}
	
	public void setUpdatedByPerson(String string)
	{
		updatedByPerson = string;
	}

	public void setCreateDateStart(Date date)
	{
		createDateStart = date;
	}

	public void setCreateDateEnd(Date date)
	{
		createDateEnd = date;
	}

	public void setUpdateDateStart(Date date)
	{
		updateDateStart = date;
	}

	public void setUpdateDateEnd(Date date)
	{
		updateDateEnd = date;
	}

	public void setAccessDateStart(Date date)
	{
		accessDateStart = date;
	}

	public void setAccessDateEnd(Date date)
	{
		accessDateEnd = date;
	}

	public void setKeywords(String string)
	{
		keywords = string;
	}

	public void setFileType(String string)
	{
		fileType = string;
	}

	public void setMaxReturns(int i)
	{
		maxReturns = i;
	}

	public void setUserType(int i)
	{
		userType = i;
	}

	public void setDirection(int i)
	{
		direction = i;
	}

	public void setLastFrNameSound(String string)
	{
		lastFrNameSound = string;
	}

	public void setFirstFrNameSound(String string)
	{
		firstFrNameSound = string;
	}
	
	/**
	 * Builds a multi-line dump with one name=value pair per line; fields that are null print as
	 * null.
	 */
	public String toString()
	{
		return "-Search Request:"+this.searchName + "\n" +
			   "folderName=" + folderName + "\n" +
			   "fileName="   + fileName + "\n" +
			   "fileExt="   + fileExt + "\n" +
			   "filePath="   + filePath + "\n" +
			   "createUserId=" + createUserId + "\n" +
			   "updateUserId=" + updateUserId + "\n" +
			   "createStart=" + createDateStart + "\n" +
			   "createDateEnd=" + createDateEnd + "\n" +
			   "updateDateStart=" + updateDateStart + "\n" +
			   "updateDateEnd=" + updateDateEnd + "\n" +
			   "accessDateStart=" + accessDateStart + "\n" +
			   "accessDateEnd=" + accessDateEnd + "\n" +
			   "keywords=" + keywords + "\n" +
			   "fileType=" + fileType + "\n" +
			   "maxReturns=" + maxReturns + "\n" +
			   "userType=" + userType + "\n" +
			   "sortType=" + sortType + "\n" +
			   "direction=" + direction + "\n" +
			   "firstFrNameSound=" + firstFrNameSound + "\n" +
			   "lastFrNameSound=" + lastFrNameSound + "\n" +
			   "lastLastUpdate=" + lastUpdateTime + "\n" +
			   "fileCondition=" + fileCondition + "\n" +
			   "fileExt=" + fileExt + "\n" +
			   "filePath=" + filePath+ "\n" +
			   "title=" + title+ "\n" +
			   "lastRowId=" + lastRowId+ "\n" +
			   "pageSize=" + pageSize+ "\n" +
			   "FileID=" + fileId + "\n" +
			   "allVersion="+allVersion+"\n" +
			   "wfstatus="+wfStatus+"\n" +
			   "searchFlag="+searchFlag+"\n" +
			   "freeSearchSortType="+freeSearchSortType+"\n" +
			   "isExactPhrase=" + exactPhrase + "\n" +
			   "filePathResId=" + filePathResId + "\n" +
			   "versionNum=" + versionNum + "\n" +
			   "abstractKeyword=" + abstractKeyword;
	}
	
	/**
	 * @param filePathResId The filePathResId to set.
	 */
	public void setFilePathResId(int filePathResId)
	{
		this.filePathResId = filePathResId;
	}
	/**
	 * @return Returns the filePathResId.
	 */
	public int getFilePathResId()
	{
		return filePathResId;
	}

	/**
	 * Returns the filePath field, not folderName.
	 */
	public String getFolderPath()
	{
		return filePath;
	}
	/**
	 * @param exactPhrase The exactPhrase to set.
	 */
	public void setExactPhrase(boolean exactPhrase)
	{
		this.exactPhrase = exactPhrase;
	}
	/**
	 * @return Returns the exactPhrase.
	 */
	public boolean isExactPhrase()
	{
		return exactPhrase;
	}
	/**
	 * @param fileId The fileId to set.
	 */
	public void setFileId(String fileId)
	{
		this.fileId = fileId;
	}
	/**
	 * @return Returns the fileId.
	 */
	public String getFileId()
	{
		return fileId;
	}
	/**
	 * Checkbox-style options become true whenever their parameter is present, whatever its value.
	 * Most numbers go through DocUtil.parseIntSafe, but UserType and a non-blank FreeSearchSort
	 * use Integer.parseInt, so non-numeric text in either throws NumberFormatException out of the
	 * constructor.
	 */
	public SearchRequest(HttpServletRequest req){
        // An absent search_folderId is replaced by "0" before parsing, and the result is stored as
        // filePathResId.
        int folderId = DocUtil.parseIntSafe(req.getParameter("search_folderId") != null?req.getParameter("search_folderId"):"0");
        String folderName = req.getParameter("FolderName");//folder名
        String fileName = req.getParameter("FileName");//file名
        String fileId = req.getParameter("FileId");//file id
        System.out.println("=====================\tSearch Request :fileId:"+fileId);
        String title = req.getParameter("Title");//标题
        String userTypeStr = req.getParameter("UserType");//用户类型
        System.out.println("SearchRequest:userType="+userType);
        // UserType is applied only when it has non-whitespace text; otherwise userType keeps its
        // default of 0.
        if( userTypeStr != null && userTypeStr.trim().length()>0 ){
            this.setUserType(Integer.parseInt(userTypeStr));
        }
        String keyword = req.getParameter("Keyword");//关键字
        String createUserId = req.getParameter("CreatedByPersonID");//创建者id
        String updateUserId = req.getParameter("UpdatePersonID");//更新者id
        String createPerson = req.getParameter("CreatedByPerson");//创建者name
        String updatePerson = req.getParameter("UpdateByPerson");//更新者name
        String scName = req.getParameter("search_key");
        int freeSearchSortType = DocUtil.parseIntSafe(req.getParameter("FreeSearchSort"));
        int searchFlag = DocUtil.parseIntSafe(req.getParameter("SearchType"));
        int wfStatus = DocUtil.parseIntSafe(req.getParameter("wfStatus"));
        // A presence test: a parameter sent with any value, even an empty one, sets the flag.
        boolean templateSearch =  (req.getParameter("templateFile") != null?true:false);
        boolean fuzzySearch = (req.getParameter("fuzzy") != null?true:false);
        boolean stemming = (req.getParameter("stemming") != null?true:false);
        boolean phonicSearch = (req.getParameter("phonic") != null?true:false);
        boolean wordNetSynonyms = (req.getParameter("wordNetSynonyms") != null?true:false);
        
        // Only the exact, case-sensitive value ALL gives true; "all" or any other value gives
        // false.
        boolean allVersion = (req.getParameter("versionSearch")!=null&&req.getParameter("versionSearch").equals("ALL")?true:false);
        String createDateStartStr = req.getParameter("CreationDateFrom");//开始日期1
        String createDateEndStr = req.getParameter("CreationDateEnd");	 //结束日期1
        String updateDateStartStr = req.getParameter("UpdateDateFrom");  //开始日期2
        String updateDateEndStr = req.getParameter("UpdateDateEnd");     //结束日期2
        String accessDateStartStr = req.getParameter("AccessDateFrom");  //开始日期3
        String accessDateEndStr = req.getParameter("AccessDateEnd");     //结束日期3
        String versionNum = req.getParameter("versionNum");
        
		String abstractKeyword = req.getParameter("abstract_keyword");
        
        // SearchType feeds both requestType and searchFlag here, and searchFlag is overwritten
        // again further down.
        this.setRequestType(searchFlag);
        this.setFolderName(folderName);
        this.setFileName(fileName);
        this.setFileId(fileId);
        this.setTitle(title);
        this.setKeywords(keyword);
        this.setCreateUserId(createUserId);
        this.setUpdateUserId(updateUserId);
        this.setCreatedByPerson(createPerson);
        this.setUpdatedByPerson(updatePerson);
        this.setSearchName(scName);
        // sortType takes the parseIntSafe value of FreeSearchSort, while freeSearchSortType is set
        // separately at the end with its own default.
        this.setSortType(freeSearchSortType);
        this.setSearchFlag(searchFlag);
        this.setTemplateSearch(templateSearch);
        this.setFuzzySearch(fuzzySearch);
        this.setStemming(stemming);
        this.setPhonicSearch(phonicSearch);
        this.setWordNetSynonyms(wordNetSynonyms);
        this.setCreateDateStart(DocUtil.parseDate(createDateStartStr));
        this.setCreateDateEnd(DocUtil.parseDate(createDateEndStr));
        this.setUpdateDateStart(DocUtil.parseDate(updateDateStartStr));
        this.setUpdateDateEnd(DocUtil.parseDate(updateDateEndStr));
        this.setAccessDateStart(DocUtil.parseDate(accessDateStartStr));
        this.setAccessDateEnd(DocUtil.parseDate(accessDateEndStr));
        this.setFilePathResId(folderId);
        this.setAllVersion(allVersion);
        this.setWfStatus(wfStatus);
        this.setAbstractKeyword(abstractKeyword);
        // A value with non-whitespace text is stored untrimmed, so " 2 " stays " 2 ". Null or
        // whitespace-only input becomes "", so versionNum is never null after this constructor.
        if(versionNum!=null)
        {
	        if(versionNum.trim().length()>0)
	        	this.setVersionNum(versionNum);
	        else
	        	this.setVersionNum("");
        }
        else
        	this.setVersionNum("");
        // SearchType is parsed again with Integer.parseInt, and the result replaces searchFlag. An
        // absent or non-numeric value throws NumberFormatException, which is swallowed and leaves
        // 0, while requestType keeps the earlier parseIntSafe value.
        int srh = 0 ;
        try {
			 srh = Integer.parseInt(req.getParameter("SearchType"));
		} catch (NumberFormatException e) {
		}
        this.searchFlag = srh;//搜索类型
        String tst = req.getParameter("FreeSearchSort");//排序类型
		// When ValueUtil.isBlank reports FreeSearchSort blank, freeSearchSortType becomes 3;
		// otherwise Integer.parseInt is used, so non-numeric text throws.
		if(!ValueUtil.isBlank(tst)){
			this.setFreeSearchSortType(Integer.parseInt(tst));
		}else{
			this.setFreeSearchSortType(3);
		}
	}

	/**
	 * Every field keeps its declared default, including requestType 0.
	 */
	public SearchRequest()
	{
	}
}
