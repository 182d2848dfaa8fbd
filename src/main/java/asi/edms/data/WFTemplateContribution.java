/*
 * Holds per-template settings for one contribution: the workflow template id, a document resource
 * id, whether to convert to PDF, an optional watermark, and whether it goes to the submitter.
 */
package asi.edms.data;

public class WFTemplateContribution
{
    private int wfTemplateId    = 0; 

    private int docResourceId   = 0;

    //Flag to convert contribution to pdf
    private boolean convertToPDF= false; 

    /**
     * Stays null until setWatermark is called.
     */
    private String watermark    = null;

    /**
     * Defaults to true, unlike convertToPDF, so a new object sends to the submitter unless this is
     * set otherwise.
     */
    private boolean sendToSubmitter = true;
    
    
    public int getWfTemplateId()
    {
        return wfTemplateId;
    }

    public int getDocResourceId()
    {
        return docResourceId;
    }

    public void setWfTemplateId(int wfTemplateId)
    {
        this.wfTemplateId = wfTemplateId;
    }

    public void setDocResourceId(int docResourceId)
    {
        this.docResourceId = docResourceId;
    }
    
    public boolean isConvertToPDF()
    {
        return convertToPDF;
    }

    public void setConvertToPDF(boolean convertToPDF)
    {
        this.convertToPDF = convertToPDF;
    }
    
    public String getWatermark()
    {
        return watermark;
    }

    public void setWatermark(String watermark)
    {
        this.watermark = watermark;
    }    
    
    public boolean getSendToSubmitter()
    {
        return sendToSubmitter;
    }

    public void setSendToSubmitter(boolean sendToSubmitter)
    {
        this.sendToSubmitter = sendToSubmitter;
    }
}
