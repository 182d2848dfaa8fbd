package asi.edmsapi;

import asi.edms.data.UserSession;

import java.io.InputStream;

/**
 * This is an interface used for saving a document.
 * 
 */
public interface DocumentStreamSaver {

    /**
     * Saves document.
     * 
     * @param session
     *            The user session.
     * @param imageData
     *            Image file stream .
     * @param fileLength
     *            Length of the image file.
     * @throws Exception
     *             If an error occurs.
     */
    public void saveStream(UserSession session, InputStream imageData, int fileLength, int localId) throws Exception;

}
