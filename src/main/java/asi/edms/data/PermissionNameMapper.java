/*
 * Collapses a fine-grained permission name into a broader group name using a chain of exact,
 * case-sensitive string comparisons, taking the group of the first branch whose list contains the
 * name. The method is static and keeps no state, so callers use it without an instance and may
 * call it from any thread. Each comparison is invoked on the argument, so a null name throws
 * NullPointerException at the first check rather than being passed through.
 */
package asi.edms.data;

public class PermissionNameMapper {

	/**
	 * Maps a single permission name to the name of its permission group;
	 * names without a group are returned unchanged.
	 */
	public static String mapPermissionName(String inPermName) {
		// The null start value is never returned, because every branch, including the final else,
		// assigns a result.
		String outPermName = null;
		// For example, "DOMAIN_ENABLE" fails the user, delegate, metadata, operation and retention
		// lists and yields "DOMAIN_MANAGEMENT". A lowercase "user_add" matches nothing, because
		// equals is case-sensitive, and falls through unchanged.
		if (inPermName.equals("USER_MANAGER") || inPermName.equals("USER_ACTIVE")
				|| inPermName.equals("USER_SUSPEND") || inPermName.equals("USER_DELETE")
				|| inPermName.equals("USER_SETPWD") || inPermName.equals("USER_CHGPWD")
				|| inPermName.equals("USER_ADD") || inPermName.equals("USER_VALIDATE")
				|| inPermName.equals("USER_REGISTER") || inPermName.equals("GROUP_MANAGER")
				|| inPermName.equals("GROUP_ADD") || inPermName.equals("GROUP_EDIT")
				|| inPermName.equals("CURRENT_SESSION") || inPermName.equals("SESSION_LOGOUT")
				|| inPermName.equals("GROUP_ACTION") || inPermName.equals("USER_GETLIST"))
			outPermName = "USER_MANAGEMENT";
		else if (inPermName.equals("USER_DELEGATE") || inPermName.equals("USER_DELEGATE_LOGIN"))
			outPermName = "DELIGATE_OPERATION";
		else if (inPermName.equals("METADATA_MANAGER") || inPermName.equals("METADATA_ADD")
				|| inPermName.equals("METADATA_EDIT") || inPermName.equals("METADATA_SAVE")
				|| inPermName.equals("METADATA_OPT"))
			outPermName = "METADATA_MANAGEMENT";
		else if (inPermName.equals("OPERATION_MANAGER") || inPermName.equals("OPERATION_ADD")
				|| inPermName.equals("OPERATION_EDIT") || inPermName.equals("OPERATION_SAVE"))
			outPermName = "OPERATION_MANAGEMENT";
		else if (inPermName.equals("RETENTION_MANAGER") || inPermName.equals("RETENTION_ADD")
				|| inPermName.equals("RETENTION_EDIT") || inPermName.equals("RETENTION_HISTORY"))
			outPermName = "RETENTION_MANAGEMENT";
		else if (inPermName.equals("DOMAIN_MANAGER") || inPermName.equals("DOMAIN_ADD")
				|| inPermName.equals("DOMAIN_EDIT") || inPermName.equals("DOMAIN_SAVE")
				|| inPermName.equals("DOMAIN_ENABLE") || inPermName.equals("DOMAIN_DISABLE"))
			outPermName = "DOMAIN_MANAGEMENT";
		else if (inPermName.equals("VERSION_MANAGER") || inPermName.equals("VERSION_ADD")
				|| inPermName.equals("VERSION_EDIT"))
			outPermName = "VERSION_MANAGEMENT";
		else if (inPermName.equals("WORKFLOW_TEMPLATE_REQUEST"))
			outPermName = "WORKFLOW_MANAGEMENT";
		else if (inPermName.equals("DRIVEMAPPING_MANAGER") || inPermName.equals("DRIVEMAPPING_ADD")
				|| inPermName.equals("DRIVEMAPPING_EDIT") || inPermName.equals("DRIVEMAPPING_SAVE")
				|| inPermName.equals("DRIVEMAPPING_OPT"))
			outPermName = "DRIVEMAPPING_MANAGEMENT";
		else if (inPermName.equals("FILEADM_ADMIN_SHOW_REPORT") ||inPermName.equals("FILEADM_ADMIN_SHOW_DOC_REPORT") ||
			inPermName.equals("FILEADM_ADMIN_SHOW_USER_REPORT") ||	inPermName.equals("REPORT_REQUEST"))
			outPermName = "REPORT_OPERATION";
		else if (inPermName.equals("OPENEDMS_DESKTOP_LOGIN"))
			outPermName = "OPENEDMS_DESKTOP_LOGIN";

		else if (inPermName.equals("SYSTEM_REPORT_MANAGER"))
			outPermName = "SYSTEM_REPORT_MANAGEMENT";
		else if (inPermName.equals("CA_CERTIFICATE_MANAGER"))
			outPermName = "CA_CERTIFICATE_MANAGEMENT";
		else
			outPermName = inPermName;

		// For any non-null input the result is non-null: either a group name from the branches
		// above or the input itself.
		return outPermName;
	}

}
