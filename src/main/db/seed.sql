-- Data a first run needs: one domain, the administrator (login admin, password admin; User_Password holds
-- the SHA-256 hex form that asi.utility.Hasher gives), root folders, system settings, operations,
-- statuses and a document class.

INSERT INTO System_Domain (Domain_ID, Domain_Name, Status, Domain_Default, Domain_Display, AD_Flag, AD_Host, AD_Url, File_ID_Mode, User_Version)
VALUES ('D0001', 'EDMS', 'C', 1, 1, 0, NULL, NULL, '0', 0);

INSERT INTO Users (User_ID, User_Login, User_Password, Per_ID, User_Type, Active, Default_Domain_ID, Default_Folder_ID, Default_Panel, Display_Type, IsTemplate, Session_Timeout, Thumbnail_Status, Expired_Date, Last_Update, Last_User_ID)
VALUES ('U0001', 'admin', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'U0001', 'A', 1, 'D0001', 0, NULL, 0, 0, 30, 1, NULL, NOW(), 'U0001');
INSERT INTO User_Contacts (User_ID, Title, First_Name, Last_Name, Email, Membership, Create_Date, Create_User_ID, Last_Update, Last_User_ID, Row_Language)
VALUES ('U0001', NULL, 'System', 'Administrator', 'admin@localhost', '1', NOW(), 'U0001', NOW(), 'U0001', 'EN');
INSERT INTO Persons (Per_ID, Per_FName, Per_LName) VALUES ('U0001', 'System', 'Administrator');
INSERT INTO User_Domain (User_ID, Domain_ID) VALUES ('U0001', 'D0001');
INSERT INTO Doc_Membership (Membership, Description, Quota) VALUES ('1', 'Standard', 0), ('P', 'Personal', 0), ('G', 'Group', 0);

INSERT INTO Roles (Role_ID, Role_Name, Role_Desc, Domain_ID, Role_Default) VALUES
 ('R0001', 'Administrators', 'System administrators', 'D0001', '0'),
 ('R0002', 'Users', 'All users', 'D0001', '1');
INSERT INTO User_Role (User_ID, Role_ID) VALUES ('U0001', 'R0001'), ('U0001', 'R0002');
-- the built-in login "system" (password system), which alone may use the theme, system settings, status and licence pages
INSERT INTO Users (User_ID, User_Login, User_Password, Per_ID, User_Type, Active, Default_Domain_ID, Default_Folder_ID, Default_Panel, Display_Type, IsTemplate, Session_Timeout, Thumbnail_Status, Expired_Date, Last_Update, Last_User_ID)
VALUES ('U0002', 'system', 'bbc5e661e106c6dcd8dc6dd186454c2fcba3c710fb4d8e71a60c93eaf077f073', 'U0002', 'A', 1, 'D0001', 1, NULL, 0, 0, 30, 1, NULL, NOW(), 'U0001');
INSERT INTO User_Contacts (User_ID, Title, First_Name, Last_Name, Email, Membership, Create_Date, Create_User_ID, Last_Update, Last_User_ID, Row_Language)
VALUES ('U0002', NULL, 'System', 'User', 'system@localhost', '1', NOW(), 'U0001', NOW(), 'U0001', 'EN');
INSERT INTO Persons (Per_ID, Per_FName, Per_LName) VALUES ('U0002', 'System', 'User');
INSERT INTO User_Domain (User_ID, Domain_ID) VALUES ('U0002', 'D0001');
INSERT INTO User_Role (User_ID, Role_ID) VALUES ('U0002', 'R0001'), ('U0002', 'R0002');

