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

    void resumeJob();

    /**
     * Start the transfer job.
     */
    void startJob();

    void setMetadataRequired(boolean required);

    void setOcrFlag(boolean ocrFlag);
}
