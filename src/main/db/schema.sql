-- Schema of the edms database (MariaDB, lower_case_table_names=1): the tables the data layer reads and
-- writes, the helper functions its SQL calls, and the database dbo with the fn_* functions.
-- Loaded by setup.sh into database edms.

DELIMITER //
CREATE FUNCTION getdate() RETURNS DATETIME NOT DETERMINISTIC RETURN NOW() //
CREATE FUNCTION newid() RETURNS VARCHAR(36) NOT DETERMINISTIC RETURN UUID() //
CREATE FUNCTION datalength(x LONGTEXT) RETURNS INT DETERMINISTIC RETURN LENGTH(x) //
DELIMITER ;

CREATE TABLE archive (
  Archive_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Archive_Name VARCHAR(255),
  Create_User_ID VARCHAR(255),
  Domain_ID VARCHAR(255),
  Last_Update_Time DATETIME,
  Last_Update_User_ID VARCHAR(255),
  Status VARCHAR(255)
);
CREATE TABLE bulletin (
  Domain_ID VARCHAR(255),
  Msg_Active TINYINT(1),
  Msg_Approved TINYINT(1),
  Msg_Content TEXT,
  Msg_Date VARCHAR(255),
  Msg_Date_Time DATETIME,
  Msg_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Msg_Publisher VARCHAR(255),
  Msg_Subject VARCHAR(255),
  Msg_Type VARCHAR(255)
);
CREATE TABLE category (
  Auto_Exec TINYINT(1),
  Category_ID VARCHAR(255),
  Category_Name VARCHAR(255),
  Class_ID INT,
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Delete_Type INT,
  Domain_ID VARCHAR(255),
  Duration INT,
  Duration_Type VARCHAR(255),
  Folder_Name VARCHAR(255),
  Notify_ID VARCHAR(255),
  Type INT
);
CREATE TABLE certificate_authoritie_info (
  Alias VARCHAR(255),
  CA_ID VARCHAR(255),
  Date_Created BIGINT,
  Domain_ID VARCHAR(255),
  Key_Password VARCHAR(255),
  Keystore_Password VARCHAR(255),
  Status TINYINT
);
CREATE TABLE clip_board (
  Action_Type VARCHAR(255),
  Doc_Resource_ID INT,
  Per_ID VARCHAR(255)
);
CREATE TABLE custom_searchs (
  Doc_Types_ID INT,
  Search_Type INT
);
CREATE TABLE doc_acl (
  ACL_Type VARCHAR(255),
  Authority_Level INT,
  Doc_Resource_ID INT,
  Resource_ID TEXT,
  Resource_Type TEXT
);
CREATE TABLE doc_acl_pointer (
  Doc_Resource_ID INT,
  Status VARCHAR(255)
);
CREATE TABLE doc_comments (
  Assignment_ID INT,
  Attachment_ID INT,
  Attachment_Name VARCHAR(255),
  Comment_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Doc_Resource_ID INT,
  Domain_ID VARCHAR(255),
  From_User_ID VARCHAR(255),
  Last_Update_Time DATETIME,
  Message TEXT,
  Occurred_Time DATETIME,
  Task_ID INT,
  Title VARCHAR(255)
);
CREATE TABLE doc_deleted_resources (
  Access_Count INT,
  Access_Date DATETIME,
  Doc_Deletion_ID INT,
  Doc_Resource_ID INT,
  Domain_ID VARCHAR(255),
  FR_Name VARCHAR(255),
  FR_Type VARCHAR(255),
  FSL_ID INT,
  Parent_FR_ID INT,
  Status VARCHAR(20)
);
CREATE TABLE doc_deletion (
  Delete_Time VARCHAR(255),
  Delete_User_ID VARCHAR(255),
  Doc_Deletion_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Domain_ID VARCHAR(255),
  Parent_Logical_Path VARCHAR(255)
);
CREATE TABLE doc_downloads (
  Create_User_ID VARCHAR(255),
  Doc_Download_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Status VARCHAR(255)
);
CREATE TABLE doc_event_type (
  Event_Flag VARCHAR(255),
  Event_ID INT
);
CREATE TABLE doc_favorite (
  Doc_Resource_ID INT,
  Domain_Id VARCHAR(255),
  User_ID VARCHAR(255)
);
CREATE TABLE doc_file_id (
  Doc_Resource_ID INT,
  File_ID VARCHAR(255),
  Domain_ID VARCHAR(255)
);
CREATE TABLE doc_import_monitors (
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Dest_Res_ID INT,
  DIM_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  File_Type VARCHAR(255),
  Monitor_Name VARCHAR(255),
  Source_Path TEXT
);
CREATE TABLE doc_imports (
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Doc_Imp_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  File_Location VARCHAR(255),
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Res_Name VARCHAR(255),
  Res_Type VARCHAR(255),
  Size BIGINT,
  Status VARCHAR(255),
  Target_Res_ID INT
);
CREATE TABLE doc_link_type (
  Description TEXT,
  Link_Type_Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Related_Type_Id INT
);
CREATE TABLE doc_links (
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Doc_Resource_ID1 INT,
  Doc_Resource_ID2 INT,
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Link_Type_Id INT
);
CREATE TABLE doc_logical_path (
  Logical_Path VARCHAR(255),
  Res_ID INT
);
CREATE TABLE doc_logicals (
  Bar_Code VARCHAR(255),
  Doc_Resource_ID INT,
  is_Encrypt TINYINT(1),
  Limited_Size INT
);
CREATE TABLE doc_membership (
  Description TEXT,
  Membership VARCHAR(255),
  Quota BIGINT
);
CREATE TABLE doc_messages (
  Account_ID INT,
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Doc_Msg_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Folder_ID INT,
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  RCVR_Per_ID VARCHAR(255),
  RVD_Status VARCHAR(255),
  SND_Status VARCHAR(255),
  SNDR_Email_Address VARCHAR(255),
  SNDR_Msg TEXT,
  SNDR_Per_ID VARCHAR(255),
  SNDR_Subject VARCHAR(255),
  Source TEXT,
  TO_Email_Address VARCHAR(255)
);
CREATE TABLE doc_monitor_notify (
  Doc_Resource_ID INT
);
CREATE TABLE doc_monitor_notify_perlist (
  Doc_Resource_ID INT
);
CREATE TABLE doc_msg_user_list (
  Doc_Msg_ID INT,
  Resource_ID TEXT,
  Resource_Type TEXT
);
CREATE TABLE doc_notification (
  Doc_Resource_ID INT,
  Resource_ID TEXT,
  Resource_Type TEXT,
  Create_User_ID VARCHAR(255),
  Create_Date DATETIME,
  Notify_By_Email TINYINT,
  Notify_By_IntMsg TINYINT,
  Notify_By_FileInb TINYINT
);
CREATE TABLE doc_object_types (
  Doc_OT_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(255)
);
CREATE TABLE doc_opt_type_values (
  Details_ID INT,
  Opt_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Opt_Value VARCHAR(255)
);
CREATE TABLE doc_pdf_mail (
  Doc_Resource_ID INT,
  Email VARCHAR(255)
);
CREATE TABLE doc_print_limits (
  Doc_Resource_ID INT,
  Max_Print_Count INT
);
CREATE TABLE doc_print_task (
  Doc_Print_Task_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Doc_Resource_ID INT,
  IP_Address VARCHAR(255),
  Print_Time DATETIME,
  System_Printer_ID INT,
  Task_Finished INT,
  User_ID VARCHAR(255)
);
CREATE TABLE doc_res_metadata (
  Doc_Resource_ID INT,
  Doc_Types_ID INT,
  Details_ID INT,
  Meta_Value TEXT
);
CREATE TABLE doc_res_metadata_arc (
  Archive_ID INT,
  Doc_Resource_ID INT,
  Doc_Types_ID INT,
  Details_ID INT,
  Meta_Value TEXT
);
CREATE TABLE doc_res_types (
  Default_Type TINYINT(1),
  Doc_Resource_ID INT,
  Doc_Types_ID INT
);
CREATE TABLE doc_resources (
  Access_Count INT,
  Access_Date DATETIME,
  Access_User_ID VARCHAR(255),
  Admin_AF_ID VARCHAR(255),
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Doc_Resource_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Domain_ID VARCHAR(255),
  FR_Desc TEXT,
  FR_Name VARCHAR(255),
  FR_Name_Sound VARCHAR(255),
  FR_Order INT,
  FR_Status INT,
  FR_Type VARCHAR(255),
  FSL_ID INT,
  Index_Enabled VARCHAR(255),
  Is_Template_Global INT,
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Notes TEXT,
  Ocr_Enabled VARCHAR(255),
  Parent_FR_ID INT,
  PDF_Enabled VARCHAR(255),
  Rating_Count INT,
  Rating_Total INT,
  Read_AF_ID VARCHAR(255),
  Row_Language VARCHAR(255),
  Status VARCHAR(255),
  Status_Date DATETIME,
  Template_Flag TINYINT(1),
  Title VARCHAR(255),
  User_Type INT,
  Watermark_File_Name VARCHAR(255),
  Write_AF_ID VARCHAR(255)
);
CREATE INDEX ix_doc_resources_parent ON doc_resources (Parent_FR_ID, FR_Name); -- usp_s_doc_tree_simple's look-ups
CREATE TABLE doc_resources_archive (
  Archive_ID INT,
  Doc_Resource_ID INT,
  Domain_ID VARCHAR(255),
  FR_Name VARCHAR(255),
  FR_Type VARCHAR(255),
  FSL_ID INT,
  Parent_FR_ID INT
);
CREATE TABLE doc_resources_forum (
  Chat_Active VARCHAR(255),
  Doc_Resource_ID INT,
  Guests_Allowed VARCHAR(255),
  Keep_Conversations VARCHAR(255),
  Keep_Observers VARCHAR(255),
  Meeting_Date DATETIME,
  Meeting_Time VARCHAR(255),
  Monitor_User VARCHAR(255)
);
CREATE TABLE doc_review (
  Doc_Resource_ID INT
);
CREATE TABLE doc_review_perlist (
  Doc_Resource_ID INT
);
CREATE TABLE doc_signature (
  Doc_Resource_ID INT,
  Credential_ID VARCHAR(255),
  Sign_Date BIGINT,
  Signature LONGBLOB,
  Reason VARCHAR(255)
);
CREATE TABLE doc_storage_locations (
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  File_Size BIGINT,
  FSL_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Notes TEXT,
  Physical_Path VARCHAR(255),
  Row_Language VARCHAR(255)
);
CREATE TABLE doc_subscriptions (
  Domain_ID VARCHAR(255),
  Event_ID INT,
  FR_Name VARCHAR(255),
  Parent_FR_ID INT,
  User_ID VARCHAR(255)
);
CREATE TABLE doc_type_details (
  Description TEXT,
  Details_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Doc_OT_ID INT,
  Doc_Types_ID INT,
  Name VARCHAR(255),
  Order_Num INT,
  Required TINYINT(1)
);
CREATE TABLE doc_types (
  Description TEXT,
  Doc_Types_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Domain_ID VARCHAR(255),
  Max_Print_Count INT,
  Name VARCHAR(255),
  Template_File_ID INT
);
CREATE TABLE doc_user_view (
  User_ID VARCHAR(255),
  View_Default TINYINT(1),
  View_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  View_Name VARCHAR(255)
);
CREATE TABLE doc_versions (
  Comments TEXT,
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Doc_Resource_ID INT,
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Lock_Type INT,
  Parent_FR_ID INT,
  Row_Language VARCHAR(255),
  Status INT,
  Version_Level INT,
  Version_Name VARCHAR(255),
  Version_Prefix VARCHAR(255)
);
CREATE INDEX ix_doc_versions_res ON doc_versions (Doc_Resource_ID); -- usp_s_doc_tree_simple's look-ups
CREATE TABLE doc_versions_cycle (
  Cycle_ID VARCHAR(40) NOT NULL PRIMARY KEY,
  Name VARCHAR(255),
  Description VARCHAR(255),
  Default_Cycle TINYINT,
  Status TINYINT,
  Domain_ID VARCHAR(255),
  Show_Level TINYINT
);
CREATE TABLE doc_versions_cycle_levels (
  Cycle_ID VARCHAR(40),
  Cycle_Level INT,
  Level_Author VARCHAR(255),
  Level_Link VARCHAR(255),
  Level_Title VARCHAR(255)
);
CREATE TABLE doc_view_detail (
  Field_ID INT,
  Field_Label VARCHAR(255),
  Field_Order INT,
  View_ID INT
);
CREATE TABLE doc_view_field (
  Field_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Field_Name VARCHAR(255)
);
CREATE TABLE doc_virtual_resources (
  Doc_Resource_ID INT,
  Domain_ID VARCHAR(255),
  FR_Name VARCHAR(255),
  Parent_FR_ID INT
);
CREATE TABLE email_accounts (
  Email_Account_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Email_Default TINYINT(1),
  Email_IIOP TINYINT(1),
  Email_Label VARCHAR(255),
  Email_Login VARCHAR(255),
  Email_Pass VARCHAR(255),
  Email_Port INT,
  Email_Server VARCHAR(255),
  Email_SSL TINYINT(1),
  Email_Type VARCHAR(255),
  User_ID VARCHAR(255)
);
CREATE TABLE email_uid (
  Email_Account_ID INT,
  Email_UID VARCHAR(255),
  User_ID VARCHAR(255)
);
CREATE TABLE file_acl (
  ACL_Type VARCHAR(255),
  Authority_Level INT,
  Doc_Resource_ID INT,
  Resource_ID TEXT,
  Resource_Type TEXT
);
CREATE TABLE file_status (
  Display_Name VARCHAR(255),
  Reserved_Name VARCHAR(255),
  Status_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  System_Reserved TINYINT(1)
);
CREATE TABLE folder_versioncycle (
  Folder_ID INT,
  Version_Cycle_ID VARCHAR(255)
);
CREATE TABLE forum_conversation (
  Conversation_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  From_User VARCHAR(255),
  Message TEXT,
  Occurred_Time DATETIME,
  Pending VARCHAR(255),
  Title VARCHAR(255),
  To_User VARCHAR(255),
  TopicID INT
);
CREATE TABLE login_sessions (
  Last_Activity VARCHAR(255),
  Last_Ad VARCHAR(255),
  Last_Search_Arg_Text VARCHAR(255),
  Resume_URL VARCHAR(255),
  User_Currency_Symbol VARCHAR(255),
  User_ID VARCHAR(255),
  User_IP_Address VARCHAR(255),
  User_Language VARCHAR(255),
  User_Session_ID VARCHAR(255),
  User_SSession_ID VARCHAR(255),
  User_Type VARCHAR(255)
);
CREATE TABLE message_attachment (
  Doc_Msg_ID INT,
  Doc_Resource_ID INT
);
CREATE TABLE notification (
  domain_id VARCHAR(255),
  notify_attachment VARCHAR(255),
  notify_bcc TEXT,
  notify_cc TEXT,
  notify_condition_class VARCHAR(255),
  notify_condition_param VARCHAR(255),
  notify_date DATETIME,
  notify_id VARCHAR(255),
  notify_iscondition TINYINT(1),
  notify_isHtml TINYINT(1),
  notify_method INT,
  notify_msg TEXT,
  notify_receiver TEXT,
  notify_sender VARCHAR(255),
  notify_subject VARCHAR(255)
);
CREATE TABLE persons (
  Per_FName VARCHAR(255),
  Per_ID VARCHAR(255),
  Per_LName VARCHAR(255)
);
CREATE TABLE report_usertype_session (
  session_id VARCHAR(255),
  user_type VARCHAR(255)
);
CREATE TABLE resource_category (
  Category_ID VARCHAR(255),
  Doc_Resource_ID INT,
  Purge_Date DATETIME,
  Send_Status INT DEFAULT 0
);
CREATE TABLE roles (
  Domain_ID VARCHAR(255),
  Role_Default VARCHAR(255),
  Role_Desc TEXT,
  Role_ID VARCHAR(255),
  Role_Name VARCHAR(255),
  User_ID VARCHAR(255),
  User_Login VARCHAR(255)
);
CREATE TABLE search_cache (
  AccessDateFrom VARCHAR(255),
  AccessDateTo VARCHAR(255),
  AdvancedFeatures VARCHAR(255),
  AllVersion TINYINT(1),
  CreatedPer VARCHAR(255),
  CreatedPerID VARCHAR(255),
  DateFrom VARCHAR(255),
  DateTo VARCHAR(255),
  Domain_ID VARCHAR(255),
  FileExtension VARCHAR(255),
  FileName VARCHAR(255),
  FileType VARCHAR(255),
  FolderName VARCHAR(255),
  ItemPerPage VARCHAR(255),
  KeyWord VARCHAR(255),
  Keywords TEXT,
  Per_ID VARCHAR(255),
  Res_ID VARCHAR(255),
  Search_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Search_Name VARCHAR(255),
  SearchFrom VARCHAR(255),
  SearchPathID VARCHAR(255),
  SearchPathName VARCHAR(255),
  SearchType VARCHAR(255),
  SortBy VARCHAR(255),
  Title VARCHAR(255),
  UpdateDateFrom VARCHAR(255),
  UpdateDateTo VARCHAR(255),
  UpdatedPer VARCHAR(255),
  UpdatedPerID VARCHAR(255),
  VersionNum VARCHAR(255),
  WfStatus INT
);
CREATE TABLE system_configuration (
  Config_Name VARCHAR(255),
  Config_Value TEXT
);
CREATE TABLE system_domain (
  AD_Flag TINYINT(1),
  AD_Host VARCHAR(255),
  AD_Url VARCHAR(255),
  Domain_Default TINYINT(1),
  Domain_Display TINYINT(1),
  Domain_ID VARCHAR(255),
  Domain_Name VARCHAR(255),
  File_ID_Mode VARCHAR(255),
  Status VARCHAR(255),
  User_Version TINYINT(1)
);
CREATE TABLE system_operations (
  OID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Operation_Type VARCHAR(255)
);
CREATE TABLE system_panel_settings (
  Default_Value TINYINT(1),
  Panel_Name VARCHAR(255),
  Template_Name VARCHAR(255)
);
CREATE TABLE system_printers (
  System_Printer_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  System_Printer_Name VARCHAR(255),
  System_Printer_UID INT
);
CREATE TABLE system_theme (
  Theme_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(255),
  Base_Color VARCHAR(255),
  Color_Name VARCHAR(255),
  isDefault TINYINT,
  Domain_ID VARCHAR(255)
);
CREATE TABLE user_address_books (
  Address TEXT,
  City VARCHAR(255),
  Company VARCHAR(255),
  Country VARCHAR(255),
  Email VARCHAR(255),
  Fax VARCHAR(255),
  First_Name VARCHAR(255),
  Full_Name VARCHAR(255),
  Group_ID INT,
  Last_Name VARCHAR(255),
  Position VARCHAR(255),
  Postcode VARCHAR(255),
  State VARCHAR(255),
  Telephone VARCHAR(255),
  User_Address_Book_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  User_ID VARCHAR(255)
);
CREATE TABLE user_attr (
  NAME VARCHAR(255),
  USER_ID VARCHAR(255),
  VALUE VARCHAR(255)
);
CREATE TABLE user_contact_groups (
  Group_Name VARCHAR(255),
  User_Contact_Group_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  User_ID VARCHAR(255)
);
CREATE TABLE user_contacts (
  Address TEXT,
  Address_Type VARCHAR(255),
  City VARCHAR(255),
  Comments TEXT,
  Company VARCHAR(255),
  Country VARCHAR(255),
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Email VARCHAR(255),
  Fax VARCHAR(255),
  First_Name VARCHAR(255),
  Last_Name VARCHAR(255),
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Membership VARCHAR(255),
  Position VARCHAR(255),
  Postcode VARCHAR(255),
  Profile_Image INT,
  Row_Language VARCHAR(255),
  Signature_Image INT,
  State VARCHAR(255),
  Telephone VARCHAR(255),
  Title VARCHAR(255),
  URL VARCHAR(255),
  User_ID VARCHAR(255),
  Working_Folder VARCHAR(255)
);
CREATE TABLE user_credentials (
  Certificate LONGBLOB,
  Create_Date DATETIME,
  Credential_ID VARCHAR(255),
  Encrypted_Key LONGBLOB,
  Inactive_Date DATETIME,
  User_ID VARCHAR(255),
  Valid INT DEFAULT 1
);
CREATE TABLE user_domain (
  Domain_ID VARCHAR(255),
  User_ID VARCHAR(255)
);
CREATE TABLE user_message_folders (
  Email_Account_ID INT,
  Folder_Name VARCHAR(255),
  Msg_Folder_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  User_ID VARCHAR(255)
);
CREATE TABLE user_role (
  Role_ID VARCHAR(255),
  User_ID VARCHAR(255)
);
CREATE TABLE user_status (
  Display_Name VARCHAR(255),
  Reserved_Name VARCHAR(255),
  Status_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  System_Reserved INT
);
CREATE TABLE users (
  Active INT,
  AD_Domain_ID VARCHAR(255),
  Default_Domain_ID VARCHAR(255),
  Default_Folder_ID INT,
  Default_Panel VARCHAR(255),
  Display_Type TINYINT,
  Expired_Date VARCHAR(255),
  IsTemplate TINYINT(1),
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Per_ID VARCHAR(255),
  Session_Timeout INT,
  Thumbnail_Status TINYINT(1),
  User_ID VARCHAR(255),
  User_Login VARCHAR(255),
  User_Password VARCHAR(255),
  User_Type VARCHAR(255)
);
CREATE TABLE wf_acl (
  ACL_Type VARCHAR(255),
  Doc_Resource_ID INT,
  Resource_ID TEXT,
  Resource_Type TEXT,
  Security_Level VARCHAR(255)
);
CREATE TABLE wf_assignment_matrix (
  Action_Type INT,
  Next_Operator_ID VARCHAR(255),
  Next_Operator_Type VARCHAR(255),
  Operator_ID VARCHAR(255),
  Operator_Type VARCHAR(255),
  WF_Assignment_ID INT
);
CREATE TABLE wf_assignment_notify_option (
  Duration INT,
  Duration_Type INT,
  Option_Type INT,
  User_ID VARCHAR(255),
  User_Type VARCHAR(255),
  WF_Assignment_ID INT
);
CREATE TABLE wf_assignment_status (
  end_date DATETIME,
  Start_Date DATETIME,
  Status INT,
  WF_Asgn_Status_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  WF_Assignment_ID INT,
  WF_Task_ID INT
);
CREATE TABLE wf_assignments (
  Access_Date DATETIME,
  Access_User_ID VARCHAR(255),
  Agree_ID INT,
  Check_View_Permission TINYINT(1),
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Distribute_Method INT,
  Domain_ID VARCHAR(255),
  Duration INT,
  Duration_Type INT,
  Fixed_Schd_Flag TINYINT(1),
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Name VARCHAR(255),
  Notify_All TINYINT(1),
  Notify_Next_Step TINYINT(1),
  Prev_ID INT,
  Reject_ID INT,
  Review_Action_Enabled TINYINT(1),
  Schd_End_Date DATETIME,
  Schd_Start_Date DATETIME,
  Show_Document TINYINT(1),
  Single_Approve TINYINT(1),
  Single_Reject TINYINT(1),
  WF_Action_ID INT,
  WF_Assignment_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  WF_NP_ID INT,
  WF_Template_ID INT
);
CREATE TABLE wf_classified_tasks (
  WF_Folder_ID INT,
  WF_Task_ID INT
);
CREATE TABLE wf_comment_permissions (
  WF_Template_ID INT,
  WF_Assignment_ID INT,
  Comment_Users VARCHAR(255),
  Attachment_Users VARCHAR(255),
  Comment_Allow TINYINT,
  Attachment_Allow TINYINT,
  Domain_ID VARCHAR(255)
);
CREATE TABLE wf_folder (
  Folder_Name VARCHAR(255),
  User_ID VARCHAR(255),
  WF_Folder_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY
);
CREATE TABLE wf_graph (
  graph LONGBLOB,
  wf_template_id INT
);
CREATE TABLE wf_task (
  Access_Date DATETIME,
  Access_User_ID VARCHAR(255),
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Description TEXT,
  Doc_Resource_ID INT,
  Domain_ID VARCHAR(255),
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Lock_Flag TINYINT(1),
  Name VARCHAR(255),
  Owner_ID VARCHAR(255),
  Starting_Date DATETIME,
  Status INT,
  User_ID VARCHAR(255),
  User_Login VARCHAR(255),
  WF_Task_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  WF_Task_UID VARCHAR(255),
  WF_Template_ID INT
);
CREATE TABLE wf_task_doc (
  Doc_Resource_ID INT,
  WF_Task_Doc_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  WF_Transaction_ID INT
);
CREATE TABLE wf_task_notification (
  Original_User_ID VARCHAR(255),
  User_ID VARCHAR(255),
  WF_Assignment_ID INT,
  WF_Task_ID INT
);
CREATE TABLE wf_task_status (
  Doc_Resource_ID INT,
  Domain_ID VARCHAR(255),
  Status INT,
  WF_Task_ID INT,
  WF_Task_Name VARCHAR(255)
);
CREATE TABLE wf_template (
  Access_Date DATETIME,
  Access_User_ID VARCHAR(255),
  Active TINYINT(1),
  AutoSubmit TINYINT(1),
  Class_Name VARCHAR(255),
  Create_Date DATETIME,
  Create_User_ID VARCHAR(255),
  Description TEXT,
  Direct_Submit TINYINT(1),
  Domain_ID VARCHAR(255),
  Folder_Resource_ID INT,
  Last_Update DATETIME,
  Last_User_ID VARCHAR(255),
  Lock_Type INT,
  Name VARCHAR(255),
  New_Doc_Notify_Type INT,
  Owner_ID VARCHAR(255),
  Reminder_Days INT,
  Sign_Required TINYINT(1),
  Status VARCHAR(255) DEFAULT 'C',
  Target_Folder_Option INT,
  Validate INT,
  Validate_Backup_User TINYINT(1),
  Ver_ID DOUBLE,
  Ver_Promote TINYINT(1),
  WF_Template_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY
);
CREATE TABLE wf_template_distribution (
  Convert_To_PDF TINYINT(1),
  Doc_Resource_ID INT,
  Send_To_Submitter TINYINT(1),
  Watermark VARCHAR(255),
  WF_Template_ID INT
);
CREATE TABLE wf_template_doc_type (
  Doc_Types_ID INT,
  Folder_Resource_ID INT,
  Keyword VARCHAR(255),
  WF_Template_ID INT
);
CREATE TABLE wf_template_monitor (
  By_Email TINYINT,
  By_Msg TINYINT,
  User_ID VARCHAR(255),
  User_Type VARCHAR(255),
  WF_Template_ID INT
);
CREATE TABLE wf_transaction (
  Action_Date DATETIME,
  Action_Type INT,
  Action_User_ID VARCHAR(255),
  Attachment_ID INT,
  Attachment_Name VARCHAR(255),
  IP_Address VARCHAR(255),
  Message TEXT,
  WF_Asgn_Status_ID INT,
  WF_Transaction_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY
);