INSERT INTO System_Operations (Operation_Type) VALUES
 ('USER_MANAGEMENT'), ('GROUP_MANAGER'), ('DOMAIN_MANAGEMENT'), ('DRIVEMAPPING_MANAGEMENT'), ('METADATA_MANAGEMENT'),
 ('OPERATION_MANAGEMENT'), ('RETENTION_MANAGEMENT'), ('SYSTEM_REPORT_MANAGEMENT'), ('VERSION_MANAGEMENT'),
 ('WORKFLOW_MANAGEMENT'), ('CA_CERTIFICATE_MANAGEMENT'), ('REPORT_OPERATION'), ('DELIGATE_OPERATION'),
 ('OPENEDMS_DESKTOP_LOGIN'), ('FOLDER'), ('FILE'), ('SEARCH_E2VAULT_FILE'),
-- the other names the access checks pass (checkAccessForUser, checkObjectAccess), in the code's spelling
 ('MESSAGE_MANAGEMENT'), ('SELECT_GROUPS'), ('FIND_USERS'), ('FAX_FILE'), ('CREATE_FILE_TEMPLATE'),
 ('RENAME_WORKFLOW_RPOCESS'), ('REPORT_USER'), ('REPORT_MANAGEMENT'), ('TEMPLATE_USER_VALIDATE'),
 ('ARCHIVE_MANAGER'), ('CHECK_TEMPLATE_USER'), ('FILE_STATUS_SETTING'), ('LICENSE_MANAGER'), ('LICENSE_SETPWD'),
 ('NOTIFY_USER'), ('PANEL_SETTING'), ('PDF_WATERMARK_SETTING'), ('PDF_WATERMARK_TESTING'),
 ('RETENTION_SHOW_RESOURCES'), ('SAVE_PAGE_TEMPLATE'), ('SAVE_PRINTERS'), ('SHOW_PAGE_TEMPLATE'),
 ('SYSTEM_CONFIGURATION_MANAGER'), ('SYSTEM_PRINTER_MANAGER'), ('SYSTEM_THEME_MANAGER'), ('USER_STATUS_SETTING'),
 ('VALIDATE_AD_DOMAIN');
-- the Administrators group (type G) owns every operation (Doc_ACL row: operation OID, ACL_Type 'O', level 1)
INSERT INTO Doc_ACL (Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type)
SELECT OID, 'R0001', 'G', 1, 'O' FROM System_Operations;

-- root folders of the domain
INSERT INTO Doc_Resources (Doc_Resource_ID, FR_Name, Parent_FR_ID, FR_Type, Domain_ID, Status, FR_Status, Create_Date, Create_User_ID, Last_Update, Last_User_ID, Access_Count, Rating_Total, Rating_Count, Template_Flag, Row_Language, User_Type, Title)
VALUES (1, 'Public', NULL, 'D', 'D0001', 'C', 0, NOW(), 'U0001', NOW(), 'U0001', 0, 0, 0, 0, 'EN', 0, 'Public'),
       (2, 'Templates', NULL, 'D', 'D0001', 'C', 0, NOW(), 'U0001', NOW(), 'U0001', 0, 0, 0, 0, 'EN', 0, 'Templates');
INSERT INTO Doc_Logical_Path (Res_ID, Logical_Path) VALUES (1, dbo.fn_getLogicPath(1)), (2, dbo.fn_getLogicPath(2));
INSERT INTO Doc_ACL (Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type) VALUES
 (1, 'R0002', 'R', 15, NULL), (1, 'R0001', 'R', 31, NULL), (2, 'R0001', 'R', 31, NULL);
UPDATE Users SET Default_Folder_ID = 1 WHERE User_ID = 'U0001';

