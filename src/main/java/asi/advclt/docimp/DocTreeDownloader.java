/*
 * Builds a zip of a document tree for download. prepareDownload loads the tree rows through
 * usp_s_doc_tree_simple, recreates the folders and copies or decrypts the files under <upload
 * folder>/<rootId>, zips that folder into <rootId>.zip beside it, records the zip size through a
 * second stored procedure and then deletes the folder. Both database methods share one lazily
 * created DbConnectionManager and pick the Oracle or non-Oracle call form from the DATABASE
 * property. Folder and file rows are told apart by a marker, 105 or 106, that loadDocumentTree
 * stores and copyDocuments reads back.
 */
package asi.advclt.docimp;

import asi.edms.data.StatusCache;
import asi.edmsapi.EncryptionSettings;
import asi.security.CryptoHelper;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;

/**
 * @see usp_s_doc_tree_simple
 */
public class DocTreeDownloader {
	
	/**
	 * Created on the first database call by loadDocumentTree or recordDownloadDetails and reused
	 * after that; each call borrows one connection and releases it in its finally block.
	 */
	private DbConnectionManager connectionProvider = null;
	/**
	 * Byte length of the zip most recently built by createZipFile; prepareDownload passes it on to
	 * recordDownloadDetails.
	 */
	private long zipSize = 0;
	private Logger logger = null;

	/**
	 * Synchronized because the zip size travels through the zipSize field from createZipFile to
	 * recordDownloadDetails. The order matters: copy, then zip, then record the size, then
	 * remove the copies.
	 */
	public synchronized String prepareDownload( int rootId, int userId ) throws Exception {
		List docTree = null;
		List docs = null;
		String zipFile = null;


		// the tree is loaded for the second id; the first one names the download folder
		docTree = loadDocumentTree( userId );
		// An id of 0 makes loadDocumentTree return null, and copyDocuments then copies nothing.
		copyDocuments( rootId, docTree );
		// Returns only the file name, e.g. "42.zip" for rootId 42, not the full path.
		zipFile = createZipFile( rootId );
        recordDownloadDetails( rootId, userId, this.zipSize );
		// Only the <rootId> folder is removed; the zip sits beside it in the upload folder and is
		// kept.
		deleteTempFile( rootId );
        System.out.println("Download File is created: " + zipFile );
		return zipFile;
	}
	