-- tables that only the stored procedures read and write
CREATE TABLE doc_res_types_arc (
  Archive_ID INT,
  Doc_Resource_ID INT,
  Doc_Types_ID INT,
  Default_Type TINYINT(1)
);
CREATE TABLE doc_audits (
  Doc_Audit_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Doc_Resource_ID INT,
  Operation_ID INT,
  Operation_Num INT,
  Audit_Date DATETIME,
  User_ID VARCHAR(255),
  IP_Address VARCHAR(255),
  Note1 VARCHAR(255),
  Note2 VARCHAR(255),
  Note3 VARCHAR(255),
  Audit_Date2 DATETIME,
  Domain_ID VARCHAR(255),
  Note4 VARCHAR(255)
);
CREATE TABLE doc_forwards (
  Doc_Forward_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Doc_Resource_ID INT, From_User_ID VARCHAR(255), To_User_ID VARCHAR(255), Subject VARCHAR(255), Content TEXT,
  Forward_Type INT, Note TEXT, From_Name VARCHAR(255), To_Name TEXT, Page_Count INT, Status VARCHAR(20),
  Sent_Time DATETIME, Comments TEXT, Due_Time DATETIME, Row_Language VARCHAR(10)
);
CREATE TABLE doc_emails (
  Doc_Email_ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Attachment_Count INT, Subject VARCHAR(255), Body TEXT, Create_Date DATETIME, Email_From VARCHAR(255),
  Email_To TEXT, Email_Bcc TEXT, Category VARCHAR(255), Doc_ID VARCHAR(255), Content_Type VARCHAR(255)
);
CREATE TABLE doc_download_details (
  Doc_Download_ID INT, Doc_Resource_ID INT, Zip_Size BIGINT
);
CREATE TABLE env_values (
  Env_Name VARCHAR(255), Env_Value_Datetime DATETIME, Env_Value_Integer INT, Env_Value_Varchar VARCHAR(255),
  Env_Class_LUV_ID INT, Lock_Flag VARCHAR(10)
);
ALTER TABLE doc_downloads ADD Zip_Path VARCHAR(1000), ADD Zip_Size INT, ADD Logical_Path VARCHAR(1000), ADD Logo_Path VARCHAR(1000), ADD Create_Date DATETIME;
ALTER TABLE doc_messages ADD Priority VARCHAR(20), ADD CC_Address TEXT, ADD BCC_Address TEXT, ADD Msg_Reference VARCHAR(255), ADD Msg_Status INT, ADD Attachment_Count INT, ADD Category VARCHAR(255), ADD Doc_ID VARCHAR(255), ADD Row_Language VARCHAR(10);
ALTER TABLE archive ADD Create_Time DATETIME, ADD Start_Date DATETIME, ADD End_Date DATETIME;