INSERT INTO System_Configuration (Config_Name, Config_Value) VALUES
 ('ActiveDrive', '/tmp/edms/active'), ('ArchiveDrive', '/tmp/edms/archive'), ('IndexDrive', '/tmp/edms/index'),
 ('IndexName', 'edms'), ('OcrDrive', '/tmp/edms/ocr'), ('SecondaryDrives', ''),
 ('Email_Authenticate', 'false'), ('Email_DefaultSender', 'EDMS<admin@localhost>'), ('Email_FooterMsg', 'EDMS'),
 ('Email_FooterURL', 'http://localhost:8080'), ('Email_ForwardSubject', 'Fw:'),
 ('Email_HostName', 'localhost'), ('Email_MimeType', 'html'), ('Email_Password', ''), ('Email_UserName', ''),
 ('Fax_AllowdFiles', 'txt,html,htm'), ('Fax_FileSize', '1024'), ('Fax_DefaultMode', 'FaxModemService'), ('Fax_EFaxAccount', ''),
 ('Fax_IntCode', ''), ('Fax_Port', 'COM1'), ('Fax_SendAreaCode', ''), ('Fax_Timeout', '60'),
 ('Ftp_Login', ''), ('Ftp_Password', ''), ('Ftp_Server', 'localhost'), ('Ftp_UploadFolder', '/tmp/edms/upload'),
 ('SessionTimeout', '30'), ('SystemTimer', '2:15 am');

-- subscription events: the bits TaskLauncher's callers and MessageManager.sendSubscriptionNotice use
INSERT INTO Doc_Event_Type (Event_ID, Event_Flag) VALUES
 (1, 'Read'), (2, 'Commented'), (4, 'Updated'), (8, 'Deleted'), (16, 'Reviewed'), (32, 'Approved'), (64, 'Rejected');
INSERT INTO File_Status (Reserved_Name, Display_Name, System_Reserved) VALUES
 ('Draft', 'Draft', 1), ('Approved', 'Approved', 1), ('Rejected', 'Rejected', 1);
INSERT INTO User_Status (Reserved_Name, Display_Name, System_Reserved) VALUES
 ('Active', 'Active', 1), ('Suspended', 'Suspended', 1);
INSERT INTO System_Theme (Name, Base_Color, Color_Name, isDefault, Domain_ID) VALUES ('Default', '#336699', 'Blue', 1, 'D0001');
-- metadata field kinds, numbered as MetaDataWriter, FlagParser and DocTypeEditPage read them
INSERT INTO Doc_Object_Types (Name) VALUES ('Text'), ('Date'), ('Number'), ('Login'), ('List'), ('File Index');
INSERT INTO Doc_Link_Type (Description, Related_Type_Id) VALUES ('Related', 1);

-- a document class with one field
INSERT INTO Doc_Types (Doc_Types_ID, Name, Description, Domain_ID, Max_Print_Count, Template_File_ID)
VALUES (1, 'General', 'General document', 'D0001', 0, 0);
INSERT INTO Doc_Type_Details (Doc_Types_ID, Name, Description, Order_Num, Doc_OT_ID, Required)
VALUES (1, 'Subject', 'Subject of the document', 1, 1, 0);

-- file-list columns (Field_ID is the cell kind FileListHtml draws, Field_Name its label key) and the
-- System Default View that ViewManager falls back to
INSERT INTO Doc_View_Field (Field_ID, Field_Name) VALUES
 (1, 'Name'), (2, 'Type'), (3, 'User'), (4, 'Date'), (5, 'Overview'), (6, 'Size'), (7, 'FileID'),
 (8, 'Version'), (9, 'Title'), (10, 'Rating'), (11, 'WFStatus'), (12, 'ResourceID');
INSERT INTO Doc_User_View (View_ID, User_ID, View_Default, View_Name) VALUES (1, NULL, 0, 'System Default View');
INSERT INTO Doc_View_Detail (View_ID, Field_ID, Field_Label, Field_Order) VALUES
 (1, 1, 'Name', 1), (1, 8, 'Version', 2), (1, 6, 'Size', 3), (1, 3, 'User', 4), (1, 4, 'Date', 5);
-- start panels a user can choose (Template_Name is the query after ?action=); the default one opens after login
INSERT INTO System_Panel_Settings (Panel_Name, Template_Name, Default_Value) VALUES
 ('File manager', 'FILE_MANAGE_REQUEST&subaction=COMMON_BROWSER', 1), ('Workflow', 'WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_SUMMARY', 0),
 ('Messages', 'MESSAGES_REQUEST', 0), ('Calendar', 'CALENDAR_REQUEST&subaction=SHOW_MONTH', 0);
