/*
 * Ties one designer dialog to one workflow template: its constructor builds the dialog and
 * registers itself as the dialog's manager. Edits flow from the dialog into the template through
 * commit, which copies the UI fields (readFromUi) and then sets the validation state from the
 * design panel's flow check (updateStatus). save, saveAs, sendToServer and close all commit first.
 * Loading runs the other way: loadFromServer parses the template data, downloadGraph fetches the
 * graph file over HTTP, and applyGraph pushes the template into the detail and design panels and
 * reseeds IdCounter. A null template resets the counter instead.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.AdvClientMain;
import asi.advclt.propertyimport.gui.DirMonClient;
import asi.advclt.propertyimport.gui.MainFrame;
import asi.advclt.propertyimport.gui.ServerConnection;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.SaxParserRunner;
import asi.edms.data.WorkflowTemplateWriter;
import asi.utility.AppConfig;
import asi.utility.Service;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This class is the main controller of all the graph panel, the
 * detail panel, and the server side infor
 */
public class WorkflowManager implements Service
{
    /**
     * Holds the most recently constructed manager. Each new instance overwrites it; a designer
     * window's own buttons act on the manager of that window (DesignerDialog.getManager).
     */
    public static WorkflowManager instance = null;

    private DesignerDialog designerWindow = null;
    private WorkflowDefinition template = null;
    /**
     * Set by setTemplateName or saveAs and cleared by loadFromServer; save uses it for both output
     * files.
     */
    private String templateName = null;

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * The configuration is ignored; only the designer window is shown.
     */
    public void init(AppConfig appConfig) throws Exception {
        designerWindow.show();
    }

