/*
 * Builds one WorkflowDefinition from workflow XML as a SAX handler. startElement creates a fresh
 * holder when a container opens, such as a step, assignment, operator, monitor, matrix entry or
 * one of their lists. characters sends the URL-decoded text of each leaf element to a setter on
 * whichever holder is current. endElement attaches the finished holder to its parent, for example
 * an operator to the current operator list or a step to the template. Because all holders are
 * shared fields, elements must nest as the tag comments show. Read getTemplate once parsing ends.
 */
package asi.edms.data;

import java.net.URLDecoder;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WorkflowXmlHandler
    extends DefaultHandler
{
	// Actual workflow template
	protected WorkflowDefinition template = null;

	// Workflow template tags
	String domainId = "";
	/**
	 * Tag names are compared with the local name of each element. The domainId field above holds
	 * the text of domain-id and is used when docClassId is parsed, so domain-id must come before
	 * docClassId in the document.
	 */
	String domainIdKey          = "domain-id";
	String ownerIdKey           = "owner-id";
	String nameKey              = "name";
	String templateIdKey        = "templateId";
	String timestampKey         = "timestamp";
	String submitFolderIdKey    = "submitFolderId";
	String validatedKey         = "validated";
	String docClassIdKey        = "docClassId";
	String autoSubmitKey        = "autoSubmit";
	String autoVersionKey       = "autoVersion";
	String needSignatureKey     = "needSignature";
	String allowChangeKey       = "allowChange";
	String directSubmitKey      = "directSubmit";
	String validateBackupUserKey= "validateBackupUser";
	String folderClassGeneratorKey = "folderClassGenerator";
	String remindDaysKey        = "remindDays";
	String monitorsKey          = "monitors";
	String monitorKey           = "monitor";
	String notifyMethodKey      = "notifyMethod";
	String targetFolderOptionKey= "targetFolderOption";

	// Start Step
	String submissionStepKey     = "Submission-Step";
	String startNameKey          = "startName";
	String checkViewKey          = "checkView";
	String startAsgnIdKey        = "startAsgnId";
	String startOperatorsKey     = "startOperators";
	String startMatrixKey        = "startMatrix";


	// End Step
	String distributionStepKey   = "Distribution-Step";
	String endNameKey            = "endName";
	String distributionMethodKey = "distributionMethod";
	String notificationPolicyKey = "notificationPolicy";
	String showDocumentKey       = "showDocument";
	String endAsgnIdKey          = "endAsgnId";
	String endOperatorsKey       = "endOperators";

	String wfTemplateContributionKey     = "WFTemplateContribution";
	String templateResIdKey         = "templateContribution-resId";
	String templateToPdfKey         = "templateContribution-toPdf";
	String templateWatermarkKey     = "templateContribution-watermark";
	String templateSendToSubmitterKey = "templateContribution-sendToSubmitter";

	// Tag used in Assignment Details
	//<Assignment-Info><assignment-name>Assignment1</assignment-name><assignment-notificationPolicy>
	// 0</assignment-notificationPolicy><assignment-duration>-1</assignment-duration><assignment-durationType>
	// 0</assignment-durationType><assignment-prevId>-1</assignment-prevId><assignment-rejId>-1</assignment-rejId>
	// <assignment-agrId>-1</assignment-agrId><assignment-typeId>0</assignment-typeId><assignment-notifyAll>
	// false</assignment-notifyAll><assignment-operators></assignment-operators><assignment-matrix></assignment-matrix>
	// </Assignment-Info>
	String assignmentInfoKey            = "Assignment-Info";
	String assignmentNameKey            = "assignment-name";
	String assignmentNotificationPolicyKey= "assignment-notificationPolicy";
	String assignmentDurationKey        = "assignment-duration";
	String assignmentDurationTypeKey    = "assignment-durationType";
	String assignmentPrevIdKey          = "assignment-prevId";
	String assignmentRejIdKey           = "assignment-rejId";
	String assignmentAgrIdKey           = "assignment-agrId";
	String assignmentTypeIdKey          = "assignment-typeId";
	String assignmentNotifyAllKey       = "assignment-notifyAll";
	String assignmentOperatorsKey       = "assignment-operators";
	String assignmentMatrixKey          = "assignment-matrix";

	// Operator tags
	String operatorKey          = "operator";
	String operatorIdKey        = "operatorId";
	String operatorNameKey      = "operatorName";
	String operatorTypeKey      = "operatorType";
	/**
	 * Accumulates the text of the current element across characters calls; both startElement and
	 * endElement reset it, so it never spans two elements.
	 */
	String textBuffer           = "";

	// Monitors
	// <monitor><monitorId>54321</monitorId><monitorName>NAME</monitorName><monitorType>0</monitorType>
	// <monitorMethod>0</monitorMethod></monitor>;
	String monitorIdKey         = "monitorId";
	String monitorNameKey       = "monitorName";
	String monitorTypeKey       = "monitorType";
	String monitorMethodKey     = "monitorMethod";

	// matrix
	// <matrix><currentOperatorId></currentOperatorId><currentOperatorName></currentOperatorName>
	// <currentOperatorType></currentOperatorType><actionType>0</actionType><nextOperatorId></nextOperatorId>
	// <nextOperatorName></nextOperatorName><nextOperatorType></nextOperatorType></matrix>
	String matrixKey                 = "matrix";
	String currentOperatorIdKey      = "currentOperatorId";
	String currentOperatorNameKey    = "currentOperatorName";
	String currentOperatorTypeKey    = "currentOperatorType";
	String actionTypeKey             = "actionType";
	String nextOperatorIdKey         = "nextOperatorId";
	String nextOperatorNameKey       = "nextOperatorName";
	String nextOperatorTypeKey       = "nextOperatorType";

	// Hold current XML tag
	protected String currentElement = null;
	/**
	 * Set when Submission-Step or Distribution-Step opens, then read by later leaf elements and by
	 * the closing of WFTemplateContribution.
	 */
	protected WFStartStep  startStep= null;
	protected WFEndStep    endStep  = null;

	protected List assignmentList  = null;  // List of assignments
	/**
	 * One field serves all three operator lists, and each opening of an operators element replaces
	 * it with a new list, so an operator element must sit inside one of them.
	 */
	protected List operatorList    = null;  // Hold list of operators will be reassigned to Start/End/Assignment
	protected Operator operator    = null;  // Single operator parsed

	// <monitors>[<monitor>...</monitor>]</monitors>
	protected List monitorList       = null;  // Hold list of monitors will be reassigned to Template
	protected OperatorRef monitor = null;  // Single monitor parsed

	protected WFAssignments  assignments  = null; // Assignment object
                                                // Need add assignemt data into Template when </Assignment-Info> matched
	protected WFTemplateContribution templateContribution= null;
	/**
	 * Shared by the start matrix and the assignment matrix; each opening replaces it, so a matrix
	 * element must sit inside one of the two.
	 */
	protected List matrixList        = null;         // Hold list of matrix
	protected OperatorPair  matrixEntry   = null;    // Single entry parsed

	// Init the members
    public WorkflowXmlHandler()
    {
        // A handler fills a single template and keeps its assignment list between documents, so
        // each document needs its own handler.
        template = new WorkflowDefinition();
    }

    /**************************************************************************************/

    public void startElement (String uri, String name, String qName, Attributes atts)
    throws SAXException
    {
        // Text collection restarts for each element. The local name, not qName, is matched here
        // and kept for characters to route text.
        textBuffer = "";
        currentElement = name;

        if (currentElement.equals(assignmentInfoKey))
        {
            startAssignment(atts);
        }
        else if (currentElement.equals(submissionStepKey))
        {
            startStep = new WFStartStep();
        }
        else if (currentElement.equals(distributionStepKey))
        {
            endStep = new WFEndStep();
        }
        else if (currentElement.equals(wfTemplateContributionKey))
        {
            templateContribution = new WFTemplateContribution();  // New object
        }
        else if (currentElement.equals(startOperatorsKey))
        {
            operatorList = new LinkedList();  // Used by Start Node
        }
        else if (currentElement.equals(endOperatorsKey))
        {
            operatorList =  new LinkedList(); // Used by End Node
        }
        else if (currentElement.equals(assignmentOperatorsKey))
        {
            operatorList = new LinkedList();    // Used by Assignment Node
        }
        else if (currentElement.equals(operatorKey))
        {
            operator = new Operator();      // New job operator
        }
        else if (currentElement.equals(monitorsKey))
        {
            monitorList = new LinkedList();
        }
        else if (currentElement.equals(monitorKey))
        {
            monitor = new OperatorRef();
        }
        else if (currentElement.equals(startMatrixKey))
        {
            matrixList = new LinkedList(); // Start Node
        }
        else if (currentElement.equals(assignmentMatrixKey))
        {
            matrixList = new LinkedList(); // Assignment Node
        }
        else if (currentElement.equals(matrixKey))
        {
            matrixEntry = new OperatorPair();      // New Pair
        }
    }

    /**
     * SAX may deliver an element's text in several chunks, so each chunk is appended to textBuffer
     * and the whole buffer is decoded and applied again. The last call wins: "Revi" followed by
     * "ew" first sets name to "Revi" and then to "Review".
     */
    public void characters (char ch[], int offset, int len)
    throws SAXException
    {
        String str = new String (ch, offset, len);
        textBuffer += str;
        String txt = decodeText(textBuffer);

        // Whitespace-only text, such as indentation between tags, and text that URLDecoder rejects
        // both come back as null and set nothing.
        if (txt == null)
        {
            return;
        }

        // The integer setters below use Integer.parseInt, so non-numeric text throws
        // NumberFormatException, which propagates out of the SAX parse.
        if (currentElement.equals(nameKey))
        {
            template.setName(txt);
        }
        else if (currentElement.equals(submitFolderIdKey))
        {
            template.setSubmitFolderId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(validatedKey))
        {
            template.setValidated(Integer.parseInt(txt));
        }
        else if (currentElement.equals(docClassIdKey))
        {
            // The docClassId text is a ";"-separated id list resolved in the domain taken from
            // domain-id, and the resulting list goes to setSteps.
            template.setSteps(parseOperatorList(txt, domainId));
        }
        else if (currentElement.equals(autoSubmitKey))
        {
        	template.setAutoSubmit(parseBoolean(txt));
        }
        else if (currentElement.equals(autoVersionKey))
        {
        	template.setEnabled(parseBoolean(txt));
        }
        else if (currentElement.equals(needSignatureKey))
        {
        	template.setReassignable(parseBoolean(txt));
        }
        else if (currentElement.equals(allowChangeKey))
        {
        	template.setSingleApprove(parseBoolean(txt));
        }
        else if (currentElement.equals(directSubmitKey))
        {
            template.setVisible(parseBoolean(txt));
        }
        else if (currentElement.equals(validateBackupUserKey))
        {
            template.setModified(parseBoolean(txt));
        }
        else if (currentElement.equals(folderClassGeneratorKey))
        {
            template.setFolderGenerator(txt);
        }
        else if (currentElement.equals(remindDaysKey))
        {
            template.setReminderDays(Integer.parseInt(txt));
        }
        else if (currentElement.equals(notifyMethodKey))
        {
            template.setSortOrder(Integer.parseInt(txt));
        }
        else if (currentElement.equals(targetFolderOptionKey))
        {
            template.setTargetFolderOption(Integer.parseInt(txt));
        }
        else if (currentElement.equals(templateIdKey))
        {
            template.setTemplateId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(domainIdKey))
        {
            // Kept in the handler for the docClassId lookup rather than stored on the template.
            domainId = txt;
        }
        else if (currentElement.equals(ownerIdKey))
        {
            template.setOwnerId(txt);
        }
        else if (currentElement.equals(timestampKey))
        {
            // An unparsable timestamp becomes the current time inside parseTimestamp.
            template.setUpdateDate(parseTimestamp(txt));
        }
        // Start Tag parsing,
        else if (currentElement.equals(startNameKey))
        {
            // Step leaf elements need their Submission-Step or Distribution-Step opened first,
            // because startStep and endStep are null until then.
            startStep.setName(txt);
        }
        else if (currentElement.equals(endNameKey))
        {
            endStep.setName(txt);
        }
        else if (currentElement.equals(startAsgnIdKey))
        {
            startStep.setAssignmentId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(endAsgnIdKey))
        {
            endStep.setAssignmentId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(checkViewKey))
        {
            startStep.setCheckViewPermission(parseBoolean(txt));
        }
        else if (currentElement.equals(distributionMethodKey))
        {
            endStep.setDistributionMethod(Integer.parseInt(txt));
        }
        else if (currentElement.equals(notificationPolicyKey))
        {
            endStep.setNotificationPolicyId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(showDocumentKey))
        {
            endStep.setShowDocument(parseBoolean(txt));
        }


        // Assignments
        //<Assignment-Info><assignment-name>Assignment1</assignment-name>
        else if (currentElement.equals(assignmentNameKey))
        {
        	// Assignment leaf elements write to the object that the enclosing Assignment-Info
        	// created in startAssignment.
        	assignments.setName(txt);
        }
        else if (currentElement.equals(assignmentNotificationPolicyKey))
        {
        	assignments.setNotificationPolicy(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentDurationKey))
        {
        	assignments.setDuration(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentDurationTypeKey))
        {
        	assignments.setDurationType(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentPrevIdKey))
        {
        	assignments.setPrevId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentRejIdKey))
        {
        	assignments.setRejectId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentAgrIdKey))
        {
        	assignments.setAgreeId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentTypeIdKey))
        {
        	assignments.setTypeId(Integer.parseInt(txt));
        }
        else if (currentElement.equals(assignmentNotifyAllKey))
        {
        	assignments.setNotifyAll(parseBoolean(txt));
        }
        // Operator
        else if (currentElement.equals(operatorIdKey))
        {
            // Operator and monitor leaf elements fill the object created when their operator or
            // monitor element opened.
            operator.setOperatorID(txt);
        }
        else if (currentElement.equals(operatorNameKey))
        {
            operator.setOperatorName(txt);
        }
        else if (currentElement.equals(this.operatorTypeKey))
        {
            operator.setOperatorType(txt);
        }
        // Monitor
        else if (currentElement.equals(monitorIdKey))
        {
            monitor.setResourceId(txt);
        }
        else if (currentElement.equals(monitorNameKey))
        {
            monitor.setAccessKey(txt);
        }
        else if (currentElement.equals(monitorTypeKey))
        {
            monitor.setResourceType(txt);
        }
        else if (currentElement.equals(monitorMethodKey))
        {
            // The monitorMethod text is passed to setPermissionsFromString unchanged.
            monitor.setPermissionsFromString(txt);
        }

        // Contribute template
		else if (currentElement.equals(templateResIdKey))
        {
			// These elements need an open WFTemplateContribution; templateContribution is null
			// before the first one.
			templateContribution.setDocResourceId(Integer.parseInt(txt));
        }
		else if (currentElement.equals(templateToPdfKey))
        {
			templateContribution.setConvertToPDF(parseBoolean(txt));
        }
		else if (currentElement.equals(templateWatermarkKey))
        {
			templateContribution.setWatermark(txt);
        }
		else if (currentElement.equals(templateSendToSubmitterKey))
        {
			templateContribution.setSendToSubmitter(parseBoolean(txt));
        }
		// Matrix
		else if (currentElement.equals(currentOperatorIdKey))
        {
			// The currentOperator elements fill the first side of the pair and the nextOperator
			// elements fill the second side.
			matrixEntry.setFirstOperatorId(txt);
        }
		else if (currentElement.equals(currentOperatorNameKey))
        {
			matrixEntry.setFirstOperatorName(txt);
        }
		else if (currentElement.equals(currentOperatorTypeKey))
        {
			matrixEntry.setFirstOperatorType(txt);
        }
		else if (currentElement.equals(actionTypeKey))
        {
			matrixEntry.setActionType(Integer.parseInt(txt));
        }
		else if (currentElement.equals(nextOperatorIdKey))
        {
			matrixEntry.setSecondOperatorId(txt);
        }
		else if (currentElement.equals(nextOperatorNameKey))
        {
			matrixEntry.setSecondOperatorName(txt);
        }
		else if (currentElement.equals(nextOperatorTypeKey))
        {
			matrixEntry.setSecondOperatorType(txt);
        }
    }

    // The Assignment-Info tag carries the assignment id as attribute
    private void startAssignment(Attributes atts)
    {
        // The id attribute must be present and numeric; a missing attribute gives null, and
        // Integer.parseInt then throws NumberFormatException.
        int assignmentId = Integer.parseInt(atts.getValue("id"));

    	// One WFAssignments is created per Assignment-Info, and it is added to assignmentList only
    	// when that element closes.
    	assignments = new WFAssignments();
        assignments.setWfAssignmentId(assignmentId);

        //  Create a list for assignments
        if (assignmentList == null)
        {
            // The list is created on the first assignment only and handed to the template before
            // it holds any entries; later Assignment-Info elements reuse it.
            assignmentList = new LinkedList();    // Create a new one

            // Add empty assignment list to template
            template.setAssignments(assignmentList);
        }
    }

    /**
     * Timestamp.valueOf accepts the JDBC form yyyy-mm-dd hh:mm:ss with an optional fraction. Any
     * other text, or any exception, yields the current time, so a malformed value goes unreported.
     * The result is a java.sql.Date with the same millisecond value.
     */
    protected Date parseTimestamp(String txt)
    {
        Date retval = null;

        try
        {
            Timestamp t = Timestamp.valueOf(txt);
            retval = new Date(t.getTime());
        }
        catch (Exception e)
        {
            retval = new Date(System.currentTimeMillis());
        }

        return retval;
    }

    /**
     * Parses a ";" separated list of doc type ids into doc types.
     * @param txt
     * @param domainId
     * @return
     */
    protected List parseOperatorList(String txt, String domainId)
    {
        // Null or blank text returns null. "3;7" gives two lookups, for ids 3 and 7 in domainId. A
        // non-numeric part ends the loop: the stack trace is printed and the entries built so far
        // are returned, so "3;x;7" yields one entry and "x;3" yields null.
        List list = null;

        try
        {
            if (txt != null && txt.trim().length() > 0)
            {
                // split drops trailing empty strings, so "3;" gives one part, but "3;;7" has an
                // empty middle part that fails to parse.
                String [] parts = txt.split(";");
                int    docTypeId  = 0;

                for (int i = 0; i < parts.length; i++)
                {
                    docTypeId = Integer.parseInt(parts[i]);

                    // Construct the doctype
                    if (list == null)
                    {
                        list = new LinkedList();
                    }

                    // Look up the doc type
                    Object docType = DataDocType.getDocTypeByDomainAndId(
                                            domainId,
                                            docTypeId);
                    list.add(docType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return list;
    }


    /**
     * Returns false only for the exact text "false", true otherwise.
     * @param txt
     * @return
     */
    protected boolean parseBoolean(String txt)
    {
        // The check is case-sensitive, so "False" and "0" both give true. txt must be non-null;
        // characters only passes decoded, non-null text.
        boolean retval = true;

        if (txt.equals("false"))
        {
            retval = false;
        }

        return retval;
    }

    /**************************************************************************************/

	public void endElement (String uri, String name, String qName)
	throws SAXException
	{
        // currentElement takes the closing element's name, so whitespace after the tag reaches
        // characters under that name but is dropped as blank.
        textBuffer = "";
		currentElement = name;

		// Closing a container attaches what was built to its parent, and that parent must already
		// exist: an operator needs an open operator list, and WFTemplateContribution needs
		// endStep.
		if (currentElement.equals(assignmentInfoKey))
		{
			// assignmentList exists here because startAssignment created it when this element
			// opened.
			assignmentList.add(assignments);	// Add to assignment list
		}
		else if (currentElement.equals(submissionStepKey))
		{
			template.setStartStep(startStep);
		}
		else if (currentElement.equals(distributionStepKey))
		{
			template.setEndStep(endStep);
		}
		else if (currentElement.equals(wfTemplateContributionKey))
		{
			// The contribution is attached to endStep, so Distribution-Step must have opened
			// before this element closes.
			endStep.setWFTemplateContribution(templateContribution);
		}
		else if (currentElement.equals(startOperatorsKey))
		{
			startStep.setOperator(operatorList);
		}
		else if (currentElement.equals(endOperatorsKey))
		{
			endStep.setOperator(operatorList);
		}
		else if (currentElement.equals(assignmentOperatorsKey))
		{
			assignments.setWfAssignmentOperator(operatorList); // Assignment list
		}
		else if (currentElement.equals(monitorsKey))
		{
			// The collected monitors reach the template through setApprovers.
			template.setApprovers(monitorList);
		}
		else if (currentElement.equals(monitorKey))
		{
			monitorList.add(monitor);
		}
		else if (currentElement.equals(operatorKey))
        {
			operatorList.add(operator);
        }
		else if (currentElement.equals(startMatrixKey))
		{
			startStep.setMatrix(matrixList);
		}
		else if (currentElement.equals(assignmentMatrixKey))
		{
			assignments.setMatrix(matrixList); // Assignment list
		}
		else if (currentElement.equals(matrixKey))
		{
			matrixList.add(matrixEntry);
		}
	}

    // Helper methods

    /**
     *  URL-decodes the collected text.
     *  @return - the decoded text, or null if the buffer is blank or cannot be decoded
     */
    private String decodeText(String txt)
    {
        // The blank test reads the textBuffer field, which characters always passes in as txt.
        // URLDecoder turns + into a space and %XX into bytes read as UTF-8, so "Review%20Step"
        // becomes "Review Step". A malformed % sequence throws IllegalArgumentException, which is
        // swallowed here and gives null.
        String retval = null;

        try
        {
            if (textBuffer != null && textBuffer.trim().length() > 0)
            {
                retval = URLDecoder.decode(txt, "UTF-8");
            }
        }
        catch (Exception e)
        {
        }

        return retval;
    }

    /**
     * The template is only partly filled until the parse has finished.
     */
    public WorkflowDefinition getTemplate()
    {
        return template;
    }
}
