/*
 * Renders a WorkflowDefinition as HTML table rows while checking it, and records any failed check
 * in the shared valid flag. toHtml adds name, owner and version rows. It then adds either a
 * not-finished notice, when the validated state is 4, or the destination, document class and
 * assignment rows. It ends with a status row that reads the flag. Every row builder may clear the
 * flag, so the call order in toHtml decides the verdict shown. Nothing in the class sets the flag
 * back to true, so a second toHtml call on the same instance keeps any earlier failure.
 */
package asi.edms.data;

import java.util.List;

public class WorkflowHtmlRenderer {
    /**
     * Starts true; the builders in this class only ever set it to false, and buildStatusRow
     * reports it.
     */
    private boolean valid = true;
    WorkflowDefinition workflow = null;

    public WorkflowHtmlRenderer(WorkflowDefinition workflow) {
        this.workflow = workflow;
    }

    public String toHtml() throws Exception {
        // Stays null when no workflow was given, so callers get null rather than empty markup.
        String html = null;
        if (workflow != null) {
            html = buildHeader();

            // The name is escaped here, while the owner id is passed through
            // DocumentMgr.sanitizeName and inserted exactly as that call returns it.
            html += buildNameRow(workflow.getName());
            // workflow properties
            html +=
                buildOwnerRow(DocumentMgr.getInstance().sanitizeName(workflow.getOwnerId()
                                                                     ));
            html += buildVersionRow(workflow.getVersion());

            // workflow contents
            if (workflow.getValidated() == 4) {
                // State 4 skips every content check, and because valid is cleared, the status row
                // will read invalid.
                html +=
                        "<TR>\r\n" + "<TD class=main>The Design for the Workflow  is not finished.</TD>\r\n" +
                        "</TR>\r\n";
                setValid(false);

            } else {


                html += buildDestinationRow(workflow);
                html +=
                        buildDocumentClassRow(workflow.getSteps(),
                                              workflow.getTemplateId(),
                                              workflow.getSubmitFolderId(),
                                              workflow.isAutoSubmit());
                html += buildAssignmentsRow(workflow.getAssignments());
                // Closes the content tables and reopens a header so the status row gets its own
                // table; the not-finished branch skips this and appends the status row to the same
                // markup.
                html += buildFooter();
                html += buildHeader();
            }
            // Must run last so that it reflects every setValid(false) made by the rows above.
            html += buildStatusRow(workflow.getName());
            html += buildFooter();
        }
        return html;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Opens the table markup that the row builders append to and that buildFooter closes.
     */
    private String buildHeader() {
        String html;
        html =
"<TABLE class=formArea cellSpacing=0 cellPadding=2 width=\"100%\" border=0><TBODY>\r\n" +
  "<TR><TD class=main>\r\n";
        html +=
"<TABLE cellSpacing=0 cellPadding=2 border=0><TBODY>\r\n";
        html +=
"<TABLE cellSpacing=0 cellPadding=2 border=0><TBODY>\r\n";
        return html;
    }

    private String buildFooter() {
        String html;
        html =
"</TBODY></TABLE>\r\n" + "</TD></TR>\r\n";
        html +=
"</TBODY></TABLE>\r\n";
        return html;
    }

    private String buildNameRow(String name) {
        String html = "";
        html += "<TR>\r\n" + "<TD class=main>Name:</TD>\r\n";
        html += "<TD class=main >" + escapeHtml(name) + "</TD>";
        html += "</TR>\r\n";
        return html;
    }

    private String buildOwnerRow(String owner) {
        String html = "";
        html += "<TR>\r\n" + "<TD class=main>Owner:</TD>\r\n";
        // Inserted without escapeHtml; toHtml sanitizes the value before calling this.
        html += "<TD class=main >" + owner + "</TD>";
        html += "</TR>\r\n";
        return html;
    }

    private String buildVersionRow(float version) {
        String html = "";
        html += "<TR>\r\n" + "<TD class=main>Version:</TD>\r\n";
        // The float is turned to text by string concatenation, so 1.0f shows as 1.0 and 2.5f as
        // 2.5.
        html += "<TD class=main >" + version + "</TD>";
        html += "</TR>\r\n";
        return html;
    }

    private String buildDestinationRow(WorkflowDefinition wf) throws Exception {
        String html = "";
        // Stays null unless a check fails; with no error, the method returns an empty string and
        // adds no row at all.
        String error = null;
        // Destination checks run only when the workflow reports a name.
        if (wf.hasName()) {
            // Sort order 2 needs a non-blank folder generator; sort order 1 needs a non-zero
            // submit folder. Other sort orders never raise an error here.
            if (wf.getSortOrder() == 2 &&
                (wf.getFolderGenerator() == null ||
                 wf.getFolderGenerator().trim().length() == 0))
                error = "<font color=\"FF0000\">There is not folder generator.</font>\r\n";
            else if (wf.getSortOrder() == 1 &&
                     wf.getSubmitFolderId() == 0)
                error = "<font color=\"FF0000\">There is not submission folder.</font>\r\n";
            if (error != null) {
                setValid(false);
                html += "<TR>\r\n" + "<TD class=main valign=\"top\">Destination Folder:</TD>\r\n";
                html += "<TD class=main >";
                html += error;
                html += "</TR>\r\n";
            }
        }
        return html;
    }

    /**
     * toHtml passes the submit folder id as defaultSequence and isAutoSubmit as validate, so
     * template keys are checked only for auto-submitted workflows.
     */
    private String buildDocumentClassRow(List dTTSteps, int templateId,
                                         int defaultSequence,
                                         boolean validate) throws Exception {
        String html = "";
        String docClassStr = "";
        // Error text, once present, replaces the list of class names in the output.
        String error = "";
        if (dTTSteps != null && dTTSteps.size() > 0) {

            for (int i = 0; i < dTTSteps.size(); i++) {
                DocumentClass step = (DocumentClass)dTTSteps.get(i);
                if (step != null) {
                    int sequence = step.getSequence();
                    // A step sequence of 0 falls back to the workflow submit folder passed as
                    // defaultSequence.
                    if (sequence == 0)
                        sequence = defaultSequence;
                    if (validate) {
                        // Any non-null result is treated as an error message, wrapped in red and
                        // appended, and it marks the whole workflow invalid.
                        String err =
                            TemplateManager.getInstance().createTemplateKey(templateId,
                                                                            step.getClassId(),
                                                                            sequence,
                                                                            step.getFolder());

                        if (err != null) {
                            error +=
                                    "<font color=\"FF0000\">" + err + "</font>\r\n";
                            setValid(false);
                        }
                    }

                    // Joins the escaped names with commas, e.g. steps Invoice then Receipt give
                    // Invoice,Receipt; null steps are skipped entirely.
                    if (docClassStr.length() > 0) docClassStr +=
                            "," + escapeHtml(step.getName());
                    else docClassStr = escapeHtml(step.getName());
                }
            }
        } else {
            // A null or empty step list is itself an error.
            error +=
                    "<font color=\"FF0000\">No document class selected.</font>\r\n";
            setValid(false);
        }

        html += "<TR>\r\n" + "<TD class=main valign=\"top\">Document Class:</TD>\r\n";
        html += "<TD class=main >";
        // One failing step hides the names of all steps, since only the errors are shown.
        if (error.length() > 0)
            html += error;
        else
            html += docClassStr;
        html += "</TR>\r\n";
        return html;
    }

    /**
     * Lists each assignment as valid or invalid, followed by its operator messages, and clears the
     * valid flag on any problem.
     */
    private String buildAssignmentsRow(List wfAssignments) throws Exception {
        String html = "";
        html += "<TR>\r\n" + "<TD class=main valign=\"top\">Assignments:</TD>\r\n";
        html += "<TD class=main >";

        if (wfAssignments != null &&
            wfAssignments.size() > 0) {
            boolean hasAssignmentError = false;
            for (int i = 0; i < wfAssignments.size(); i++) {
                // Reset for each assignment, so a non-empty op marks only this entry invalid in
                // the listing.
                String op = "";
                WFAssignments assignment =
                    (WFAssignments)wfAssignments.get(i);
                if (assignment != null) {
                    // Assignments of type 6 or 10 skip the operator checks and are always listed
                    // as valid.
                    if (((assignment.getTypeId() != 6) &&
                         (assignment.getTypeId() != 10)))
                        op +=
                                validateOperators(assignment.getWfAssignmentOperator());
                }
                // A null entry leaves op empty, so it is listed as valid with an empty label.
                if (op.equals("")) {
                    html +=
                            assignmentLabel(assignment) + "&nbsp;is&nbsp;<font color=\"008000\">valid</font><br>\r\n";

                } else {
                    html +=
                            assignmentLabel(assignment) + "&nbsp;is&nbsp;<font color=\"FF0000\">invalid</font><br><font color=\"#FF0000\">&nbsp;" +
                            op + "</font>\r\n";
                    setValid(false);
                }
            }
        } else {
            // A null or empty assignment list is reported and makes the workflow invalid.
            html += "<font color=\"FF0000\">No assignments</font>";
            setValid(false);
        }
        html += "</TD>";
        html += "</TR>\r\n";
        return html;

    }

    /**
     * Returns an empty string for a null assignment, otherwise the escaped name in bold.
     */
    private String assignmentLabel(WFAssignments wfAssignment) {
        String label = "";
        if (wfAssignment != null) {
            label = "<b>" + escapeHtml(wfAssignment.getName()) + "</b>";
        }
        return label;
    }

    /**
     * Returns the messages for the failed operators, or an empty string when all pass. Messages
     * are joined without a separator, e.g. failing operators A and B give "A is not validB is not
     * valid<br>".
     */
    private String validateOperators(List operators) throws Exception {
        String html = "";
        if (operators != null &&
            operators.size() > 0) {
            for (int i = 0; i < operators.size(); i++) {

                Operator op = (Operator)operators.get(i);
                if (!op.validate()) {
                    html +=
                            escapeHtml(op.getOperatorFullName()) + " is not valid";
                    setValid(false);
                }
            }
            if (!html.equals("")) html += "<br>";
        } else {
            // there are not operators
            html += "No operator selected for this assignment<br>";
            setValid(false);
        }
        return html;
    }

    /**
     * Receives the workflow name from toHtml and prints it with the current valid verdict.
     */
    private String buildStatusRow(String status) {
        String html = "";
        html += "<TR>\r\n" + "<TD class=main align=\"center\"><b>";
        if (getValid()) {
            html +=
                    escapeHtml(status) + " is <font color=\"#008000\">valid</font>";
        } else {
            html +=
                    escapeHtml(status) + " is <font color=\"#FF0000\">invalid</font>";
        }

        html += "</b></TD>\r\n";
        html += "</TR>\r\n";
        return html;
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. Tom & "Jerry" becomes Tom
     * &amp; &quot;Jerry&quot;. Null comes back as null, which string concatenation then prints as
     * the text null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
