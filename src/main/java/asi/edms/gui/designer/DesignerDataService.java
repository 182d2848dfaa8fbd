package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.DesktopServiceClient;
import asi.edms.data.OperatorUser;

import java.util.LinkedList;
import java.util.List;

/**
 * Server look-ups of the designer.
 */
public class DesignerDataService
{
    private static DesignerDataService instance = null;

    /**
     * Created on the first call and shared afterwards.
     */
    public static DesignerDataService getInstance()
    {
        if (instance == null)
            instance = new DesignerDataService();
        return instance;
    }

    /**
     * The users of a group; an empty list when the server cannot be asked.
     */
    public List getGroupMembers(String groupId)
    {
        try
        {
            // get_user_list takes the group id from the mobile field
            OperatorUser options = new OperatorUser("", "", "", "", "", "", groupId);
            return DesktopServiceClient.getInstance().getUserList(options);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new LinkedList();
        }
    }
}