CREATE VIEW user_contact_view AS
  SELECT u.User_ID, u.User_Login, CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) AS User_Name
  FROM users u LEFT JOIN user_contacts c ON c.User_ID = u.User_ID
  UNION SELECT r.Role_ID, r.Role_Name, r.Role_Name FROM roles r;
CREATE VIEW wf_reminders_view AS
  SELECT c.First_Name, c.Last_Name, c.Email, t.Name AS Task_Name, a.Name AS Assignment_Name, t.WF_Task_ID AS id
  FROM wf_task_notification n JOIN wf_task t ON t.WF_Task_ID = n.WF_Task_ID
  JOIN wf_assignments a ON a.WF_Assignment_ID = n.WF_Assignment_ID JOIN user_contacts c ON c.User_ID = n.User_ID
  WHERE t.Status = 1;

-- functions of database dbo, named dbo.fn_* by the SQL
DELIMITER //
CREATE FUNCTION dbo.fn_getKeyword(p_res INT, p_type INT) RETURNS TEXT READS SQL DATA
  RETURN (SELECT GROUP_CONCAT(Meta_Value ORDER BY Details_ID SEPARATOR ' ') FROM edms.doc_res_metadata
          WHERE Doc_Resource_ID = p_res AND Doc_Types_ID = p_type) //
