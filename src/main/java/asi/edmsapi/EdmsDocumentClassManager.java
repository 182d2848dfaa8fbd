/*
 * Gives callers one shared object for working with document classes, their attribute details and
 * their option values. Almost every method passes its arguments straight to a static DataDocType
 * call and returns that call's result. Two methods do their own work. getValueString joins
 * resolved attribute values into one '\002'-separated string. getMissingFieldsMessage splits such
 * a string and returns an HTML list of the required attributes left blank. getInstance builds the
 * object on first use and sets the static logger its error path writes to.
 */
package asi.edmsapi;

import asi.edms.data.PageResult;
import asi.edms.data.DocumentClass;
import asi.edms.data.DataDocType;
import asi.edms.data.UserSession;
import asi.utility.Logger;

import java.util.List;

public class EdmsDocumentClassManager
{
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static EdmsDocumentClassManager instance = null;
    private static String lock = "block";
    private static Logger logger = null;

    private EdmsDocumentClassManager()
    {
    }

    public static EdmsDocumentClassManager getInstance()
    {
        if (instance == null)
        {
            // Creation and logger setup run while holding the lock on the static string, so
            // concurrent first callers pass through this block one at a time.
            synchronized (lock)
            {
                try
                {
                    instance = new EdmsDocumentClassManager();
                    instance.initLogger();
                }
                catch (Exception e)
                {
                    logger.log("Error getInstance of EdmsMetadataManager: "
                            + e.getMessage());
                }
            }
        }
        return instance;
    }

    /**
     * Stores the utility Logger in the static field that the catch block in getInstance writes to.
     */
    private void initLogger() throws Exception
    {
        logger = Logger.getInstance();
    }

    public List getObjectTypes(UserSession user) throws Exception
    {
        return DataDocType.getDocObjectTypes(user);
    }

    public List getDocumentClasses(UserSession user) throws Exception
    {
        return DataDocType.getDomainDocumentClassListByContext(user);
    }

    public void addDocumentClass(UserSession user, DocumentClass dcl)
            throws Exception
    {
        DataDocType.createDocType(user, dcl);
    }

    public int addDetail(int docType, PageResult rs) throws Exception
    {
        return DataDocType.addTypeDetail(docType, rs);
    }

    public void deleteDocumentClass(UserSession user, int id) throws Exception
    {
        DataDocType.deleteFileType(user, id);
    }

    public void deleteDetail(int type) throws Exception
    {
        DataDocType.deleteTypeDetail(type);
    }

    public void updateDocumentClass(UserSession user, DocumentClass dcl)
            throws Exception
    {
        DataDocType.updateDocType(user, dcl);
    }

    public List getAttributes(int docId) throws Exception
    {
        return DataDocType.getDocTypeDetails(docId);
    }

    public int getDocumentClassCount(UserSession user) throws Exception
    {
        return DataDocType.getFileTypeNumber(user);
    }

    public DocumentClass getDocumentClass(String docName, int id) throws Exception
    {
        return DataDocType.getDocTypeByDomainAndId(docName, id);
    }

    public List getOptionValues(int docId) throws Exception
    {
        return DataDocType.getOptionValueList(docId);
    }

    public void deleteOptionValues(UserSession user, int id) throws Exception
    {
        DataDocType.deleteTypeOptValue(user, id);
    }

    public void addOptionValue(UserSession user, int optID, String value)
            throws Exception
    {
        DataDocType.addTypeOptValue(user, optID, value);
    }

    public void updateDetail(int ID, PageResult rs) throws Exception
    {
        DataDocType.updateTypeDetail(ID, rs);
    }

    /**
     * Static, unlike its neighbours; docId goes to the lookup as its decimal string and ahead of
     * name, so the argument order differs from this signature.
     */
    public static DocumentClass getDocumentClassByName(String name, int docId)
            throws Exception
    {
        return DataDocType.getDocTypeByName(String.valueOf(docId), name);
    }

    public List getResourceDocumentClasses(UserSession user, int docId) throws Exception
    {
        return DataDocType.getFolderDocTypes(user, docId);
    }

    public int appendDetail(int value, PageResult rs) throws Exception
    {
        return DataDocType.addOptTypeDetail(value, rs);
    }

