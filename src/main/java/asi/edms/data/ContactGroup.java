package asi.edms.data;

/**
 * A named group of address-book contacts owned by one user.
 */
public class ContactGroup
{
	private int groupId = 0;
	private String groupName = null;
	private String userId = null;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