	/**
	 * Runs usp_s_doc_tree_simple for the id and turns each row into one DocumentInfo, in the order
	 * the procedure returns them. Under Oracle the rows come back through a cursor OUT parameter
	 * at index 2, read after execute(); other databases return the result set from executeQuery()
	 * directly.
	 */
	private List loadDocumentTree( int rootId ) throws Exception {
		List docs = new LinkedList();
        Connection con = null;
		ResultSet rs = null;
        CallableStatement stmt = null;
		String storedProc = null;
		int paramIdx = 0;
		int rs_param = 0;
		DocumentInfo doc = null;
		
		// Returns null rather than an empty list; copyDocuments treats null as nothing to copy.
		if( rootId == 0) return null;
		
		try {
			if (connectionProvider == null) {
				connectionProvider = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

			con = this.connectionProvider.getConnection();
			
			String dbType = asi.utility.AppConfig.getInstance().getProperty("DATABASE");
			if( dbType != null && dbType.equalsIgnoreCase("ORACLE") ) {
				storedProc = "{call usp_s_doc_tree_simple(?,?)}";
			} else {
				storedProc = "{call usp_s_doc_tree_simple(?)}";
			}
			
			stmt = con.prepareCall(storedProc);

			paramIdx = 1;
			stmt.setInt(paramIdx++, rootId );
			if( dbType != null && dbType.equalsIgnoreCase("ORACLE") ) {
				rs_param = paramIdx;
				stmt.registerOutParameter (rs_param, oracle.jdbc.OracleTypes.CURSOR);
				stmt.execute();
				rs = ((OracleCallableStatement) stmt).getCursor(rs_param);	
			} else {
				rs = stmt.executeQuery();
			}
			// The column names must match what the procedure selects; an unknown column label
			// makes the JDBC getter throw.
			while (rs.next()) {
		      	  int pos = 1;
				  int Res_ID = rs.getInt( "Res_ID");
				  String Res_Name = rs.getString( "Res_Name");
				  int Parent_ID = rs.getInt( "Parent_ID");
				  String FR_Type = rs.getString( "FR_Type");
				  int lvl = rs.getInt( "lvl");
				  String Physical_Path = rs.getString( "Physical_Path");
				  String Path = rs.getString( "PATH");
				  int pages = 0;
                  // 105 marks a folder entry, 106 a file entry
                  if( FR_Type.equals("D") ) {
                      pages = 105;
                  } else {
                      pages = 106;                      
                  }
				  // The 105/106 marker goes into the pages slot; copyDocuments reads it back with
				  // getPages, takes getPath as the destination below the download folder and
				  // getTitle as the source file.
				  doc = new DocumentInfo(Res_ID, Res_Name, Parent_ID, pages, lvl, Physical_Path, Path );
				  docs.add( doc );
                 }
    	} catch( Exception e) {
    		// Rethrown unchanged; the finally block still closes the result set and statement and
    		// returns the connection.
    		throw e;
		}finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				this.connectionProvider.releaseConnection(con);
			stmt = null;
			rs = null;
			con = null;
		}	
		return docs;
	}

	
	/**
	 * Each entry's path is appended straight to <upload>/<rootId> with no separator added, then
	 * backslashes become slashes on systems using "/". Example: upload folder /srv/up, rootId 42
	 * and path \A\b.pdf give /srv/up/42\A\b.pdf, then /srv/up/42/A/b.pdf. A null list returns
	 * before the folder is made.
	 */
	private void copyDocuments( int rootId, List srcDocs) throws Exception {
		String baseDir = null;
		String folder = null;
		String destDir = null;
		String fileName = null;
		DocumentInfo doc = null;
		
		if( srcDocs == null ) return;
		baseDir = getUploadFolder();
		
		destDir = baseDir + File.separator + String.valueOf(rootId);
		// Made even when the list is empty, so an empty tree still leaves a folder to zip.
		createDirectory( destDir );
		for( int i = 0; i < srcDocs.size(); i++ ) {
			doc = (DocumentInfo) srcDocs.get(i);
			fileName = doc.getPath();
			fileName = destDir + fileName;	
			if (File.separator.equals("/")){
				fileName = fileName.replace('\\','/');
			}
			// Folder rows (105) become directories; every other row is treated as a file to copy.
			if(doc.getPages() == 105 ){
				createDirectory( fileName );
			}else {
				copyFile( doc.getTitle(), fileName);
			}
		}
	}

	/**
	 * A failed copy or decryption is printed and swallowed, so the loop goes on and the zip lacks
	 * that file.
	 */
	private void copyFile( String srcFile, String destFile ) throws Exception {
		try {
			// a file stored encrypted (.enc) is given decrypted, as the web download sends it
			if (srcFile.endsWith(".enc"))
				CryptoHelper.decryptFile(srcFile, destFile, EncryptionSettings.getEncryptionKey());
			else
				FileCopier.copyFile(srcFile,destFile);
		} catch( Exception e){
			System.out.println("Failed to copy file from: " + srcFile + ", to: " + destFile );
			e.printStackTrace();
		}
	}

	/**
	 * An existing directory is left as it is; mkdirs also makes missing parents, and a false
	 * result, for example when a plain file already has that name, throws.
	 */
	private void createDirectory( String path ) throws Exception {
		File fp = new File( path );
		if (fp == null || fp.isDirectory() ) return;
		if( ! fp.mkdirs()){
			throw new Exception("Failed to create directory: " + path );
		}
	}