    // Attribute values are joined with the '\002' separator.
    public String getValueString(String docName, int docId) throws Exception
    {
        // Stays empty when the class is not found or has no attribute list.
        String ret = "";
        // Looks the class up through the shared instance by domain name and id, the same lookup
        // getDocumentClass uses.
        DocumentClass dc = getInstance().getDocumentClass(docName, docId);
        if (dc != null)
        {
            List attributes = dc.getAttributes();
            if (attributes != null)
            {
                int size = attributes.size();
                for (int i = 0; i < size; i++)
                {
                    PageResult attribute = (PageResult) attributes.get(i);
                    // Only attributes whose getPages() is 6 add a value, resolved from their
                    // offset; null attributes and every other kind leave their slot empty.
                    if ((attribute != null) && (attribute.getPages() == 6))
                    {
                        String attrValue = WebFormHelper.resolveFileId(
                                attribute.getOffset(), docName);

                        ret = ret + attrValue;
                    }
                    // A separator follows every slot but the last, whether or not it got a value,
                    // so positions are kept: with three attributes where only the second qualifies
                    // and resolves to "v", the result is "\002v\002".
                    if (i != size - 1)
                    {
                        ret = ret + '\002';
                    }
                }
            }
        }
        return ret;
    }

    public boolean hasSelections(int type) throws Exception
    {
        return DataDocType.canUpdateEditRequired(type);
    }

    /**
     * Uses page 0 for the paged lookup.
     */
    public List getFileDocumentClasses(String docName, int type) throws Exception
    {
        return DataDocType.getFileDocTypes(docName, type, 0);
    }

    public List getFileDocumentClasses(String docName, int type, int page)
            throws Exception
    {
        return DataDocType.getFileDocTypes(docName, type, page);
    }

    /**
     * Returns an empty string when no required attribute is missing; otherwise an HTML fragment
     * naming each missing one with a leading * and a trailing <br>.
     */
    public String getMissingFieldsMessage(String docName, int fileID,
            String attrVals) throws Exception
    {
        String msg = "";
        // Each entry's getName() is shown to the user, and its getTotal() is the attribute's
        // 1-based position in attrVals.
        List attrs = DataDocType.getRequiredMetadataAttrObj(fileID);
        if (attrs != null)
        {
            int attrSize = attrs.size();
            // A null or blank value string means nothing was filled in, so every required
            // attribute is listed.
            if ((attrVals == null) || (attrVals.trim().length() == 0))
            {
                for (int i = 0; i < attrSize; i++)
                {
                    msg = msg + "*" + ((PageResult) attrs.get(i)).getName()
                            + "<br>";
                }
            }
            else
            {
                // A negative limit keeps trailing empty strings, so blank final values stay in the array.
                String[] paramValues = attrVals.split('\002'
                        + "", -1);
                int paramLength = paramValues.length;

                // Both branches apply the same test: an attribute is missing when its position
                // lies past the end of the split values or its value there is blank.
                if (paramLength < attrSize)
                {
                    // Attributes are matched by their stored position, as below.
                    for (int i = 0; i < attrSize; i++)
                    {
                        // Worked example: attrVals "a\002\002c" splits into ["a", "", "c"], length
                        // 3; an attribute at position 2 is listed because its value is blank, and
                        // one at position 4 is listed because 4 exceeds 3.
                        int indexNumber = ((PageResult) attrs.get(i)).getTotal();
                        if ((indexNumber > paramLength)
                                || (paramValues[(indexNumber - 1)].trim().length() == 0))
                        {
                            msg = msg + "*" + ((PageResult) attrs.get(i)).getName()
                                    + "<br>";
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < attrSize; i++)
                    {
                        int indexNumber = (
                                (PageResult) attrs.get(i)).getTotal();
                        if (indexNumber > paramLength)
                        {
                            msg = msg
                                    + "*"
                                    + ((PageResult) attrs.get(i)).getName()
                                    + "<br>";
                        }
                        else
                        {
                            if (paramValues[(indexNumber - 1)].trim()
                                    .length() == 0)
                            {
                                msg = msg
                                        + "*"
                                        + ((PageResult) attrs.get(i)).getName()
                                        + "<br>";
                            }
                        }

                    }

                }

            }

        }

        // The header and class name are added only when the class can be found; otherwise the bare
        // list of names is returned.
        if (msg.trim().length() > 0)
        {
            DocumentClass docClass = DataDocType.getDocTypeByDomainAndId(
                    docName, fileID);
            if (docClass != null)
            {
                msg = "Please fill in the required Attribute(s):<br>" + msg;
                msg = msg + " for the chosen Document Class <b>"
                        + docClass.getName() + "</b><br><br>";
            }
        }
        return msg;
    }
}
