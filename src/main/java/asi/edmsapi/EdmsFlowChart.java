package asi.edmsapi;

import asi.utility.Service;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Flow chart service: init must be given the process stream and step sequence before loadSteps or
 * loadImg are called.
 */
public interface EdmsFlowChart extends Service {
    
    public void init(InputStream process, int[] seq);
    public int[] loadSteps();
    public void loadImg(OutputStream os);
    
    
}