CREATE FUNCTION dbo.fn_getDocTypeNames(p_res INT) RETURNS TEXT READS SQL DATA
  RETURN (SELECT GROUP_CONCAT(t.Name ORDER BY t.Name SEPARATOR ', ') FROM edms.doc_res_types r
          JOIN edms.doc_types t ON t.Doc_Types_ID = r.Doc_Types_ID WHERE r.Doc_Resource_ID = p_res) //
CREATE FUNCTION dbo.fn_getLatestSubmissionId(p_task INT) RETURNS INT READS SQL DATA
  RETURN IFNULL((SELECT MAX(t.WF_Transaction_ID) FROM edms.wf_transaction t
          JOIN edms.wf_assignment_status s ON s.WF_Asgn_Status_ID = t.WF_Asgn_Status_ID
          WHERE s.WF_Task_ID = p_task AND t.Action_Type = 0), 0) //
CREATE FUNCTION dbo.fn_getLogicPath(p_res INT) RETURNS VARCHAR(4000) READS SQL DATA
BEGIN
  DECLARE v_path VARCHAR(4000) DEFAULT '';
  DECLARE v_name VARCHAR(255);
  DECLARE v_parent INT;
  DECLARE v_n INT DEFAULT 0;
  WHILE p_res IS NOT NULL AND p_res <> 0 AND v_n < 100 DO
    SET v_name = NULL;
    SELECT FR_Name, Parent_FR_ID INTO v_name, v_parent FROM edms.doc_resources WHERE Doc_Resource_ID = p_res;
    IF v_name IS NULL THEN SET p_res = NULL;
    ELSE SET v_path = CONCAT(CHAR(92), v_name, v_path); SET p_res = v_parent; END IF;
    SET v_n = v_n + 1;
  END WHILE;
  -- the SQL Server form the callers read: \\Public\folder\file
  RETURN IF(v_path = '', v_path, CONCAT(CHAR(92), v_path));
END //
DELIMITER ;

-- Calendar events of users (asi.edms.data.CalendarEventStore); Event_Date in seconds since 1970.
CREATE TABLE Calendar_Events (
  Event_ID INT AUTO_INCREMENT PRIMARY KEY,
  Event_Date BIGINT,
  Event_Name VARCHAR(255),
  Event_Link VARCHAR(500),
  Event_Desc VARCHAR(2000),
  Event_Type INT,
  User_ID VARCHAR(255),
  Domain_ID VARCHAR(255),
  WF_Task_ID INT,
  WF_Assignment_ID INT
);
