/*
 * Encrypts and decrypts a stored resource file. encryptResourceFile writes an encrypted ".enc"
 * copy with the configured key, removes the plain file, sets the resource's encrypted flag and
 * appends ".enc" to its storage path in the database. decryptResourceFile decrypts with a password
 * into the temp directory. It then registers the result as a new uploaded resource, copies it into
 * the date directory and, unless told to skip, sends the original to deleted items. Both methods
 * log errors instead of throwing.
 */
package asi.edmsapi;

import asi.edms.data.DocLogical;
import asi.edms.data.FileData;
import asi.security.CryptoHelper;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.FileUtil;
import asi.utility.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class EdmsFileEncryption {


    public static String encryptResourceFile(String userId,
                                             String domainId,
                                             int resourceId) {


        String fileName = null;
        Logger logger = null;
        DbConnectionManager dbCm = null;
        Connection connection = null;
        PreparedStatement ps = null;
        String logPrefix = "UserAttr:put:";

        try {
            FileData fileData = EdmsFileManager.getFileDataById(resourceId, domainId);
            fileName = fileData.getFileName();

            File f = FileManager.findThumbnailFile(resourceId, domainId);
            String filePath = f.getPath();

            DocLogical dl = DocLogical.load(resourceId);
            // A resource already flagged as encrypted is returned unchanged, with no file or
            // database work.
            if (dl.isEncrypted()) return fileName;

            // The encrypted copy is written before the plain file is deleted. The flag is saved
            // before the path row is updated, so a failing update is only logged after the file
            // and flag have already changed.
            CryptoHelper.copyFile(filePath, filePath + ".enc", EncryptionSettings.getEncryptionKey());
            f.delete();
            // set flag
            dl.setEncrypted(true);
            dl.save();

            // update file path and name
            logger = Logger.getInstance();
            dbCm = DbConnectionManager.getDefaultInstance();
            connection = dbCm.getConnection();
            String sql = null;
            int parameterIndex = 1;
            String DBType = AppConfig.getInstance().getProperty("DATABASE");
            // Both statements append ".enc" to the physical path of the storage location that
            // doc_resources links to the resource. Oracle concatenates with || and other databases
            // with +.
            if (DBType != null && DBType.equalsIgnoreCase("ORACLE"))
                sql = "update Doc_Storage_Locations set  physical_path = physical_path||'.enc' where FSL_ID = (select FSL_ID from doc_resources where doc_resource_id = ?)";
            else
                sql = "update Doc_Storage_Locations set  physical_path = physical_path+'.enc' where FSL_ID = (select FSL_ID from doc_resources where doc_resource_id = ?)";
            ps = connection.prepareStatement(sql);
            ps.setInt(parameterIndex++, resourceId);

            ps.executeUpdate();
        } catch (Exception e) {

            // The logger is assigned only after the copy step, so an earlier failure obtains it
            // here.
            if (logger == null) logger = Logger.getInstance();
            logger.logError(logPrefix + "insert", e);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
                if (connection != null) {
                    dbCm.releaseConnection(connection);
                    connection = null;
                }
            } catch (Exception e) {
                logger.logError(logPrefix + "insert", e);
            }
            logger = null;
            dbCm = null;
        }
        // Returns the name from the file data, which stays null if that first lookup failed.
        return fileName;
    }

    public static String decryptResourceFile(String userId,
                                             String domainId,
                                             int resourceId,
                                             String password, boolean skipUpdate) {

        Logger logger = null;
        String fileName = null;
        String newFn = null;
        File f = null;
        try {
            logger = Logger.getInstance();
            f = FileManager.findThumbnailFile(resourceId, domainId);
            if (f == null) {
                System.out.println("no file found for resid: " + resourceId);
                logger.logMessage("there is no file found for resid: " + resourceId);
                return null;
            }
            String filePath = f.getPath();
            byte[] bytes = CryptoHelper.readFile(filePath);
            if (bytes == null || bytes.length <= 0) {
                System.out.println("there is no information found for resid: " + resourceId);
                logger.logMessage("there is no information found for resid: " + resourceId);
                return null;
            }
            // The password is passed as a char array for password-based decryption of the whole
            // file.
            byte[] decryptBuffer = CryptoHelper.decryptPbe(password.toCharArray(), bytes);

            FileData fileData = EdmsFileManager.getFileDataById(resourceId, domainId);
            fileName = fileData.getFileName();
            // The decrypted name is everything before the last ".enc". Example: "report.pdf.enc"
            // becomes "report.pdf". A name without ".enc", or one starting with it, ends the call
            // with null.
            int pos = fileName.lastIndexOf(".enc");
            if (pos <= 0) {
                System.out.println("File name error - file decryption error for resid: " + resourceId);
                logger.logMessage("File name error - file decryption error for resid: " + resourceId);
                return null;
            }
            newFn = fileName.substring(0, pos);

            filePath = FileManager.getTempDirectory() + File.separator + newFn;
            CryptoHelper.writeFile(decryptBuffer, filePath);
            f = new File(filePath);
            if (f.exists()) {
                long fileSize = f.length();
                int revision = fileData.getRevision();
                // The new record keeps the old revision and description and records the user id as
                // its subject.
                FileData decryptedData = new FileData(FileManager.getTempDirectory(), newFn, fileSize);
                decryptedData.setBarcode("Decrypted file from " + fileName);
                decryptedData.setRevision(revision);

                String desc = fileData.getDescription();
                decryptedData.setDescription(desc);
                decryptedData.setSubject(userId);
                decryptedData.setCreatedTime(new Timestamp(System.currentTimeMillis()));

                String extension = FileUtil.getExtension(newFn);
                decryptedData = EdmsFileManager.finalizeFileUpload(null, decryptedData, extension, fileSize);

                int newResId = decryptedData.getFileResourceId();

                // The stored file is named by the new resource id followed by the extension as
                // FileUtil returns it.
                String targetPath;
                if (extension != null)
                    targetPath = FileManager.getDateDirectory() + File.separator + newResId + extension;
                else
                    targetPath = FileManager.getDateDirectory() + File.separator + newResId;
                FileUtil.copyFile(filePath, targetPath);
                f.delete();
                // When skipUpdate is false, the encrypted original moves to deleted items under
                // the same user and domain.
                if (!skipUpdate) {
                    // delete it to Deleted Items
                    EdmsFileManager.deleteResource(userId, resourceId, domainId);
                }

            } else {
                System.out.println("file encryption error for resid: " + resourceId);
                logger.logMessage("file encryption error for resid: " + resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();

            logger.logException(e);
        }
        // Returns the decrypted name, or null on an early exit. After an exception it returns
        // whatever newFn held when the failure happened.
        return newFn;

    }

}
