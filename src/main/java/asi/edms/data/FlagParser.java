package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.StringCodec;

import oracle.jdbc.OracleCallableStatement;

public class FlagParser {

    private DbConnectionManager database = null;
    private int resultCount = 0;
    private static FlagParser instance = null;

    static public FlagParser getInstance() {
        if(instance==null) {
            instance = new FlagParser();
        }

        return instance;
    }

    private FlagParser() {
    }

    public SearchResultList searchDocuments(UserSession session,SearchRequest request)
        throws Exception {

        SearchResultList result = new SearchResultList(session);

        // initialize a empty audit record
        AuditRecord record = new AuditRecord();

        result = this.searchWithState(session,request,record);

        return result;
    }

    // -----------------------------------------------------------------------
    // search the documents matching the search criteria
    //


    private SearchResultList searchWithState(UserSession session,SearchRequest request,
        AuditRecord record)
        throws Exception {

        Connection connection = null;
        CallableStatement statement = null;
        ResultSet cursor = null;
        SearchResultList result = null;
        int index = 0;
        DocumentInfo docInfo = null;
        
        String abstractKeyword = request.getAbstractKeyword();

        String db = AppConfig.getInstance().getProperty("DATABASE");
        
        try {
        	int pageSize = request.getPageSize() + 1;
        	
            AppConfig.getInstance();
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig
                                .getInstance());
            }

            connection = database.getConnection();