	/**
	 * Writes <upload>/<rootId>.zip from the contents of the <rootId> folder, stores its length in
	 * zipSize and returns just the file name.
	 */
	private String createZipFile( int rootId ) throws Exception {
		Logger log = Logger.getInstance();
		ZipCompressor zipper;
		File zip = null;
		String baseDir = null;
		String folder = null;
		String destDir = null;
		String zipFileName = null;
		
		baseDir = getUploadFolder();
		destDir = baseDir + File.separator + String.valueOf(rootId);
		zipFileName = destDir + ".zip";
		log.logInfo("create download zip file: " + zipFileName );
			
		zipper = new ZipCompressor( zipFileName );
		zipper.compress( destDir );
		zipper.close();
		zip = new File(zipFileName);
		if( zip!= null) {
			this.zipSize = zip.length();
		}
		zip = null;
		zipFileName = String.valueOf(rootId) + ".zip";
		return zipFileName; 	
	}

	/**
	 * Removes the <rootId> working folder and everything in it; exceptions go back to
	 * prepareDownload.
	 */
	private void deleteTempFile ( int rootId ) throws Exception {
		File tempFile = null;
		String baseDir = null;
		String folder = null;
		String destDir = null;
		baseDir = getUploadFolder();
		destDir = baseDir + File.separator + String.valueOf(rootId);
		tempFile = new File( destDir );
		try {
			if(tempFile != null ){
				// The folder and the copies in it are removed once the zip has been made.
				deleteRecursively( tempFile );
			}
		} catch( Exception e ){
			throw e;
		} finally {
			tempFile = null;
		}
	}

	/**
	 * Depth-first, children before their parent, because File.delete removes a directory only when
	 * it is empty; listFiles gives null for a plain file, which ends the recursion there.
	 */
	private void deleteRecursively( File f ) {
		File[] children = f.listFiles();
		if( children != null ) {
			for( int i = 0; i < children.length; i++ ) deleteRecursively( children[i] );
		}
		f.delete();
	}

	/**
	 * Reads the folder from StatusCache under the key Ftp_UploadFolder; a null or empty value
	 * throws, with a message that names FTP.FOLDER.
	 */
	private String getUploadFolder() throws Exception {
		AppConfig cfg = AppConfig.getInstance();
		String folder =  StatusCache.getValue("Ftp_UploadFolder");
		if( folder == null || folder.length() <  1 ) {
			throw new Exception( "FTP.FOLDER is not specified in configuration." );
		}				
		return folder;
	}

    /**
     * Writes one download record through a stored procedure whose name differs between Oracle and
     * other databases; parameters go in the order id, user, zip size, and prepareDownload passes
     * rootId as the id.
     */
    private void recordDownloadDetails(int docId, int userId, long zipSize ) throws Exception{
        Connection con = null;
        CallableStatement stmt = null;
        String storedProc = null;
        int paramIdx = 0;
        try {
            if (connectionProvider == null) {
                connectionProvider = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            con = this.connectionProvider.getConnection();
            String dbType = asi.utility.AppConfig.getInstance().getProperty("DATABASE");
            if( dbType != null && dbType.equalsIgnoreCase("ORACLE") ) {
                storedProc = "{call usp_i_doc_download_details_tra(?,?,?)}";
            } else {
                storedProc = "{call usp_i_doc_download_details_tran(?,?,?)}";
            }
            
            stmt = con.prepareCall(storedProc);
            paramIdx = 1;
            stmt.setInt(paramIdx++, docId );
            stmt.setInt(paramIdx++, userId  );
            stmt.setLong(paramIdx++, zipSize  );
            stmt.executeUpdate();
        } catch( Exception e) {
            throw e;
        }finally {
            if (stmt != null)  stmt.close();
            if (con != null)   this.connectionProvider.releaseConnection(con);
            stmt = null;
            con = null;
        }
    }
    
    
    

}
