/*
 * Wraps a shared pool of render clients connected to the archive rendering engine and turns its
 * catalogue into HTML option lists, account and document lookups, and range searches. The pool is
 * static and built once by getInstance from the e2Vault.Host and e2Vault.Port settings; reconnect
 * rebuilds or reinitialises it. Public methods that take no client acquire one from the pool and
 * release it in a finally block, while methods that take a RenderClient use the caller's client
 * and leave acquiring and releasing to the caller. Failures are logged and turned into empty, null
 * or message results rather than thrown.
 */
package asi.e2vault;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsOperationManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.utility.AppConfig;
import asi.utility.Logger;

import com.g1.doc1.archive.IndexSearchType;
import com.g1.doc1.archive.RenderClient;
import com.g1.doc1.archive.RenderClient.Account;
import com.g1.doc1.archive.RenderClient.Database;
import com.g1.doc1.archive.RenderClient.Document;
import com.g1.doc1.archive.RenderClientPool;

import java.net.InetAddress;
import java.util.List;
import java.util.Set;

public class RenderPoolManager{
	// -------------------------------------------------------------------------
	// member data
	private static RenderPoolManager instance = null;
	/**
	 * Stays null if construction fails in getInstance or reconnect; every method that uses the
	 * pool checks it and returns a fallback result, and only reconnect can replace it.
	 */
	private static RenderClientPool clientPool = null;
	// -------------------------------------------------------------------------
	public static RenderPoolManager getInstance(){
		if(instance == null){
			instance = new RenderPoolManager();
			try{
				// If this fails, instance has already been set, so later getInstance calls skip
				// this block and return an instance with a null pool; the pool is not retried
				// here.
				clientPool = new RenderClientPool(InetAddress.getByName(getHost()), getPort(), null, 5, 10, 0);
			}catch(Exception e){
				try{
					Logger.getInstance().logError("E2RenderManager:getInstance:", e);
				}catch(Exception e2){}
				e.printStackTrace();
			}
		}
		return instance;
	}
	// -------------------------------------------------------------------------
	private static String getHost() throws Exception{
		return AppConfig.getInstance().getProperty("e2Vault.Host");
	}
	// -------------------------------------------------------------------------
	private static int getPort() throws Exception{
		// A missing or non-numeric e2Vault.Port setting is swallowed and yields port 0.
		int port = 0;
		String strPort = "";
		try{
			strPort = AppConfig.getInstance().getProperty("e2Vault.Port");
			port = Integer.parseInt(strPort);
		}catch(Exception e){}
		return port;
	}
	// -------------------------------------------------------------------------
	public static int getSearchDays(UserSession user) throws Exception{
		// Uses the session's row count as the number of days, capped at 29: a count of 45 gives
		// 29, a count of 10 gives 10.
		int searchDays = user.getRowCount();
		if(searchDays > 29){
			searchDays = 29;
		}
		return searchDays;
	}
	// -------------------------------------------------------------------------
	public RenderClient acquireClient() throws Exception{
		// Callers that pass this client to getDatabase, getDocuments, getAccount or getDocument
		// must return it with releaseClient, since those methods do not release it.
		return (RenderClient)clientPool.getNextAvailableClient();
	}
	// -------------------------------------------------------------------------
	public void releaseClient(RenderClient p) throws Exception{
		clientPool.release(p);
	}
	// -------------------------------------------------------------------------
	public void cacheDatabases() throws Exception{
		// Passes each named database's key to ensureOperation; the same key is what
		// isDatabaseAuthorized checks for per-database access.
		RenderClient client = null;
		Object[] databases = null;
		Database tmpDatabase = null;
		String databaseKey = "";
		
		// Without a pool there is nothing to enumerate, so caching is skipped silently.
		if(clientPool == null) return;
		try{
			client = (RenderClient)clientPool.getNextAvailableClient();
			databases = client.getDatabases().toArray();
			if(databases != null){
				for(int i=0; i < databases.length; i++){
					tmpDatabase = (Database)databases[i];
					if(tmpDatabase != null){
						if(tmpDatabase.getName() != null){
							databaseKey = databaseKey(tmpDatabase.getName());
							EdmsOperationManager opManager = EdmsOperationManager.getInstance();
							opManager.ensureOperation(databaseKey);
						}
					}
				}
			}
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getInstance:", e);
			e.printStackTrace();
		}finally{
			clientPool.release(client);
		}
	}
	// -------------------------------------------------------------------------
	private String databaseKey(String databaseName){
		String theKey = null;
		if(databaseName != null){
			// Builds the per-database operation key, for example a database named CLAIMS gives
			// E2VAULT_DB_CLAIMS; a null name gives a null key.
			theKey = "E2VAULT_DB_" + databaseName;
		}
		return theKey;
	}
	// -------------------------------------------------------------------------
	public String getDatabaseOptions(String selectedDb, UserSession user) throws Exception{
		String rc = "";
		RenderClient client = null;
		Object[] databases = null;
		Database tmpDatabase = null;
		if(clientPool == null){
			return "<option>Unable to connect to rendering engine.</option>";
		}
		try{
			client = (RenderClient)clientPool.getNextAvailableClient();
			databases = client.getDatabases().toArray();
			if(databases != null){
				for(int i=0; i < databases.length; i++){
					tmpDatabase = (Database)databases[i];
					if(tmpDatabase != null){
						// Only databases the user may search appear; the database name becomes the
						// option value and its description the visible text.
						if(isDatabaseAuthorized(tmpDatabase.getName(), user)){
							if(selectedDb != null && selectedDb.equals(tmpDatabase.getName())){
								rc += "<option value=\"" + tmpDatabase.getName() + "\" selected >" + tmpDatabase.getDescription() + "</option>"; 
							}else{
								rc += "<option value=\"" + tmpDatabase.getName() + "\">" + tmpDatabase.getDescription() + "</option>";
							}
						}
					}
				}
			}
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getDatabaseList:", e);
			e.printStackTrace();
		}finally{
			if(clientPool != null){
				clientPool.release(client);
			}
		}
		// An empty result, whether no database was authorized or an error stopped the loop before
		// the first option, becomes a single message option.
		if(rc.length() == 0){
			rc = "<option>There is no authorized database.</option>";
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	private boolean isDatabaseAuthorized(String dbName, UserSession user) throws Exception{
		boolean rc = false;
		String dbKey = databaseKey(dbName);
		// The general SEARCH_E2VAULT_FILE right grants every database; otherwise the user needs
		// the right named by that database's key.
		if(EdmsSecurityManager.getInstance().checkAccessForUser("SEARCH_E2VAULT_FILE", user) == true ||
		   EdmsSecurityManager.getInstance().checkAccessForUser(dbKey, user) == true){
			rc = true;
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public String getSearchTypeOptions(String selectedDb, int selectedSearchType) throws Exception{
		String rc = "";
		RenderClient client = null;
		Object[] searchTypes = null;
		IndexSearchType tmpSearchType = null;
		if(clientPool == null){
			return "<option>Unable to connect to rendering engine.</option>";
		}
		try{
			client = (RenderClient)clientPool.getNextAvailableClient();
			// The database is looked up through getDatabase, which also makes it current on this
			// client; if that returns null the result is an empty string.
			Database tmpDB = getDatabase(client, selectedDb);
			if(tmpDB != null){
				searchTypes = tmpDB.getIndexSearches().toArray();
				if(searchTypes != null){
					for(int i=0; i < searchTypes.length; i++){
						tmpSearchType = (IndexSearchType)searchTypes[i];
						if(tmpSearchType != null){
							// Options are numbered from 1 by list position, so the first index
							// search has value 1 and is marked selected when selectedSearchType is
							// 1.
							if(selectedSearchType == (i+1)){
								rc += "<option value=\"" + String.valueOf(i+1) + "\" selected >" + tmpSearchType.getDescription() + "</option>";
							}else{
								rc += "<option value=\"" + String.valueOf(i+1) + "\">" + tmpSearchType.getDescription() + "</option>";
							}
						}
					}
				}
			}
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getSearchTypeList:", e);
			e.printStackTrace();
		}finally{
			if(clientPool != null){
				clientPool.release(client);
			}
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public Database getDatabase(RenderClient client, String selectedDb) throws Exception{
		Database tmpDB = null;
		try{
			// Changes the client's current database as a side effect, so later calls on the same
			// client work against selectedDb; an error is logged and gives null.
			client.setCurrentDatabase(selectedDb);
			tmpDB = (Database)client.getCurrentDatabase();
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getDatabase:", e);
			e.printStackTrace();
		}
		return tmpDB;
	}
	// -------------------------------------------------------------------------
	public List getDocuments(RenderClient client, String selectedDb, String pAccountNum) throws Exception{
		List rc = null;
		try{
			// Returns null when no database is given, no account matches, or a lookup fails.
			if(selectedDb != null){
				Account tmpAccount = getAccount(client, selectedDb, pAccountNum);
				if(tmpAccount != null){
					rc = tmpAccount.getDocuments();
				}
			}
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getDocuments:", e);
			e.printStackTrace();
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public Account getAccount(RenderClient client, String selectedDb, String pAccountNum) throws Exception{
		Account rc = null;
		Set accountList = null;
		try{
			Database tmpDB = getDatabase(client, selectedDb);
			if(tmpDB != null){
				// Searches for pAccountNum with the database's index search 1 and keeps the first
				// account in the returned set.
				accountList = tmpDB.searchForAccounts(tmpDB.getIndexSearch(1), pAccountNum, 1);
				if(accountList.size() > 0){
					rc = (Account)accountList.iterator().next();
				}
			}
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getAccount:", e);
			e.printStackTrace();
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public Account findAccount(String selectedDb, String pAccountNum) throws Exception{
		// Same lookup as getAccount, but acquires and releases its own pooled client and returns
		// null when there is no pool.
		Account rc = null;
		Set accountList = null;
		RenderClient client = null;
		if(clientPool == null){
			return rc;
		}else{
			try{
				client = (RenderClient)clientPool.getNextAvailableClient();
				Database tmpDB = getDatabase(client, selectedDb);
				if(tmpDB != null){
					accountList = tmpDB.searchForAccounts(tmpDB.getIndexSearch(1), pAccountNum, 1);
					if(accountList.size() > 0){
						rc = (Account)accountList.iterator().next();
					}
				}
			}catch(Exception e){
				Logger.getInstance().logError("E2RenderManager:getAccount:", e);
				e.printStackTrace();
			}finally{
				if(clientPool != null){
					clientPool.release(client);
				}
			}
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public Document getDocument(RenderClient client, String selectedDb, String pAccountNum, String selectedDocument) throws Exception{
		Document rc = null;
		try{
			List documentList = getDocuments(client, selectedDb, pAccountNum);
			if(documentList != null){
				Document tmpDocument = null;
				for(int i=0; i < documentList.size(); i++){
					tmpDocument = (Document)documentList.get(i);
					if(tmpDocument != null){
						// Matches on file name and stops at the first hit; null is returned when
						// nothing matches.
						if(tmpDocument.getFileName().equals(selectedDocument)){
							rc = tmpDocument;
							break;
						}
					}
				}
			}
		}catch(Exception e){
			Logger.getInstance().logError("E2RenderManager:getDocument:", e);
			e.printStackTrace();
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public Document findDocument(String selectedDb, String pAccountNum, String selectedDocument) throws Exception{
		// Same search as getDocument, but with a client taken from the pool and released
		// afterwards.
		Document rc = null;
		RenderClient client = null;
		if(clientPool == null){
			return rc;
		}else{
			try{
				client = (RenderClient)clientPool.getNextAvailableClient();
				List documentList = getDocuments(client, selectedDb, pAccountNum);
				if(documentList != null){
					Document tmpDocument = null;
					for(int i=0; i < documentList.size(); i++){
						tmpDocument = (Document)documentList.get(i);
						if(tmpDocument != null){
							if(tmpDocument.getFileName().equals(selectedDocument)){
								rc = tmpDocument;
								break;
							}
						}
					}
				}
			}catch(Exception e){
				Logger.getInstance().logError("E2RenderManager:getDocument:", e);
				e.printStackTrace();
			}finally{
				if(clientPool != null){
					clientPool.release(client);
				}
			}
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public String getFirstDatabaseName(UserSession user) throws Exception{
		String rc = "";
		RenderClient client = null;
		Object[] databases = null;
		Database tmpDatabase = null;
		if(clientPool == null){
			return rc;
		}else{
			try{
				client = (RenderClient)clientPool.getNextAvailableClient();
				databases = client.getDatabases().toArray();
				if(databases != null){
					for(int i=0; i < databases.length; i++){
						tmpDatabase = (Database)databases[i];
						if(tmpDatabase != null){
							// The first authorized database in the engine's order is returned; an
							// empty string means none was authorized, no pool exists or an error
							// occurred.
							if(isDatabaseAuthorized(tmpDatabase.getName(), user)){
								rc = tmpDatabase.getName();
								break;
							}
						}
					}
				}
			}catch(Exception e){
				Logger.getInstance().logError("E2RenderManager:getFirstDatabaseName:", e);
				e.printStackTrace();
			}finally{
				if(clientPool != null){
					clientPool.release(client);
				}
			}
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public String getFirstDocumentName(String selectedDb, String pAccountNum) throws Exception{
		String rc = null;
		RenderClient client = null;
		if(clientPool == null){
			// With no pool the database name itself is returned unchanged.
			return selectedDb;
		}else{
			try{
				client = (RenderClient)clientPool.getNextAvailableClient();
				List documentList = getDocuments(client, selectedDb, pAccountNum);
				if(documentList != null){
					// Takes the last element of the document list; an empty list makes get throw,
					// which is logged and leaves the result null.
					Document tmpDocument = (Document)documentList.get(documentList.size()-1);
					if(tmpDocument != null){
						rc = tmpDocument.getFileName();
					}
				}
			}catch(Exception e){
				Logger.getInstance().logError("E2RenderManager:getFirstDocumentName:", e);
				e.printStackTrace();
			}finally{
				if(clientPool != null){
					clientPool.release(client);
				}
			}
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public String getDocumentOptions(String selectedDb, String pAccountNum, String selectedDocument) throws Exception{
		String rc = "";
		RenderClient client = null;
		if(clientPool == null){
			return rc;
		}else{
			try{
				client = (RenderClient)clientPool.getNextAvailableClient();
				List documentList = getDocuments(client, selectedDb, pAccountNum);
				if(documentList != null){
					Document tmpDocument = null;
					// Walks the list backwards, so the last document is listed first, with its
					// file name as the value and its date as the text.
					for(int i=documentList.size()-1; i >= 0; i--){
						tmpDocument = (Document)documentList.get(i);
						if(tmpDocument != null){
							if(selectedDocument != null && selectedDocument.equals(tmpDocument.getFileName())){
								rc += "<option value=\"" + tmpDocument.getFileName() + "\" selected >" + tmpDocument.getDate() + "</option>"; 
							}else{
								rc += "<option value=\"" + tmpDocument.getFileName() + "\">" + tmpDocument.getDate() + "</option>"; 
							}
						}
					}
				}else{
					// Only a null list gives this message; an empty list yields an empty string.
					rc += "<option>There is no document.</option>"; 
				}
			}catch(Exception e){
				Logger.getInstance().logError("E2RenderManager:getDocumentList:", e);
				e.printStackTrace();
			}finally{
				if(clientPool != null){
					clientPool.release(client);
				}
			}
		}
		return rc;
	}
	// -------------------------------------------------------------------------
	public void reconnect() throws Exception{
		try{
			// Builds a new pool if none exists, otherwise reinitialises the existing one with
			// fresh host and port settings; any failure drops the pool to null, so later calls
			// return their fallback results until a reconnect succeeds.
			if(clientPool == null){
				clientPool = new RenderClientPool(InetAddress.getByName(getHost()), getPort(), null, 5, 10, 0);
			}else{
				clientPool.initialize(InetAddress.getByName(getHost()), getPort(), null, 5, 10, 0);
			}
		}catch(Exception e){
			clientPool = null;
			Logger.getInstance().logError("E2RenderManager:reconnect:", e);
			e.printStackTrace();
		}
	}
	// -------------------------------------------------------------------------
	public Set searchAccounts(String selectedDb, int selectedSearchCode, String pStartDate, String pEndDate, int totalRow) throws Exception{
		Set rc = null;
		RenderClient client = null;
		if(clientPool == null){
			return rc;
		}else{
			try{
				client = (RenderClient)clientPool.getNextAvailableClient();
				Database tmpDB = getDatabase(client, selectedDb);
				// If the database cannot be selected, tmpDB is null and this call throws; the
				// exception is logged and the result stays null.
				IndexSearchType iSearch = tmpDB.getIndexSearch(selectedSearchCode);
				rc = tmpDB.searchForAccountRange(iSearch, pStartDate, pEndDate, totalRow);
			}catch(Exception e){
				Logger.getInstance().logError("E2RenderManager:doSearch:", e);
				e.printStackTrace();
			}finally{
				if(clientPool != null){
					clientPool.release(client);
				}
			}
		}
		return rc;
	}
}
