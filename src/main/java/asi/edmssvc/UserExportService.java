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
    private Logger utils = null;
    
    private UserExportService(){}
	
	private void initUtils()throws Exception
    {
        utils = Logger.getInstance();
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
        String fileName = dirName+File.separator+"OE_"+session.getDomainName()+"_Users.txt";
        FileWriter fw = new FileWriter(fileName);
        BufferedWriter bw = new BufferedWriter(fw);
        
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
        
        bw.flush();
        fw.close();
        return fileName;
    }
	
	private void writeUserLine(UserInfo obj, BufferedWriter bw) throws Exception {
		StringBuffer sb = new StringBuffer();
		String divider = "\t";
		String itemValue = null;
		sb.append("1" + divider);
		sb.append(obj.getFullName());
		sb.append(divider);
		sb.append(obj.getMiddleInitial());
		sb.append(divider);
		itemValue = obj.getCompany();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getCity();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getEmail();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getPhotoPath();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getGroupNameAlt();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getJobTitle();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getAltEmail();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getDepartment();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getOfficePhone();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getFax();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getAddress();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getNickname();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getShortCode();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getMemo();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		sb.append(obj.getAccessLevel());
		sb.append(divider);
		itemValue = obj.getLoginName();
		if (itemValue != null) sb.append(itemValue);
		bw.write(sb.toString());
		bw.newLine();
	}
	
	private void writeGroupLine(CodeEntry obj, BufferedWriter bw) throws Exception {
		StringBuffer sb = new StringBuffer();
		String divider = "\t";
		String itemValue = null;
		sb.append("2" + divider);
		itemValue = obj.getName();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getValue();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getExtra();
		if (itemValue != null) sb.append(itemValue);
		bw.write(sb.toString());
		bw.newLine();
	}
	
	private void writeMemberLine(GroupMember obj, BufferedWriter bw) throws Exception {
		StringBuffer sb = new StringBuffer();
		String divider = "\t";
		String itemValue = null;
		sb.append("3" + divider);
		itemValue = obj.getUserLogin();
		if (itemValue != null) sb.append(itemValue);
		sb.append(divider);
		itemValue = obj.getRole();
		if (itemValue != null) sb.append(itemValue);
		bw.write(sb.toString());
		bw.newLine();
	}
}
