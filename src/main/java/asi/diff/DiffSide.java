/*
 * Holds one rendered side of a comparison: names, hunk chain, row count, HTML and header.
 * FileDiffer passes a header string as f2 and an original name to setHeader.
 */
package asi.diff;

/** This class is used to represent one docName after comparison */
public  class DiffSide{

    public String file1=null;
    public String file2=null;
    public DiffHunk hunks  =null;
    public int lineCount=0;
    public String html = null;
    public String header= null;

   public   DiffSide(String f1,String f2,int count,DiffHunk d,String sContent)
    {
        file1=f1;
        file2=f2;
        lineCount=count;
        hunks=d;
        html = sContent;
    }

    public void setHeader(String header)
    {
    	this.header = header;
    }


}
