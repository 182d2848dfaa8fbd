/*
 * Serializes a WorkflowDefinition as XML, either to a file or to a string. It writes a header with
 * timestamp, owner and domain, then the template settings, the submission step, the distribution
 * step and each assignment, then the closing root tag. Every private writer appends to the shared
 * out field, so writeToFile or toXml must set it first, and each call replaces it. Leaf values go
 * through writeElement, which URL-encodes them and leaves out null ones.
 */
package asi.edms.data;

import asi.utility.CodeEntry;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.List;

public class WorkflowTemplateWriter {
	Writer out = null;
	
	/**
	 * Owner and domain are written exactly as given, unlike element values, which writeElement
	 * URL-encodes.
	 */
	private void writeHeader(String userLoginName, String domainId) throws Exception {
		out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
		out.write("<OpenEDMS-Workflow-Template>\n");
		
		//write timestamp
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		StringBuffer sb = new StringBuffer();
		sb.append("<timestamp>").append(timestamp.toString())
			.append("</timestamp>\n");
		out.write(sb.toString());
		
		//write template owner
		sb = new StringBuffer();
		sb.append("<owner-id>").append(userLoginName)
			.append("</owner-id>\n");
		out.write(sb.toString());
		
		//write domain id
		sb = new StringBuffer();
		sb.append("<domain-id>").append(domainId)
			.append("</domain-id>\n");
		out.write(sb.toString());

	}
	
	private void writeFooter() throws Exception {
		out.write("</OpenEDMS-Workflow-Template>\n");
	}
	