			String sql = "{call usp_s_doc_search2(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)}";
			if (db != null && db.equalsIgnoreCase("ORACLE")) {
				sql = "{call usp_s_doc_search2(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)}";
			}
            statement = connection.prepareCall(sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            
            int paraIndex = 1;
            statement.setString(paraIndex++, session.userId);
            statement.setString(paraIndex++, session.domainId);
            statement.setString(paraIndex++, request.getFileName());
            statement.setString(paraIndex++, request.getFileExt());
            String fileId = request.getFileId();
            if (fileId == null || fileId.equals("")) {
                statement.setString(paraIndex++, "");
            } else {
                statement.setString(paraIndex++, fileId);
            }
            int resId = request.getFilePathResId();
            // this will return (-id) if there is no path for given resource
            String docPath = this.getLogicalPath(resId);
            statement.setString(paraIndex++, docPath);
            if (request.getCreateUserId() != null) {
            	statement.setString(paraIndex++, request.getCreateUserId().toUpperCase());
            } else {
                statement.setString(paraIndex++, null);
            }
            if (request.getUpdateUserId() != null) {
            	statement.setString(paraIndex++, request.getUpdateUserId().toUpperCase());
            } else {
                statement.setString(paraIndex++, null);
            }
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getCreateDateStart());
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getCreateDateEnd());			
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getUpdateDateStart());
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getUpdateDateEnd());
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getAccessDateStart());
            statement.setDate(paraIndex++, (java.sql.Date) request.getAccessDateEnd());
            if (request.getUserType() != 0) {
            	statement.setInt(paraIndex++, request.getUserType()
                    );
            } else {
                statement.setNull(paraIndex++, java.sql.Types.INTEGER);
            }
            String fileType = request.getFileType();
            if (fileType == null || fileType.equals("")) {
                statement.setString(paraIndex++, "");
            } else {
                statement.setString(paraIndex++, fileType);
            }
            // keywords are separated by '\u0002'; each one is wrapped in LIKE wildcards
            String keywords = request.getKeywords();
            if (keywords == null || keywords.equals("")) {
                statement.setString(paraIndex++, "");

            }else{
            	String keywordPattern = keywords.replaceAll(String.valueOf('\u0002'),"");
            	if(keywordPattern == null || keywordPattern.equals("")){
            		statement.setString(paraIndex++, "");
            	}
				else 
				{
					keywordPattern = request.getKeywords();
					keywordPattern = keywordPattern.replaceAll(String.valueOf('\u0002'), "%" + '\u0002' + "%");
					keywordPattern = "%" + keywordPattern + "%";
					statement.setString(paraIndex++, keywordPattern);
				}

			}

            statement.setString(paraIndex++, request.getAbstractKeyword());
            statement.setInt(paraIndex++, request.getSortType());
            statement.setInt(paraIndex++, request.getDirection());
            String fss=request.getLastFrNameSound();
            
			if (db != null && db.equalsIgnoreCase("ORACLE")) {
				statement.setString(paraIndex++, fss);
			} else {
				if (fss==null || fss.equals("")) {
					statement.setBytes(paraIndex++, StringCodec.encode(""));
				} else {
					statement.setBytes(paraIndex++, StringCodec.encode(request.getLastFrNameSound()));
				}
			}

            if (request.getLastUpdateTime() == null) {
                statement.setTimestamp(paraIndex++, null);
            } else {
                statement.setTimestamp(paraIndex++,
                    new Timestamp(request.getLastUpdateTime().getTime()));
            }
            String title = request.getTitle();		
            if (title == null || title.equals("")) {
            	statement.setString(paraIndex++, "");
            } else {
            	statement.setString(paraIndex++, title);
            }
            statement.setBoolean(paraIndex++, request.isAllVersion());
            statement.setInt(paraIndex++, request.getWfStatus());
            statement.setInt(paraIndex++, pageSize);
            statement.setString(paraIndex++, request.getVersionNum());
            statement.setBoolean(paraIndex++, request.isTemplateSearch());
            
			if (db != null && db.equalsIgnoreCase("ORACLE")) {
				statement.registerOutParameter(paraIndex,
						oracle.jdbc.OracleTypes.CURSOR);

				statement.execute();

				cursor = ((OracleCallableStatement)statement).getCursor(paraIndex);
			} else {
				cursor = statement.executeQuery();
			}

            // get result set
            record.count = 0;
            while (cursor.next()) {
                // document id of this row
                int docId = cursor.getInt(1);

                if (record.count == 0) {
                    if (db != null && db.equalsIgnoreCase("ORACLE")) {
                        record.label = cursor.getString("FR_Name_Sound");
                    } else {
                        record.label = StringCodec.decode(cursor.getBytes("FR_Name_Sound"));
                    }
                    record.startTime = cursor.getTimestamp("Last_Update");
                }

                if (db != null && db.equalsIgnoreCase("ORACLE")) {
                    record.code = cursor.getString("FR_Name_Sound");
                } else {
                    record.code = StringCodec.decode(cursor.getBytes("FR_Name_Sound"));
                }
                record.endTime = cursor.getTimestamp("Last_Update");

                index = 1;

                docInfo = new DocumentInfo();
                docInfo.setRegion(abstractKeyword);
                docInfo.setRevision( cursor.getInt(index++) );
                docInfo.setParentId( 0 );
                docInfo.setTitle( cursor.getString(index++) );
                if(db != null && db.equalsIgnoreCase("ORACLE")) {
                    docInfo.setAuthor( cursor.getString(index++) );
                } else {
                    docInfo.setAuthor( StringCodec.decode(cursor.getBytes(index++)) );
                }
                
                docInfo.setComment( cursor.getString(index++) );
                docInfo.setSummary( cursor.getString(index++) );
                docInfo.setModifiedDate( cursor.getTimestamp(index++) );
                docInfo.setCreatedDate( cursor.getTimestamp(index++) );
                docInfo.setSize( cursor.getLong(index++) );
                docInfo.setPageCount( cursor.getInt(index++) );
                docInfo.setTag(session.domainId);

				int fileTypeId = 106;
				String fsType = cursor.getString(index++);
				if (fsType.equals("D")) {
					fileTypeId = 105;
				} else if (fsType.equals("M")) {
					fileTypeId = 136;
				} else if (fsType.equals("U")) {
					fileTypeId = 140;
				}
				docInfo.setType(fileTypeId);

                // OCR_Enabled = W clears the hidden flag
                String nameWithExt = cursor.getString("Ocr_Enabled");
                if (nameWithExt != null) {
                    if(nameWithExt.equals("W")) {
                        docInfo.setHidden( false );
                    } else {
                    	docInfo.setHidden( true );        
                    }
                } else {
                	docInfo.setHidden( true );
                }				

                nameWithExt = cursor.getString("PDF_Enabled");
                docInfo.setArchived( isActive(nameWithExt) );

                // Index_Enabled = 1 means writable, anything else read only
                nameWithExt = cursor.getString("Index_Enabled");
                if (nameWithExt != null) {
                    if (!nameWithExt.equals("1")) {
                        docInfo.setReadOnly( true );
                    } else {
                    	docInfo.setReadOnly( false );
                    }
                } else {
                	docInfo.setReadOnly( true );
                }

                int aclFlag = cursor.getInt("ACL_Flag");
                if (aclFlag == 0) {
                    docInfo.setLocked( false );
                } else {
                	docInfo.setLocked( true );   
                }

                docInfo.setNotes(cursor.getString("Notes"));
                docInfo.setMimeType(cursor.getString("User_Login"));
                docInfo.setKeywords(cursor.getString("Version_Name"));
                docInfo.setPageNumber(cursor.getInt("Rating_Total"));
                docInfo.setSortIndex(cursor.getInt("Rating_Count"));
                docInfo.setSubject(cursor.getString("File_ID"));
                docInfo.setLocation(cursor.getString("Template_Flag"));
                docInfo.setExtension(cursor.getString("Title"));
                docInfo.setOrder(cursor.getInt("WF_Prg_Status"));
                docInfo.setSourceUrl(cursor.getString("TaskName"));
                
				docInfo.setOwnerInfo(DocInquiryDao.getVersionInfo(session, docId));
				cursor.getInt("User_Type");

               	docInfo.setPlaceholder(DataDocType.getDocTypeName(docId));
               	docInfo.setPageNumber(cursor.getInt("Rating_Total"));
               	docInfo.setSortIndex(cursor.getInt("Rating_Count"));

                if (null == result)
                    result = new SearchResultList(session);

                result.add(docInfo);

                record.rowId += 1;
                record.count += 1;
                session.retryCount = cursor.getInt("Total_File_Counts");
            } // end of while (cursor.next())
            if (( request.getDirection() == 0) &&
                (record.count == 0) ) {
            	session.retryCount = 0; // means fromStart is empty now
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

        return result;
    }

    // same search, but passes the title unchanged and never resets the total count
    private SearchResultList searchWithStateSimple(UserSession session,SearchRequest request,
        AuditRecord record)
        throws Exception {

        Connection connection = null;
        CallableStatement statement = null;
        ResultSet cursor = null;
        SearchResultList result = null;
        int index = 0;
        DocumentInfo docInfo = null;
        
        String abstractKeyword = request.getAbstractKeyword();

        String db = AppConfig.getInstance().getProperty("DATABASE");
        
        try {
        	int pageSize = request.getPageSize() + 1;
        	
            AppConfig.getInstance();
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig
                                .getInstance());
            }

            connection = database.getConnection();

			String sql = "{call usp_s_doc_search2(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)}";
			if (db != null && db.equalsIgnoreCase("ORACLE")) {
				sql = "{call usp_s_doc_search2(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)}";
			}
			
            statement = connection.prepareCall(sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            
            int paraIndex = 1;
            statement.setString(paraIndex++, session.userId);
            statement.setString(paraIndex++, session.domainId);
            statement.setString(paraIndex++, request.getFileName());
            statement.setString(paraIndex++, request.getFileExt());
            String fileId = request.getFileId();
            if (fileId == null || fileId.equals("")) {
                statement.setString(paraIndex++, "");
            } else {
                statement.setString(paraIndex++, fileId);
            }
            int resId = request.getFilePathResId();
            // this will return (-id) if there is no path for given resource
            String docPath = this.getLogicalPath(resId);
            statement.setString(paraIndex++, docPath);
            if (request.getCreateUserId() != null) {
            	statement.setString(paraIndex++, request.getCreateUserId().toUpperCase());
            } else {
                statement.setString(paraIndex++, null);
            }
            if (request.getUpdateUserId() != null) {
            	statement.setString(paraIndex++, request.getUpdateUserId().toUpperCase());
            } else {
                statement.setString(paraIndex++, null);
            }
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getCreateDateStart());
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getCreateDateEnd());			
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getUpdateDateStart());
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getUpdateDateEnd());
            statement.setDate(paraIndex++, (java.sql.Date) request
                .getAccessDateStart());
            statement.setDate(paraIndex++, (java.sql.Date) request.getAccessDateEnd());
            if (request.getUserType() != 0) {
            	statement.setInt(paraIndex++, request.getUserType()
                    );
            } else {
                statement.setNull(paraIndex++, java.sql.Types.INTEGER);
            }
            String fileType = request.getFileType();
            if (fileType == null || fileType.equals("")) {
                statement.setString(paraIndex++, "");
            } else {
                statement.setString(paraIndex++, fileType);
            }
            // keywords are separated by '\u0002'; each one is wrapped in LIKE wildcards
            String keywords = request.getKeywords();
            if (keywords == null || keywords.equals("")) {
                statement.setString(paraIndex++, "");

            }else{
            	String keywordPattern = keywords.replaceAll(String.valueOf('\u0002'),"");
            	if(keywordPattern == null || keywordPattern.equals("")){
            		statement.setString(paraIndex++, "");
            	}
				else 
				{
					keywordPattern = request.getKeywords();
					keywordPattern = keywordPattern.replaceAll(String.valueOf('\u0002'), "%" + '\u0002' + "%");
					keywordPattern = "%" + keywordPattern + "%";
					statement.setString(paraIndex++, keywordPattern);
				}

			}

            statement.setString(paraIndex++, request.getAbstractKeyword());
            statement.setInt(paraIndex++, request.getSortType());
            statement.setInt(paraIndex++, request.getDirection());
            String fss=request.getLastFrNameSound();
            
			if (db != null && db.equalsIgnoreCase("ORACLE")) {
				statement.setString(paraIndex++, fss);
			} else {
				if (fss==null || fss.equals("")) {
					statement.setBytes(paraIndex++, StringCodec.encode(""));
				} else {
					statement.setBytes(paraIndex++, StringCodec.encode(request.getLastFrNameSound()));
				}
			}

            if (request.getLastUpdateTime() == null) {
                statement.setTimestamp(paraIndex++, null);
            } else {
                statement.setTimestamp(paraIndex++,
                    new Timestamp(request.getLastUpdateTime().getTime()));
            }
            String title = request.getTitle();		
			statement.setString(paraIndex++, title);
            statement.setBoolean(paraIndex++, request.isAllVersion());
            statement.setInt(paraIndex++, request.getWfStatus());
            statement.setInt(paraIndex++, pageSize);
            statement.setString(paraIndex++, request.getVersionNum());
            statement.setBoolean(paraIndex++, request.isTemplateSearch());
            
			if (db != null && db.equalsIgnoreCase("ORACLE")) {
				statement.registerOutParameter(paraIndex,
						oracle.jdbc.OracleTypes.CURSOR);

				statement.execute();

				cursor = ((OracleCallableStatement)statement).getCursor(paraIndex);
			} else {
				cursor = statement.executeQuery();
			}

            // get result set
            record.count = 0;
            while (cursor.next()) {
                // document id of this row
                int docId = cursor.getInt(1);

                if (record.count == 0) {
                    if (db != null && db.equalsIgnoreCase("ORACLE")) {
                        record.label = cursor.getString("FR_Name_Sound");
                    } else {
                        record.label = StringCodec.decode(cursor.getBytes("FR_Name_Sound"));
                    }
                    record.startTime = cursor.getTimestamp("Last_Update");
                }

                if (db != null && db.equalsIgnoreCase("ORACLE")) {
                    record.code = cursor.getString("FR_Name_Sound");
                } else {
                    record.code = StringCodec.decode(cursor.getBytes("FR_Name_Sound"));
                }
                record.endTime = cursor.getTimestamp("Last_Update");

                index = 1;

                docInfo = new DocumentInfo();
                docInfo.setRegion(abstractKeyword);
                docInfo.setRevision( cursor.getInt(index++) );
                docInfo.setParentId( 0 );
                docInfo.setTitle( cursor.getString(index++) );
                if(db != null && db.equalsIgnoreCase("ORACLE")) {
                    docInfo.setAuthor( cursor.getString(index++) );
                } else {
                    docInfo.setAuthor( StringCodec.decode(cursor.getBytes(index++)) );
                }
                
                docInfo.setComment( cursor.getString(index++) );
                docInfo.setSummary( cursor.getString(index++) );
                docInfo.setModifiedDate( cursor.getTimestamp(index++) );
                docInfo.setCreatedDate( cursor.getTimestamp(index++) );
                docInfo.setSize( cursor.getLong(index++) );
                docInfo.setPageCount( cursor.getInt(index++) );
                docInfo.setTag(session.domainId);

				int fileTypeId = 106;
				String fsType = cursor.getString(index++);
				if (fsType.equals("D")) {
					fileTypeId = 105;
				} else if (fsType.equals("M")) {
					fileTypeId = 136;
				} else if (fsType.equals("U")) {
					fileTypeId = 140;
				}
				docInfo.setType(fileTypeId);

                // OCR_Enabled = W clears the hidden flag
                String nameWithExt = cursor.getString("Ocr_Enabled");
                if (nameWithExt != null) {
                    if(nameWithExt.equals("W")) {
                        docInfo.setHidden( false );
                    } else {
                    	docInfo.setHidden( true );        
                    }
                } else {
                	docInfo.setHidden( true );
                }				

                nameWithExt = cursor.getString("PDF_Enabled");
                docInfo.setArchived( isActive(nameWithExt) );

                // Index_Enabled = 1 means writable, anything else read only
                nameWithExt = cursor.getString("Index_Enabled");
                if (nameWithExt != null) {
                    if (!nameWithExt.equals("1")) {
                        docInfo.setReadOnly( true );
                    } else {
                    	docInfo.setReadOnly( false );
                    }
                } else {
                	docInfo.setReadOnly( true );
                }

                int aclFlag = cursor.getInt("ACL_Flag");
                if (aclFlag == 0) {
                    docInfo.setLocked( false );
                } else {
                	docInfo.setLocked( true );   
                }

                docInfo.setNotes(cursor.getString("Notes"));
                docInfo.setMimeType(cursor.getString("User_Login"));
                docInfo.setKeywords(cursor.getString("Version_Name"));
                docInfo.setPageNumber(cursor.getInt("Rating_Total"));
                docInfo.setSortIndex(cursor.getInt("Rating_Count"));
                docInfo.setSubject(cursor.getString("File_ID"));
                docInfo.setLocation(cursor.getString("Template_Flag"));
                docInfo.setExtension(cursor.getString("Title"));
                docInfo.setOrder(cursor.getInt("WF_Prg_Status"));
                docInfo.setSourceUrl(cursor.getString("TaskName"));
                
				docInfo.setOwnerInfo(DocInquiryDao.getVersionInfo(session, docId));
				cursor.getInt("User_Type");

               	docInfo.setPlaceholder(DataDocType.getDocTypeName(docId));
               	docInfo.setPageNumber(cursor.getInt("Rating_Total"));
               	docInfo.setSortIndex(cursor.getInt("Rating_Count"));

                if (null == result)
                    result = new SearchResultList(session);

                result.add(docInfo);

                record.rowId += 1;
                record.count += 1;
                session.retryCount = cursor.getInt("Total_File_Counts");
            } // end of while (cursor.next())

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                database.releaseConnection(connection);
            }
        }

        return result;
    }

    public SearchResultList searchDocumentsWithCount(UserSession session,SearchRequest request)
    throws Exception {

        SearchResultList result = new SearchResultList(session);

        // initialize a empty audit record
        AuditRecord record = new AuditRecord();

        result = this.searchWithStateSimple(session,request,record);

        return result;
    }

    public SearchResultList searchByType(UserSession session, SearchRequest request)
    throws Exception {

        SearchResultList result = null;
        int searchType;


        searchType = this.getSearchType(request);
        // types 1 and 3 run the full search, the others the simple one
        if ((searchType == 3) ||
            (searchType == 1)) {
            result = this.searchDocuments(session, request);
        } else {
            result = this.searchDocumentsWithCount(session, request);
        }

        return result;
    }

    private int getSearchType(SearchRequest request) {
        int type = 0;

        if ((request.getLastFrNameSound() == null) &&
            (request.getLastUpdateTime() == null) &&
            (request.getDirection() == 1)) {
            // sequential search from the start
            type = 1;
        } else if (request.getDirection() == -1) {
            type = 4;
        } else if (request.getDirection() == -9999) {
            type = 2;
        } else if (request.getDirection() == 1) {
            type = 3;
        } else {
            type = 1;
        }

        return type;
    }

    public String getLogicalPath(int resId) throws Exception {
        String logicalPath = "";
        Connection c = null;
        CallableStatement proc = null;

        try {
            // get a connection to the database
            if (database == null) {
                database = DbConnectionManager.getInstance(AppConfig
                                .getInstance());
            }
            c = database.getConnection();

            // prepare the query
            String sql = "SELECT Logical_Path FROM Doc_Logical_Path WHERE Res_ID = ? ";
            proc = c.prepareCall(sql);

            int index = 1;
            proc.setInt(index++, resId);

            ResultSet rs = proc.executeQuery();
            if (rs.next()) {
                logicalPath = rs.getString(1);
            } else {
                if (resId > 0) {
                    //no logical path
                    logicalPath = "-" + resId; //not valid one
                }
            }

        } catch (Exception ex) {
            throw ex;
        } finally {
            if (proc != null) {
                proc.close();
            }
            if (c != null) {
                database.releaseConnection(c);
            }
            c = null;
        }

        return logicalPath;
    }

    public static String getPhysicalPath(int resId) throws Exception {
        String logicalPath = null;
        Connection c = null;
        CallableStatement proc = null;
        DbConnectionManager database = null;
        try {
            // get a connection to the database
            database = DbConnectionManager.getInstance(AppConfig.getInstance());
            c = database.getConnection();

            // prepare the query
            String sql = "SELECT l.Physical_Path ";
            sql += " FROM Doc_Resources d, Doc_Storage_Locations l";
            sql += " WHERE d.Doc_Resource_ID = ? ";
            sql += " AND d.FSL_ID = l.FSL_ID ";
            proc = c.prepareCall(sql);

            int index = 1;
            proc.setInt(index++, resId);

            ResultSet rs = proc.executeQuery();
            if (rs.next()) {
                logicalPath = rs.getString(1);
            }

        } catch (Exception ex) {
            throw ex;
        } finally {
            if (proc != null) {
                proc.close();
            }
            if (c != null) {
                database.releaseConnection(c);
            }
            proc = null;
            c = null;
        }

        return logicalPath;
    }

    public static boolean isActive(String name) {
        boolean active = false;

        if (name != null) {
            if (!name.equals("W")) {
                active = true;
            }
        } else {
            active = true;
        }

        return active;
    }

}
