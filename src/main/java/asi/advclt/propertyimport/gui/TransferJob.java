package asi.advclt.propertyimport.gui;

/**
 * Common interface of the transfer job implementations.
 */
public interface TransferJob
{
    /**
     * Implementations are FileUploader and UploadThread; TransferLauncher chooses between them by
     * AdvClientMain.mode.
     */
    boolean isRunning();

    void pause();

    void resume2();

    /**
     * Start the transfer job.
     */
    void start2();

    void setPaused(boolean paused);

    void setVerbose(boolean verbose);
}
