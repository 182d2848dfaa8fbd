/*
 * Runs PdfEngine's pending requests on its own thread and prints any exception.
 */
package asi.edmsapi;

public class PdfEngineThread extends Thread
{
    public void run()
    {
        try
        {
            PdfEngine.getInstance().runPendingRequests();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