    public WorkflowManager(){
        // A failure here is only printed, so designerWindow can stay null and instance keeps the
        // previous manager.
        try{
            template = new WorkflowDefinition();
             designerWindow = new DesignerDialog(MainFrame.getInstance());
            designerWindow.setManager(this);
            instance = this;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void newTemplate(){
        this.template = new WorkflowDefinition();
    }

    /**
     * Commits the UI, then, when the template has a name, writes it with WorkflowTemplateWriter
     * and saves the graph to templateName plus ".xml" in the working directory.
     */
    public void save() throws Exception{
        commit();
        if(isValid()){
           WorkflowTemplateWriter writer = new WorkflowTemplateWriter();

           writer.writeToFile(this.template, this.templateName, AdvClientMain.loginConfig.getDomainId());

           FileOutputStream fos = new FileOutputStream(templateName +".xml");

           designerWindow.getDesignPanel().saveTo(fos);
           fos.close();
        }else
           designerWindow.showMessage("Please input a workflow template name.");
    }

    public void saveAs(String templateName) throws Exception{
        // commit runs here and again inside save.
        commit();
        if(isValid()){
            this.templateName = templateName;
            save();
        }else
            designerWindow.showMessage("Please input a workflow template name.");
    }

    public String getTemplateName() {
        return this.templateName;
    }

    /**
     * Valid means only that a template exists and reports a name.
     */
    private boolean isValid(){
        boolean result = false;
        if(template!=null){
            result = template.hasName();
        }

        return result;
    }

    /**
     * Registers the template and then posts the graph file as WF<id>.XML. A non-positive id skips
     * the upload, and the success message is shown only when the upload returns a 2xx status.
     */
    public void sendToServer() throws Exception{
        commit();
        if(isValid()){
            WorkflowTemplateWriter writer = new WorkflowTemplateWriter();
            String content = writer.toXml(template, AdvClientMain.loginConfig.getDomainId());
            // The returned id names the graph file, for example id 12 gives filename WF12.XML.
            int templateId = DirMonClient.getInstance().addWorkflow(content);
            boolean sent = false;
            if(templateId>0){
                   String requestParameter = "?action=DIRMON_REQUEST&subaction=putGraphFile&filename=WF" + templateId + ".XML";

                   String requestUrl = ServerConnection.getInstance().getUrl() + requestParameter;
                   URL url = new URL(requestUrl);
                   java.net.HttpURLConnection conn = (java.net.HttpURLConnection)url.openConnection();
                   conn.setDoInput(true);
                   conn.setDoOutput(true);
                   conn.setUseCaches(false);
                   conn.setRequestMethod("POST");

                   conn.setRequestProperty("Content-Type", "multipart/form-data");

                   conn.connect();

                   OutputStream os = conn.getOutputStream();
                   // The request body is the design panel's graph output, written straight to the
                   // connection.
                   designerWindow.getDesignPanel().saveTo(os);

                   os.close();
                   String res = conn.getResponseMessage();
                   int status = conn.getResponseCode();
                   sent = status >= 200 && status < 300;
             }
             if(sent)
                 designerWindow.showMessage("The workflow design has sent to the server.");
             else
                 designerWindow.showMessage("The workflow design could not be sent to the server.");

        }else
            designerWindow.showMessage("Please input a workflow template name.");

    }

    public void loadFromServer(int workflowId) throws Exception{
        // Parses the template data with IdListLoader, marks the dialog loaded, fetches the graph,
        // clears the template name and shows the designer. A null stream only shows a message.
        IdListLoader reader = new IdListLoader();
        InputStream is = DirMonClient.getInstance().
                       getWorkflowTemplateData(workflowId);

        if(is==null)
           designerWindow.showMessage("There is no workflow file found....");
        else{
          template = SaxParserRunner.parseStreamWith(is, reader);

          designerWindow.setLoaded(true);
          downloadGraph(template);
          this.templateName = null;
          designerWindow.show();
        }
    }

    public void downloadGraph(WorkflowDefinition template) throws Exception{
        // A null template means a new design, so only the id counter is reset.
        if(template==null){
                IdCounter.resetCounter();
        }
        else{
            // Fetches the graph file WF<templateId>.XML with a GET request and hands the response
            // stream to applyGraph.
            String requestParameter = "?action=DIRMON_REQUEST&subaction=getGraphFile&filename=WF" + template.getTemplateId() + ".XML";
            String requestUrl = ServerConnection.getInstance().getUrl() + requestParameter;
            URL url = new URL(requestUrl);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection)url.openConnection();

            conn.setRequestMethod("GET");
            conn.connect();
            InputStream is = conn.getInputStream();
            applyGraph(template, is);
        }
    }

     public void applyGraph(WorkflowDefinition doc, InputStream inputStream) throws Exception{
        // The field is replaced before the null check, so passing null clears the current
        // template.
        template = doc;
        if(template==null){
              IdCounter.resetCounter();
        }
        else{
            // The detail panel is loaded before the graph. The stream is closed after the design
            // panel reads it, and the id counter is seeded from the template last.
            designerWindow.getDetailPanel().loadTemplate(template);

            designerWindow.getDesignPanel().applyGraph(doc, inputStream);

            if(inputStream!=null){
                inputStream.close();
            }
            IdCounter.initCounterFromProcess(doc);
        }
     }

    /**
     * Closing only commits the UI into the template; nothing is saved.
     */
    public void close() throws Exception
    {
         commit();
    }

    public WorkflowDefinition getTemplate(){
        return template;
    }

    private IdCounter counter = new IdCounter();

    public IdCounter getCounter(){
        return counter;
    }

    public DesignerDialog getDesignerWindow(){
        return designerWindow;
    }

    /**
     * readFromUi must run before updateStatus so the flow check sees the current UI values.
     */
    public void commit() throws Exception{
        readFromUi();
        updateStatus();
    }

    /**
     * Fields are copied in order. The owner is set twice, and the later detail-panel value wins.
     * A non-numeric priority throws NumberFormatException and aborts the commit.
     */
    public void readFromUi() throws Exception{
          // Copies the contents of the user interface panels into the template.

          template.setName(designerWindow.getNameField().getText());

          //Tempoarily set it to current user ID
          template.setOwnerId(AdvClientMain.loginConfig.getUserId());

          template.setFolderGenerator(designerWindow.getFolderField().getText());

          template.setDescription(designerWindow.getDetailPanel().getDescriptionText());
          template.setAutoSubmit(designerWindow.getAutoSubmitBox().isSelected());
           template.setEnabled(designerWindow.getEnabledBox().isSelected());
          template.setReassignable(designerWindow.getReassignBox().isSelected());
          template.setSingleApprove(designerWindow.getSingleApproveBox().isSelected());
          template.setVisible(designerWindow.getVisibleBox().isSelected());
          template.setModified(designerWindow.getModifiedBox().isSelected());

          // The text of priorityField is stored as the submit folder id.
          String priority = designerWindow.priorityField.getText();
          template.setSubmitFolderId(Integer.parseInt(priority));

          // The spinner must hold an Integer, or the cast fails.
          template.setReminderDays(((Integer)designerWindow.getStepCountSpinner().getValue()).intValue());
          template.setOwnerId(designerWindow.getDetailPanel().getOwnerText());

          // the Domain field fills the folder generator only when no Folder value was given
          if(template.getFolderGenerator() == null || template.getFolderGenerator().length() == 0)
              template.setFolderGenerator(designerWindow.getDetailPanel().getDomainText());

          template.setNotifyType(designerWindow.getDetailPanel().getNotifyText());

          // Selected groups become approvers, selected users become steps, the selected type
          // becomes the sort order, and the selected kind becomes the target folder option.
          template.setApprovers(designerWindow.getDetailPanel().getSelectedGroups());
          template.setSteps(designerWindow.getDetailPanel().getSelectedUsers());
          template.setSortOrder(designerWindow.getDetailPanel().getSelectedType());
          template.setTargetFolderOption(designerWindow.getDetailPanel().getSelectedKind());

    }

    public void updateStatus() throws Exception{
         // the template is marked valid (1) or invalid (4) by the design panel's flow check
         designerWindow.getDesignPanel().loadTemplate(template);

         if(!designerWindow.getDesignPanel().validateFlow()){
             template.setValidated(4);
         }else
             template.setValidated(1);
     }
}
