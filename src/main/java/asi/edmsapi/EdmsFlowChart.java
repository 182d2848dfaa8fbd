package asi.edmsapi;

import asi.edms.data.WorkflowDefinition;
import asi.utility.Service;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Flow chart service: init must be given the process stream, step sequence and template before loadSteps or
 * loadImg are called.
 */
public interface EdmsFlowChart extends Service {
    
    public void init(InputStream process, int[] seq, WorkflowDefinition template);
    public int[] loadSteps();
    public void loadImg(OutputStream os);
    
    
}
