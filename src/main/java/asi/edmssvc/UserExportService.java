/*
 * Writes the users, groups and group members of the session's domain to a tab-separated text file
 * and returns its path. Each line starts with a record type: 1 for a user, 2 for a group and 3 for
 * a member. Each group's member lines come directly after its group line. The file goes into an
 * Export folder on the archive drive, or into a fixed local folder when no archive drive is set,
 * and the chosen folder is created if it is missing. The instance is created on the first
 * getInstance call and holds only a logger.
 */
package asi.edmssvc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsUserManager;
import asi.utility.RoleDataAccess;
import asi.utility.CodeEntry;
import asi.utility.GroupMember;
import asi.utility.Logger;

public class UserExportService 
{
	private static UserExportService instance = null;
    private static String lock = "block";
    private Logger logger = null;
    
    private UserExportService(){}
	
	private void initUtils()throws Exception
    {
        logger = Logger.getInstance();
    }
	
	public static UserExportService getInstance()throws Exception
    {
        if(instance == null)
        {
            synchronized(lock)
            {
            	instance = new UserExportService();
            	instance.initUtils();
            }
        }
        return instance;
    }
	
	public String exportUsers(UserSession session, HttpServletRequest request)
        throws Exception
    {
        String dirName = null;
        File dir = null;
        if (FileManager.getArchiveDrive() != null) {
            dirName = FileManager.getArchiveDrive()+File.separator+"Export";
            dir = new File(dirName);
            if(!dir.exists())
                dir.mkdirs();
        } else {
            dirName = "c:\\Export";
            dir = new File(dirName);
            if(!dir.exists())
                dir.mkdirs();
        }
        // There is one file per domain name, and FileWriter truncates any earlier export with the
        // same name.
        String fileName = dirName+File.separator+"OE_"+session.getDomainName()+"_Users.txt";
        FileWriter fw = new FileWriter(fileName);
        BufferedWriter bw = new BufferedWriter(fw);
        
        // A null user or group list simply writes no lines of that kind.
        List users = EdmsUserManager.getInstance().listUsers(session);
        if (users != null) {
	        for (int i = 0; i < users.size(); i++) {
	        	writeUserLine((UserInfo)users.get(i), bw);
	        }
        }
        
        List groups = RoleDataAccess.getInstance().getGroupList(session.getDomainId());
        List members = null;
        CodeEntry group = null;
        if (groups != null) {
	        for (int i = 0; i < groups.size(); i++) {
	        	group = (CodeEntry)groups.get(i);
	        	writeGroupLine(group, bw);
	        	// member
	        	members = RoleDataAccess.getInstance().getRoleMembers(session.getDomainId(), group.getCode());
	        	if (members != null) {
	        		for (int j = 0; j < members.size(); j++) {
	        			writeMemberLine((GroupMember)members.get(j), bw);
	        		}
	        	}
	        }
        }
        
        // The buffered writer is flushed before the underlying FileWriter is closed, because
        // closing fw alone would drop text still held in the buffer.
        bw.flush();
        fw.close();
        return fileName;
    }
	
	/**
	 * Produces 19 tab-separated columns: the type marker 1, then 18 user fields ending with the
	 * login name, with no trailing tab. Full name, middle initial and access level are appended
	 * directly. Every other field is skipped when null, leaving an empty column so that later
	 * fields keep their positions.
	 */
	private void writeUserLine(UserInfo user, BufferedWriter bw) throws Exception {
		StringBuffer sb = new StringBuffer();
		String divider = "\t";
		String itemValue = null;
		sb.append("1" + divider);
		sb.append(user.getFullName());
		sb.append(divider);
		sb.append(user.getMiddleInitial());
		sb.append(divider);
		itemValue = user.getCompany();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getCity();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getEmail();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getPhotoPath();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getGroupNameAlt();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getJobTitle();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getAltEmail();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getDepartment();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getOfficePhone();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getFax();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getAddress();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getNickname();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getShortCode();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = user.getMemo();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		sb.append(user.getAccessLevel());
		sb.append(divider);
		itemValue = user.getLoginName();
		if (itemValue != null) sb.append(itemValue);
		bw.write(sb.toString());
		bw.newLine();
	}
	
	/**
	 * Writes four columns: marker 2, then name, value and extra, each left empty when null.
	 */
	private void writeGroupLine(CodeEntry group, BufferedWriter bw) throws Exception {
		StringBuffer sb = new StringBuffer();
		String divider = "\t";
		String itemValue = null;
		sb.append("2" + divider);
		itemValue = group.getName();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = group.getValue();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = group.getExtra();
		if (itemValue != null) sb.append(itemValue);
		bw.write(sb.toString());
		bw.newLine();
	}
	
	/**
	 * Writes three columns: marker 3, then the member's login and role, each left empty when null.
	 */
	private void writeMemberLine(GroupMember member, BufferedWriter bw) throws Exception {
		StringBuffer sb = new StringBuffer();
		String divider = "\t";
		String itemValue = null;
		sb.append("3" + divider);
		itemValue = member.getUserLogin();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = member.getRole();
		if (itemValue != null) sb.append(itemValue);
		bw.write(sb.toString());
		bw.newLine();
	}
}