	private void writeIntElement(String elementName, int elementValue) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(elementValue);
		this.writeElement(elementName, sb.toString());
			
	}
	
	private void writeElement(String elementName, String elementValue) throws Exception {
		// A null value writes no element at all, while an empty string writes an empty one. Values
		// are URL-encoded as UTF-8, so "A & B" becomes "A+%26+B"; element names are not encoded.
		if (elementValue == null) {
			return;
		}
		
		String value = URLEncoder.encode(elementValue, 
				"UTF-8");
		
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(elementName).append(">")
			.append(value).append("</").append(elementName).append(">\n");

		out.write(sb.toString());
	}
	
	private void writeIntArray(String elementName, int[] a) throws Exception {
		
		// Null or empty arrays write nothing. Each id is followed by ';', the last one included,
		// and writeElement then encodes the semicolons, so [3, 7] becomes 3;7; and is written as
		// 3%3B7%3B.
		if (a == null || a.length <= 0) {
			return;
		}
		
		StringBuffer stringArray = new StringBuffer();
		
		for (int i = 0; i < a.length; i++) {
			stringArray.append(a[i] + "");
			stringArray.append(";");
		}
		
		this.writeElement(elementName, stringArray.toString());
	}
	
	private void writeBooleanElement(String elementName, boolean elementValue) throws Exception {
		String value = "true";
		if (!elementValue) {
			value = "false";
		}
		
		this.writeElement(elementName, value);
	}
	
	private void writeOperators(String tagName, List list) throws Exception {
		Operator o = null;
		
		// A null list writes no wrapper, but an empty list writes an empty wrapper element. Null
		// operator fields are left out of each operator.
		if (list == null) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(tagName).append(">\n");
		out.write(sb.toString());
		
		for (int i = 0; i < list.size(); i++) {
			o = (Operator)(list.get(i));
			
			out.write("<operator>\n");
			this.writeElement("operatorId", o.getOperatorID());
			this.writeElement("operatorName", o.getOperatorName());
			this.writeElement("operatorType", o.getOperatorType());
			out.write("</operator>\n");
		}
		
		sb = new StringBuffer();
		sb.append("</").append(tagName).append(">\n");
		out.write(sb.toString());
		
	}
	
	private void writeMonitors(String tagName, List list, int flag) throws Exception {
		OperatorRef monitor = null;
		String monitorId = "";
		String monitorType = "";
		String monitorName = "";
		
		// Follows the same null-list rule as writeOperators.
		if (list == null) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(tagName).append(">\n");
		out.write(sb.toString());
		
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			// An OperatorRef supplies id, type and resolved name. A CodeEntry gets type "G" with
			// its code and name, and a UserInfo gets type "P" with its title as id. Any other
			// element reuses the previous element's values, or empty strings if it comes first,
			// because the variables are declared outside the loop.
			if (o instanceof OperatorRef) {
				monitor = (OperatorRef)o;
				monitorId = monitor.getResourceId();
				monitorType = monitor.getResourceType();
				monitorName = monitor.getResolvedResource();
			} else if (o instanceof CodeEntry) {
				CodeEntry ii = (CodeEntry)o;
				monitorId = ii.getCode();
				monitorType = "G";
				monitorName = ii.getName();
			} else if (o instanceof UserInfo) {
				UserInfo u = (UserInfo)o;
				monitorId = u.getTitle();
				monitorType = "P";
				monitorName = u.toString();
			}
			
			
			
			
			out.write("<monitor>\n");
			this.writeElement("monitorId", monitorId);
			this.writeElement("monitorName", monitorName);
			this.writeElement("monitorType", monitorType);
			// The same flag is written as monitorMethod on every monitor.
			this.writeIntElement("monitorMethod", flag);
			
			out.write("</monitor>\n");
		}
		
		sb = new StringBuffer();
		sb.append("</").append(tagName).append(">\n");
		out.write(sb.toString());
		
	}
	
	private void writeMatrix(String tagName, List list) throws Exception {
		OperatorPair op = null;
		
		if (list == null) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(tagName).append(">\n");
		out.write(sb.toString());
		
		for (int i = 0; i < list.size(); i++) {
			op = (OperatorPair)(list.get(i));
			
			out.write("<matrix>\n");
			
			// Each pair's first operator is written as the current one and its second as the next,
			// with the action type between them.
			this.writeElement("currentOperatorId", op.getFirstOperatorId());
			this.writeElement("currentOperatorName", op.getFirstOperatorName());
			this.writeElement("currentOperatorType", op.getFirstOperatorType());
			
			this.writeIntElement("actionType", op.getActionType());
			
			this.writeElement("nextOperatorId", op.getSecondOperatorId());
			this.writeElement("nextOperatorName", op.getSecondOperatorName());
			this.writeElement("nextOperatorType", op.getSecondOperatorType());
			
			out.write("</matrix>\n");
		}
		
		sb = new StringBuffer();
		sb.append("</").append(tagName).append(">\n");
		out.write(sb.toString());
	}
	
	private int[] collectIds(List list) {
		// Returns null for an empty list, which makes writeIntArray write nothing. Otherwise it
		// returns one class id per element, each element cast to DocumentClass.
		int[] ids = null;
		
		DocumentClass info = null;
		for (int i = 0; i < list.size(); i++) {
			if (ids == null) {
				ids = new int[list.size()];
			}
			
			info = (DocumentClass)(list.get(i));
			ids[i] = info.getClassId();
		}
		
		return ids;
	}
	
	private void writeTemplate(WorkflowDefinition workflow) throws Exception {
		this.writeElement("name", workflow.getName());
		this.writeIntElement("templateId", workflow.getTemplateId());
		this.writeIntElement("submitFolderId", 
				workflow.getSubmitFolderId());
		this.writeIntElement("validated", 
				workflow.getValidated());
		
		// The docClassId element appears only when the step list is non-null and non-empty.
		if (workflow.getSteps() != null) {
			this.writeIntArray("docClassId", 
					this.collectIds(workflow.getSteps()));
		}
		// Tag names do not follow the getters: isEnabled feeds autoVersion, isReassignable feeds
		// needSignature, isSingleApprove feeds allowChange, isVisible feeds directSubmit, and
		// isModified feeds validateBackupUser.
		this.writeBooleanElement("autoSubmit", workflow.isAutoSubmit());
		this.writeBooleanElement("autoVersion", workflow.isEnabled());
		this.writeBooleanElement("needSignature", workflow.isReassignable());
		this.writeBooleanElement("allowChange", workflow.isSingleApprove());
		this.writeBooleanElement("directSubmit", workflow.isVisible());
		
		this.writeBooleanElement("validateBackupUser", workflow.isModified());
		this.writeElement("folderClassGenerator", workflow.getFolderGenerator());
		this.writeIntElement("remindDays", workflow.getReminderDays());
		
		// The sort order is written twice, as monitorMethod inside every monitor and again as
		// notifyMethod.
		int monitorMethod = workflow.getSortOrder();
		this.writeMonitors("monitors", workflow.getApprovers(), 
				monitorMethod);
		this.writeIntElement("notifyMethod", workflow.getSortOrder());
		this.writeIntElement("targetFolderOption", workflow.getTargetFolderOption());
	}
	
	/**
	 * Output order is fixed: submission step, distribution step, then assignments. A null part is
	 * skipped with no placeholder.
	 */
	private void writeSteps(List assignments, WFStartStep startStep, WFEndStep endStep) throws Exception {
		
		if (startStep != null) {
			this.writeStartStep(startStep);
		}
		
		if (endStep != null) {
			this.writeEndStep(endStep);
		}
		
		if (assignments != null) {
			this.writeAssignments(assignments);
		}
		
	}
	
	private void writeStartStep(WFStartStep startStep) throws Exception {
		out.write("<Submission-Step>\n");
		
		this.writeElement("startName", startStep.getName());
		this.writeBooleanElement("checkView", startStep.getCheckViewPermission());
		this.writeIntElement("startAsgnId", 
				startStep.getAssignmentId());
		
		//write start step visible operators
		this.writeOperators("startOperators", 
				startStep.getOperator());
		
		//write start step matrix operators
		this.writeMatrix("startMatrix", startStep.getMatrix());
		
		out.write("</Submission-Step>\n");
	}
	
	private void writeEndStep(WFEndStep endStep) throws Exception {
		out.write("<Distribution-Step>\n");
		
		this.writeElement("endName", endStep.getName());
		this.writeIntElement("distributionMethod", 
			endStep.getDistributionMethodId());
		
		this.writeIntElement("notificationPolicy", 
			endStep.getNotificationPolicyId());
		
		this.writeBooleanElement("showDocument",
				endStep.getShowDocument());
		
		this.writeIntElement("endAsgnId", endStep.getAssignmentId());

		this.writeOperators("endOperators", endStep.getOperator());

		// The contribution block is written only when one is present, and its watermark is left
		// out if null.
		if (endStep.getWFTemplateContribution() != null) {
			out.write("<WFTemplateContribution>\n");
			this.writeIntElement("templateContribution-resId", endStep.getWFTemplateContribution().getDocResourceId());
			this.writeBooleanElement("templateContribution-toPdf", endStep.getWFTemplateContribution().isConvertToPDF());
			this.writeElement("templateContribution-watermark", endStep.getWFTemplateContribution().getWatermark());
			this.writeBooleanElement("templateContribution-sendToSubmitter", endStep.getWFTemplateContribution().getSendToSubmitter());
			out.write("</WFTemplateContribution>\n");
		}
		
		
		out.write("</Distribution-Step>\n");
	
	}
	
	private void writeAssignments(List assignments) throws Exception {
		if (assignments != null) {
			WFAssignments info = null;
			for (int i = 0; i < assignments.size(); i++) {
				info = (WFAssignments)(assignments.get(i));
				// The assignment id goes into the id attribute without encoding, while the child
				// values are URL-encoded by writeElement.
				StringBuffer sb = new StringBuffer();
				sb.append("<Assignment-Info id=\"")
					.append(info.getWfAssignmentId())
					.append("\">\n");
				out.write(sb.toString());
				
				this.writeElement("assignment-name", info.getName());
				this.writeIntElement("assignment-notificationPolicy", info.getNotificationPolicy());
				this.writeIntElement("assignment-duration", info.getDuration());
				this.writeIntElement("assignment-durationType", info.getDurationType());
				
				this.writeIntElement("assignment-prevId", info.getPrevId());
				this.writeIntElement("assignment-rejId", info.getRejectId());
				this.writeIntElement("assignment-agrId", info.getAgreeId());
				this.writeIntElement("assignment-typeId", info.getTypeId());
				this.writeBooleanElement("assignment-notifyAll", info.isNotifyAll());
				this.writeOperators("assignment-operators", 
						info.getWfAssignmentOperator());
				
				this.writeMatrix("assignment-matrix", 
						info.getMatrix());
				
				
				out.write("</Assignment-Info>\n");
			}
		}
	}
	
	private void writeWorkflow(WorkflowDefinition workflow) throws Exception {
		
		this.writeTemplate(workflow);
		
		//write details
		this.writeSteps(workflow.getAssignments(), workflow.getStartStep(), 
				workflow.getEndStep());
	}
	
	public void writeToFile(WorkflowDefinition workflow, String target, String domainId) 
			throws Exception {
		// Header, body and footer must run in this order on the same writer, and the file is
		// closed only after the footer is written.
		out = new FileWriter(target);
		this.writeHeader(workflow.getOwnerId(), domainId);
		this.writeWorkflow(workflow);
		this.writeFooter();
		out.close();
	}
	
	public String toXml(WorkflowDefinition workflow, String domainId) 
			throws Exception {
		// Writes into an in-memory writer and returns the whole document as one string.
		out = new StringWriter();
		this.writeHeader(workflow.getOwnerId(), domainId);
		this.writeWorkflow(workflow);
		this.writeFooter();
		return out.toString();
	}
	

}
