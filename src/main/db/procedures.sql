-- Stored procedures of the default SQL path ({call usp_...}), written from what their callers send and read.
-- Loaded by setup.sh after schema.sql. Authority levels of Doc_ACL are bit sets: 1 read, 2 write, 4 delete,
-- 8 cut or delete folders, 16 change rights; a resource with no ACL row on it or its folders is open to all.
DELIMITER //

-- 1 when the user may do the action (a right letter the code passes, or a bit mask) on the resource; the letters
-- map to the bits so that read-write (15) allows all but changing the ACL ('C'), which takes full control (31)
CREATE FUNCTION fn_can(p_res INT, p_user VARCHAR(255), p_action VARCHAR(10)) RETURNS INT READS SQL DATA
BEGIN
  DECLARE v_bit INT;
  DECLARE v_level INT;
  DECLARE v_any INT DEFAULT 0;
  DECLARE v_n INT DEFAULT 0;
  IF EXISTS (SELECT 1 FROM users WHERE User_ID = p_user AND User_Type = 'A') THEN RETURN 1; END IF;
  SET v_bit = CASE WHEN UPPER(p_action) IN ('R', 'P', 'PR', 'PD', 'S') THEN 1 WHEN UPPER(p_action) IN ('W', 'FM', 'MR', 'SC') THEN 2
              WHEN UPPER(p_action) IN ('D', 'FD') THEN 4 WHEN UPPER(p_action) = 'A' THEN 8 WHEN UPPER(p_action) = 'C' THEN 16
              ELSE IF(p_action REGEXP '^[0-9]+$', p_action + 0, 16) END;
  WHILE p_res IS NOT NULL AND p_res <> 0 AND v_n < 100 DO
    IF v_n = 0 AND EXISTS (SELECT 1 FROM file_acl WHERE Doc_Resource_ID = p_res) THEN
      SELECT BIT_OR(Authority_Level) INTO v_level FROM file_acl WHERE Doc_Resource_ID = p_res
         AND (Resource_ID = p_user OR Resource_ID IN (SELECT Role_ID FROM user_role WHERE User_ID = p_user));
      RETURN IF(IFNULL(v_level, 0) & v_bit <> 0, 1, 0);
    END IF;
    IF EXISTS (SELECT 1 FROM doc_acl WHERE Doc_Resource_ID = p_res AND IFNULL(ACL_Type, '') <> 'O') THEN
      SELECT BIT_OR(Authority_Level) INTO v_level FROM doc_acl
       WHERE Doc_Resource_ID = p_res AND IFNULL(ACL_Type, '') <> 'O'
         AND (Resource_ID = p_user OR Resource_ID IN (SELECT Role_ID FROM user_role WHERE User_ID = p_user));
      RETURN IF(IFNULL(v_level, 0) & v_bit <> 0, 1, 0);
    END IF;
    SELECT Parent_FR_ID INTO p_res FROM doc_resources WHERE Doc_Resource_ID = p_res;
    SET v_n = v_n + 1;
  END WHILE;
  RETURN 1;
END //

CREATE FUNCTION fn_pages(p_count INT, p_size INT) RETURNS INT DETERMINISTIC
  RETURN IF(p_size IS NULL OR p_size <= 0, 1, GREATEST(1, CEIL(p_count / p_size))) //

-- ---------------------------------------------------------------- documents and folders
CREATE VIEW v_doc_items AS
SELECT d.Doc_Resource_ID, d.FR_Name, d.Parent_FR_ID, d.FR_Type, dbo.fn_getLogicPath(d.Doc_Resource_ID) AS Doc_Location_Path,
  u.User_Login, d.Access_Date, d.Access_Count, CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) AS Creator,
  dbo.fn_getDocTypeNames(d.Doc_Resource_ID) AS Doc_Type_Name, d.Title, d.Create_Date, s.File_Size,
  d.Ocr_Enabled, d.PDF_Enabled, d.Index_Enabled, d.Notes,
  (SELECT MAX(v.Version_Name) FROM doc_versions v WHERE v.Doc_Resource_ID = d.Doc_Resource_ID) AS Version_Name,
  (SELECT MAX(f.File_ID) FROM doc_file_id f WHERE f.Doc_Resource_ID = d.Doc_Resource_ID) AS File_ID,
  s.Physical_Path, IFNULL(d.Rating_Total, 0) AS Rating_Total, IFNULL(d.Rating_Count, 0) AS Rating_Count,
  IFNULL(d.Template_Flag, 0) AS Template_Flag, 0 AS WF_Prg_Status, CAST(NULL AS CHAR) AS TaskName,
  IFNULL(l.is_Encrypt, 0) AS is_Encrypt, l.Limited_Size, d.Domain_ID, d.Status, d.Last_Update, d.Create_User_ID,
  d.Last_User_ID, d.Access_User_ID, d.User_Type, d.FR_Desc, d.FR_Status, d.FSL_ID
FROM doc_resources d LEFT JOIN doc_storage_locations s ON s.FSL_ID = d.FSL_ID
  LEFT JOIN users u ON u.User_ID = d.Create_User_ID LEFT JOIN user_contacts c ON c.User_ID = d.Create_User_ID
  LEFT JOIN doc_logicals l ON l.Doc_Resource_ID = d.Doc_Resource_ID //

CREATE PROCEDURE usp_i_doc_resources(IN p_name VARCHAR(255), IN p_order INT, IN p_desc TEXT, IN p_type VARCHAR(10),
  IN p_parent INT, IN p_read VARCHAR(255), IN p_write VARCHAR(255), IN p_admin VARCHAR(255), IN p_fsl INT,
  IN p_ocr VARCHAR(10), IN p_pdf VARCHAR(10), IN p_index VARCHAR(10), IN p_user_type INT, IN p_status VARCHAR(10),
  IN p_status_date DATETIME, IN p_rating_total INT, IN p_rating_count INT, IN p_access_count INT, IN p_notes TEXT,
  IN p_access_user VARCHAR(255), IN p_access_date DATETIME, IN p_create_user VARCHAR(255), IN p_create_date DATETIME,
  IN p_last_user VARCHAR(255), IN p_last_update DATETIME, IN p_lang VARCHAR(10), IN p_version_prefix VARCHAR(255),
  IN p_physical VARCHAR(1000), IN p_version_level INT, IN p_watermark VARCHAR(255), IN p_domain VARCHAR(255),
  IN p_template TINYINT, IN p_title VARCHAR(255), OUT p_id INT, OUT p_doc_id INT)
BEGIN
  -- inputs in the order DocResourceUpdateDao and ImportDataManager bind them (the columns DocResourceUpdateDao's
  -- update and DocResourceQueryDao's select give those fields); p_doc_id: the id the stored file is named after.
  -- ImportDataManager's call (p_order 0, p_template null) binds the version number, prefix and level as
  -- p_version_prefix, p_physical and p_version_level, and stores its file's location itself
  DECLARE p_fsl_id INT;
  SET p_fsl_id = p_fsl;
  IF p_fsl IS NULL AND p_template IS NOT NULL AND p_physical IS NOT NULL AND p_physical <> '' THEN
    INSERT INTO doc_storage_locations (Physical_Path, File_Size, Create_Date, Create_User_ID, Last_Update, Last_User_ID, Row_Language)
    VALUES (p_physical, 0, IFNULL(p_create_date, NOW()), p_create_user, NOW(), p_create_user, p_lang);
    SET p_fsl_id = LAST_INSERT_ID();
  END IF;
  INSERT INTO doc_resources (FR_Name, FR_Order, FR_Desc, FR_Type, Parent_FR_ID, Read_AF_ID, Write_AF_ID, Admin_AF_ID,
    FSL_ID, Notes, Ocr_Enabled, PDF_Enabled, FR_Status, Status, Status_Date, Access_Count, Rating_Total, Rating_Count,
    Index_Enabled, Access_User_ID, Access_Date, Last_User_ID, Last_Update, Create_User_ID, Create_Date, Row_Language,
    Title, User_Type, Watermark_File_Name, Domain_ID, Template_Flag)
  VALUES (p_name, p_order, p_desc, p_type, NULLIF(p_parent, 0), p_read, p_write, p_admin, p_fsl_id, p_notes, p_ocr, p_pdf,
    0, IFNULL(p_status, 'C'), p_status_date, IFNULL(p_access_count, 0), IFNULL(p_rating_total, 0),
    IFNULL(p_rating_count, 0), p_index, p_access_user, IFNULL(p_access_date, NOW()), p_last_user, IFNULL(p_last_update, NOW()),
    p_create_user, IFNULL(p_create_date, NOW()), IFNULL(p_lang, 'EN'), p_title, p_user_type, p_watermark, p_domain,
    IFNULL(p_template, 0));
  SET p_id = LAST_INSERT_ID();
  SET p_doc_id = p_id;
  -- a document's first version row: p_order is the version number the caller worked out
  IF p_type <> 'D' THEN
    INSERT INTO doc_versions (Doc_Resource_ID, Parent_FR_ID, Version_Name, Version_Prefix, Version_Level, Comments, Status,
      Lock_Type, Create_User_ID, Create_Date, Last_User_ID, Last_Update, Row_Language)
    VALUES (p_id, NULLIF(p_parent, 0), IF(p_template IS NULL, p_version_prefix, IFNULL(p_order, 0)),
      IF(p_template IS NULL, p_physical, p_version_prefix), IFNULL(NULLIF(p_version_level, 0), 1), p_desc, 0,
      0, p_create_user, NOW(), p_create_user, NOW(), IFNULL(p_lang, 'EN'));
  END IF;
  INSERT INTO doc_logical_path (Res_ID, Logical_Path) VALUES (p_id, dbo.fn_getLogicPath(p_id));
END //

CREATE PROCEDURE usp_i_drivemap_doc_resources(IN p_physical VARCHAR(1000), IN p_name VARCHAR(255), IN p_desc TEXT,
  IN p_type VARCHAR(10), IN p_parent INT, IN p_status VARCHAR(10), IN p_status_date DATETIME, IN p_access_count INT,
  IN p_rating INT, IN p_access_date DATETIME, IN p_user VARCHAR(255), IN p_d1 DATETIME, IN p_d2 DATETIME,
  IN p_lang VARCHAR(10), IN p_domain VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO doc_storage_locations (Physical_Path, File_Size, Create_Date, Create_User_ID, Last_Update, Last_User_ID, Row_Language, Notes)
  VALUES (p_physical, 0, NOW(), p_user, NOW(), p_user, 'EN', p_physical);
  INSERT INTO doc_resources (FR_Name, FR_Desc, FR_Type, Parent_FR_ID, FSL_ID, Status, Access_Count, Rating_Total, Rating_Count,
    Create_User_ID, Create_Date, Last_User_ID, Last_Update, Access_Date, Domain_ID, Row_Language, FR_Status, Template_Flag)
  VALUES (p_name, p_desc, p_type, p_parent, LAST_INSERT_ID(), IFNULL(p_status, 'C'), 0, 0, 0, p_user, NOW(), p_user, NOW(), NOW(),
    p_domain, IFNULL(p_lang, 'EN'), 0, 0);
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_i_doc_storage_locations(IN p_path VARCHAR(1000), IN p_notes TEXT, IN p_size BIGINT,
  IN p_create_user VARCHAR(255), IN p_create_date DATETIME, IN p_last_user VARCHAR(255), IN p_last_update DATETIME,
  IN p_lang VARCHAR(10), OUT p_id INT)
BEGIN
  INSERT INTO doc_storage_locations (Physical_Path, Notes, File_Size, Create_User_ID, Create_Date, Last_User_ID, Last_Update, Row_Language)
  VALUES (p_path, p_notes, p_size, p_create_user, p_create_date, p_last_user, p_last_update, p_lang);
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_d_doc_resources(IN p_id INT, IN p_domain VARCHAR(255))
BEGIN
  UPDATE doc_resources SET Status = 'D', Status_Date = NOW() WHERE Domain_ID = p_domain AND Doc_Resource_ID IN (
    WITH RECURSIVE t AS (SELECT Doc_Resource_ID FROM doc_resources WHERE Doc_Resource_ID = p_id
      UNION ALL SELECT d.Doc_Resource_ID FROM doc_resources d JOIN t ON d.Parent_FR_ID = t.Doc_Resource_ID)
    SELECT Doc_Resource_ID FROM t);
END //

CREATE PROCEDURE usp_p_doc_logical_path_one(IN p_id INT)
BEGIN
  DELETE FROM doc_logical_path WHERE Res_ID = p_id;
  INSERT INTO doc_logical_path (Res_ID, Logical_Path) VALUES (p_id, dbo.fn_getLogicPath(p_id));
  UPDATE doc_logical_path SET Logical_Path = dbo.fn_getLogicPath(Res_ID) WHERE Res_ID IN (
    WITH RECURSIVE t AS (SELECT Doc_Resource_ID FROM doc_resources WHERE Parent_FR_ID = p_id
      UNION ALL SELECT d.Doc_Resource_ID FROM doc_resources d JOIN t ON d.Parent_FR_ID = t.Doc_Resource_ID)
    SELECT Doc_Resource_ID FROM t);
END //

CREATE PROCEDURE usp_u_doc_update_logic_path(IN p_id INT)
BEGIN
  DELETE FROM doc_logical_path WHERE Res_ID = p_id OR Res_ID IN (SELECT Doc_Resource_ID FROM doc_resources WHERE Parent_FR_ID = p_id);
  INSERT INTO doc_logical_path (Res_ID, Logical_Path)
  SELECT Doc_Resource_ID, dbo.fn_getLogicPath(Doc_Resource_ID) FROM doc_resources WHERE Doc_Resource_ID = p_id OR Parent_FR_ID = p_id;
END //

CREATE PROCEDURE usp_s_doc_get_logical_path_r(IN p_id INT, IN p_user VARCHAR(255))
  SELECT dbo.fn_getLogicPath(p_id) AS Logical_Path //

CREATE PROCEDURE usp_s_arc_get_logical_path_r(IN p_id INT, IN p_domain VARCHAR(255), IN p_archive INT)
  SELECT dbo.fn_getLogicPath(p_id) AS Logical_Path //

CREATE PROCEDURE usp_s_doc_active_parent(IN p_id INT)
BEGIN
  DECLARE v_parent INT;
  DECLARE v_n INT DEFAULT 0;
  SELECT Parent_FR_ID INTO v_parent FROM doc_resources WHERE Doc_Resource_ID = p_id;
  WHILE v_parent IS NOT NULL AND v_n < 100
        AND EXISTS (SELECT 1 FROM doc_resources WHERE Doc_Resource_ID = v_parent AND Status <> 'C') DO
    SELECT Parent_FR_ID INTO v_parent FROM doc_resources WHERE Doc_Resource_ID = v_parent;
    SET v_n = v_n + 1;
  END WHILE;
  SELECT IFNULL(v_parent, 0) AS Parent_FR_ID;
END //

CREATE PROCEDURE usp_s_doc_get_resource_data(IN p_id INT, IN p_user VARCHAR(255))
  SELECT i.Doc_Resource_ID, i.FR_Name, i.Parent_FR_ID, i.FR_Type, i.Access_Date, i.Access_Count, i.User_Type, i.Create_Date,
    i.FR_Desc, i.FR_Status, i.Status, i.Create_User_ID, i.Doc_Location_Path AS Logical_Path, i.Title, i.File_ID, i.File_Size,
    i.User_Login, i.Doc_Type_Name, i.Physical_Path, i.Last_User_ID, i.Last_Update, i.Access_User_ID, i.Rating_Total,
    i.Rating_Count, i.Notes, i.Version_Name, i.Template_Flag, i.FSL_ID, i.is_Encrypt, i.Limited_Size
  FROM v_doc_items i WHERE i.Doc_Resource_ID = p_id //

-- the folders below p_res (0: the domain's root folders) that the user may see, one page of them
CREATE PROCEDURE usp_s_doc_get_tree(IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_res INT, IN p_page INT,
  IN p_size INT, IN p_logic INT, IN p_admin INT)
BEGIN
  DECLARE v_count INT;
  DECLARE v_page INT DEFAULT IF(p_page IS NULL OR p_page < 1, 1, p_page);
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT;
  SELECT COUNT(*) INTO v_count FROM doc_resources
   WHERE Domain_ID = p_domain AND Status = 'C' AND FR_Type = 'D' AND IFNULL(Parent_FR_ID, 0) = IFNULL(p_res, 0);
  SET v_off = (v_page - 1) * v_size;
  SELECT d.Doc_Resource_ID, d.FR_Name, IFNULL(d.Parent_FR_ID, 0) AS Parent_FR_ID, d.FR_Type, d.Last_Update,
    IF(EXISTS (SELECT 1 FROM doc_resources c WHERE c.Parent_FR_ID = d.Doc_Resource_ID AND c.Status = 'C' AND c.FR_Type = 'D'), 1, 0) AS Open_Flag,
    1 AS Node_Level, fn_pages(v_count, p_size) AS Page_Total, v_page AS Page_Num,
    IF(p_admin = 1 OR fn_can(d.Doc_Resource_ID, p_user, 'R') = 1, 0, 1) AS ACL_Flag,
    IFNULL(l.is_Encrypt, 0) AS is_Encrypt
  FROM doc_resources d LEFT JOIN doc_logicals l ON l.Doc_Resource_ID = d.Doc_Resource_ID
  WHERE d.Domain_ID = p_domain AND d.Status = 'C' AND d.FR_Type = 'D' AND IFNULL(d.Parent_FR_ID, 0) = IFNULL(p_res, 0)
  ORDER BY d.FR_Name LIMIT v_size OFFSET v_off;
END //

-- the chain of folders from the root down to p_res
CREATE PROCEDURE usp_s_doc_get_tree_ancestor(IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_res INT, IN p_logic INT, IN p_admin INT)
  WITH RECURSIVE up AS (
    SELECT Doc_Resource_ID, FR_Name, Parent_FR_ID, FR_Type, Last_Update, 0 AS n FROM doc_resources WHERE Doc_Resource_ID = p_res
    UNION ALL SELECT d.Doc_Resource_ID, d.FR_Name, d.Parent_FR_ID, d.FR_Type, d.Last_Update, up.n + 1
    FROM doc_resources d JOIN up ON d.Doc_Resource_ID = up.Parent_FR_ID WHERE up.n < 100)
  SELECT Doc_Resource_ID, FR_Name, IFNULL(Parent_FR_ID, 0) AS Parent_FR_ID, FR_Type, Last_Update,
    (SELECT MAX(n) FROM up) - n + 1 AS Node_Level
  FROM up ORDER BY Node_Level //

CREATE PROCEDURE usp_s_doc_tree_simple(IN p_root INT)
  WITH RECURSIVE t AS (
    SELECT Doc_Resource_ID, FR_Name, Parent_FR_ID, FR_Type, FSL_ID, 0 AS lvl, CAST(CONCAT(CHAR(92), FR_Name) AS CHAR(4000)) AS PATH
    FROM doc_resources WHERE Doc_Resource_ID = p_root
    UNION ALL SELECT d.Doc_Resource_ID, d.FR_Name, d.Parent_FR_ID, d.FR_Type, d.FSL_ID, t.lvl + 1, CONCAT(t.PATH, CHAR(92), d.FR_Name)
    FROM doc_resources d JOIN t ON d.Parent_FR_ID = t.Doc_Resource_ID WHERE d.Status = 'C' AND t.lvl < 100
      AND NOT EXISTS (SELECT 1 FROM doc_resources n JOIN doc_versions nv ON nv.Doc_Resource_ID = n.Doc_Resource_ID -- a document once, as its newest version
        JOIN doc_versions dv ON dv.Doc_Resource_ID = d.Doc_Resource_ID WHERE n.Parent_FR_ID = d.Parent_FR_ID AND n.Status = 'C'
        AND n.FR_Name = d.FR_Name AND n.FR_Type = d.FR_Type AND n.FR_Type <> 'D' -- in usp_s_doc_resources_max_version's order
        AND (nv.Version_Level, CAST(nv.Version_Name AS UNSIGNED), n.Doc_Resource_ID) > (dv.Version_Level, CAST(dv.Version_Name AS UNSIGNED), d.Doc_Resource_ID)))
  SELECT t.Doc_Resource_ID AS Res_ID, t.FR_Name AS Res_Name, IFNULL(t.Parent_FR_ID, 0) AS Parent_ID, t.FR_Type, t.lvl,
    s.Physical_Path, t.PATH
  FROM t LEFT JOIN doc_storage_locations s ON s.FSL_ID = t.FSL_ID ORDER BY t.lvl, t.FR_Name //

-- one page of a folder's content (folders first), with the web columns
CREATE PROCEDURE usp_s_doc_get_folder_content_for_web(IN p_parent INT, IN p_user VARCHAR(255), IN p_domain VARCHAR(255),
  IN p_page INT, IN p_size INT, IN p_sort VARCHAR(64), IN p_order VARCHAR(10))
BEGIN
  DECLARE v_count INT;
  DECLARE v_page INT DEFAULT IF(p_page IS NULL OR p_page < 1, 1, p_page);
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT;
  DECLARE v_desc INT DEFAULT IF(UPPER(IFNULL(p_order, '')) = 'DESC', 1, 0);
  SELECT COUNT(*) INTO v_count FROM doc_resources
   WHERE Domain_ID = p_domain AND Status = 'C' AND IFNULL(Parent_FR_ID, 0) = IFNULL(p_parent, 0);
  SET v_off = (v_page - 1) * v_size;
  SELECT i.Doc_Resource_ID, i.FR_Name, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.FR_Type, i.Doc_Location_Path, i.User_Login,
    i.Access_Date, i.Access_Count, i.Creator, i.Doc_Type_Name, i.Title, i.Create_Date, i.File_Size,
    fn_pages(v_count, p_size) AS Total_Page, v_count AS Total_Files, i.Ocr_Enabled, i.PDF_Enabled, i.Index_Enabled,
    IF(fn_can(i.Doc_Resource_ID, p_user, 'R') = 1, 0, 1) AS ACL_Flag, i.Notes, i.Version_Name, i.File_ID, i.Physical_Path,
    i.Rating_Total, i.Rating_Count, i.Template_Flag, i.WF_Prg_Status, i.TaskName, i.is_Encrypt
  FROM v_doc_items i
  WHERE i.Domain_ID = p_domain AND i.Status = 'C' AND IFNULL(i.Parent_FR_ID, 0) = IFNULL(p_parent, 0)
  ORDER BY IF(i.FR_Type = 'D', 0, 1),
    CASE WHEN v_desc = 0 THEN CASE LOWER(IFNULL(p_sort, '')) WHEN 'd.create_date' THEN DATE_FORMAT(i.Create_Date, '%Y%m%d%H%i%s')
      WHEN 'l.file_size' THEN LPAD(IFNULL(i.File_Size, 0), 20, '0') ELSE LOWER(i.FR_Name) END END,
    CASE WHEN v_desc = 1 THEN CASE LOWER(IFNULL(p_sort, '')) WHEN 'd.create_date' THEN DATE_FORMAT(i.Create_Date, '%Y%m%d%H%i%s')
      WHEN 'l.file_size' THEN LPAD(IFNULL(i.File_Size, 0), 20, '0') ELSE LOWER(i.FR_Name) END END DESC
  LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_s_doc_get_folder_content(IN p_parent INT, IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_page INT, IN p_size INT)
  CALL usp_s_doc_get_folder_content_for_web(p_parent, p_user, p_domain, p_page, p_size, 'FR_Name', 'ASC') //

CREATE PROCEDURE usp_s_doc_get_folder_content_for_wap(IN p_parent INT, IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_page INT, IN p_size INT)
  CALL usp_s_doc_get_folder_content_for_web(p_parent, p_user, p_domain, p_page, p_size, 'FR_Name', 'ASC') //

CREATE PROCEDURE usp_s_arc_get_folder_content_for_web(IN p_parent INT, IN p_user VARCHAR(255), IN p_domain VARCHAR(255),
  IN p_page INT, IN p_size INT, IN p_archive INT)
BEGIN
  DECLARE v_count INT;
  DECLARE v_page INT DEFAULT IF(p_page IS NULL OR p_page < 1, 1, p_page);
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT;
  SELECT COUNT(*) INTO v_count FROM doc_resources_archive
   WHERE Archive_ID = p_archive AND Domain_ID = p_domain AND (IFNULL(Parent_FR_ID, 0) = IFNULL(p_parent, 0) OR (IFNULL(p_parent, 0) = 0
     AND Parent_FR_ID NOT IN (SELECT Doc_Resource_ID FROM doc_resources_archive WHERE Archive_ID = p_archive)));
  SET v_off = (v_page - 1) * v_size;
  SELECT a.Doc_Resource_ID, a.FR_Name, IFNULL(a.Parent_FR_ID, 0) AS Parent_FR_ID, a.FR_Type,
    CONCAT(IFNULL(NULLIF(dbo.fn_getLogicPath(a.Parent_FR_ID), ''), CHAR(92)), CHAR(92), a.FR_Name) AS Doc_Location_Path,
    u.User_Login, d.Access_Date, d.Access_Count,
    u.User_Login AS Creator, dbo.fn_getDocTypeNames(a.Doc_Resource_ID) AS Doc_Type_Name, d.Title, d.Create_Date, s.File_Size,
    fn_pages(v_count, p_size) AS Total_Page, v_count AS Total_Files, d.Ocr_Enabled, d.PDF_Enabled, d.Index_Enabled,
    0 AS ACL_Flag, d.Notes, NULL AS Version_Name, NULL AS File_ID, s.Physical_Path, IFNULL(d.Rating_Total, 0) AS Rating_Total,
    IFNULL(d.Rating_Count, 0) AS Rating_Count, IFNULL(d.Template_Flag, 0) AS Template_Flag, 0 AS WF_Prg_Status, NULL AS TaskName
  FROM doc_resources_archive a LEFT JOIN doc_resources d ON d.Doc_Resource_ID = a.Doc_Resource_ID
    LEFT JOIN doc_storage_locations s ON s.FSL_ID = a.FSL_ID LEFT JOIN users u ON u.User_ID = d.Create_User_ID
  WHERE a.Archive_ID = p_archive AND a.Domain_ID = p_domain AND (IFNULL(a.Parent_FR_ID, 0) = IFNULL(p_parent, 0) OR (IFNULL(p_parent, 0) = 0
     AND a.Parent_FR_ID NOT IN (SELECT Doc_Resource_ID FROM doc_resources_archive WHERE Archive_ID = p_archive)))
  ORDER BY IF(a.FR_Type = 'D', 0, 1), a.FR_Name LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_s_doc_get_folder_content_for_webdav(IN p_parent INT, IN p_domain VARCHAR(255), IN p_user VARCHAR(255))
  SELECT Doc_Resource_ID, dbo.fn_getLogicPath(Doc_Resource_ID) AS Doc_Location_Path FROM doc_resources
  WHERE Domain_ID = p_domain AND Status = 'C' AND IFNULL(Parent_FR_ID, 0) = IFNULL(p_parent, 0)
    AND fn_can(Doc_Resource_ID, p_user, 'R') = 1 AND NOT EXISTS (SELECT 1 FROM doc_resources n -- a document once, as its newest version
      WHERE n.Domain_ID = p_domain AND n.Status = 'C' AND IFNULL(n.Parent_FR_ID, 0) = IFNULL(p_parent, 0)
        AND n.FR_Name = doc_resources.FR_Name AND n.FR_Type = doc_resources.FR_Type AND n.FR_Type <> 'D' AND n.Doc_Resource_ID > doc_resources.Doc_Resource_ID)
    ORDER BY FR_Name //

CREATE PROCEDURE usp_s_doc_getfolderlist(IN p_page INT, IN p_size INT, IN p_user VARCHAR(255), IN p_parent INT)
BEGIN
  DECLARE v_count INT;
  DECLARE v_page INT DEFAULT IF(p_page IS NULL OR p_page < 1, 1, p_page);
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT;
  SELECT COUNT(*) INTO v_count FROM doc_resources WHERE Status = 'C' AND IFNULL(Parent_FR_ID, 0) = IFNULL(p_parent, 0);
  SET v_off = (v_page - 1) * v_size;
  SELECT i.Doc_Resource_ID, i.FR_Name, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.FR_Type, i.Create_Date, i.File_Size,
    fn_pages(v_count, p_size) AS Total_Page,
    (SELECT COUNT(*) FROM doc_resources n WHERE n.Parent_FR_ID = i.Doc_Resource_ID AND n.Status = 'C'
       AND n.Create_Date >= NOW() - INTERVAL 1 DAY) AS Total_New_Files,
    i.Ocr_Enabled, i.PDF_Enabled, i.Index_Enabled, IF(fn_can(i.Doc_Resource_ID, p_user, 'R') = 1, 0, 1) AS ACL_Flag,
    i.Notes, i.Version_Name
  FROM v_doc_items i WHERE i.Status = 'C' AND IFNULL(i.Parent_FR_ID, 0) = IFNULL(p_parent, 0)
  ORDER BY IF(i.FR_Type = 'D', 0, 1), i.FR_Name LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_s_doc_getreslist_by_date(IN p_domain VARCHAR(255), IN p_parent INT, IN p_page INT, IN p_user VARCHAR(255),
  IN p_size INT, IN p_flag VARCHAR(10), IN p_type VARCHAR(10), IN p_start VARCHAR(30), IN p_end VARCHAR(30))
BEGIN
  DECLARE v_count INT;
  DECLARE v_page INT DEFAULT IF(p_page IS NULL OR p_page < 1, 1, p_page);
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT;
  SELECT COUNT(*) INTO v_count FROM doc_resources WHERE Domain_ID = p_domain AND Status = 'C' AND FR_Type <> 'D'
    AND Create_Date >= STR_TO_DATE(p_start, '%m/%d/%Y %H:%i:%s') AND Create_Date < STR_TO_DATE(p_end, '%m/%d/%Y %H:%i:%s') + INTERVAL 1 DAY;
  SET v_off = (v_page - 1) * v_size;
  SELECT i.Doc_Resource_ID, i.FR_Name, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.FR_Type, i.Doc_Location_Path, i.User_Login,
    i.Access_Date, i.Access_Count, i.Creator, i.Create_Date, i.File_Size, fn_pages(v_count, p_size) AS Total_Page,
    i.Ocr_Enabled, i.PDF_Enabled, i.Index_Enabled, IF(fn_can(i.Doc_Resource_ID, p_user, 'R') = 1, 0, 1) AS ACL_Flag,
    i.Notes, i.Version_Name
  FROM v_doc_items i WHERE i.Domain_ID = p_domain AND i.Status = 'C' AND i.FR_Type <> 'D'
    AND i.Create_Date >= STR_TO_DATE(p_start, '%m/%d/%Y %H:%i:%s') AND i.Create_Date < STR_TO_DATE(p_end, '%m/%d/%Y %H:%i:%s') + INTERVAL 1 DAY
  ORDER BY i.Create_Date DESC LIMIT v_size OFFSET v_off;
END //

-- files created in the last p_days days (the NewFileNotification.Duration setting), page p_page of p_size rows,
-- at most p_max of them (NewFileNotifier.getNewFileList passes user, days, 2, page, rows, max, ...)
CREATE PROCEDURE usp_s_doc_newfiles(IN p_user VARCHAR(255), IN p_days INT, IN p_flag INT, IN p_page INT, IN p_size INT,
  IN p_max INT, IN p_logic INT, IN p_domain VARCHAR(255), IN p_private VARCHAR(255), IN p_public VARCHAR(255), IN p_share VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_max INT DEFAULT IFNULL(NULLIF(p_max, 0), 1000000);
  DECLARE v_size INT DEFAULT IF(IFNULL(p_size, 0) < 1, 1000000, p_size);
  DECLARE v_skip INT DEFAULT (GREATEST(IFNULL(p_page, 1), 1) - 1) * IF(IFNULL(p_size, 0) < 1, 1000000, p_size);
  SELECT LEAST(COUNT(*), v_max) INTO v_count FROM doc_resources WHERE Domain_ID = p_domain AND Status = 'C' AND FR_Type <> 'D'
    AND Create_Date >= NOW() - INTERVAL IFNULL(p_days, 2) DAY;
  SET v_size = LEAST(v_size, GREATEST(v_count - v_skip, 0));
  SELECT i.Doc_Resource_ID, i.FR_Name, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.FR_Type, i.Create_Date, i.File_Size,
    i.Physical_Path, fn_pages(v_count, p_size) AS Total_Page, v_count AS Total_New_Files, i.Ocr_Enabled, i.PDF_Enabled, i.Index_Enabled,
    IF(fn_can(i.Doc_Resource_ID, p_user, 'R') = 1, 0, 1) AS ACL_Flag, i.Doc_Location_Path, i.Notes, i.Version_Name, i.File_ID,
    i.Template_Flag, i.WF_Prg_Status, i.TaskName, i.Creator, i.Doc_Type_Name AS DocTypeName
  FROM v_doc_items i WHERE i.Domain_ID = p_domain AND i.Status = 'C' AND i.FR_Type <> 'D'
    AND i.Create_Date >= NOW() - INTERVAL IFNULL(p_days, 2) DAY
  ORDER BY i.Create_Date DESC, i.Doc_Resource_ID DESC LIMIT v_skip, v_size;
END //

-- the number of files created in the last p_days days (NewFileNotifier.hasNewFiles passes user, days, 2, domain)
CREATE PROCEDURE usp_s_doc_newfiles_resourceid(IN p_user VARCHAR(255), IN p_days INT, IN p_flag INT, IN p_domain VARCHAR(255))
  SELECT COUNT(*) AS total_num FROM doc_resources WHERE Domain_ID = p_domain AND Status = 'C' AND FR_Type <> 'D'
    AND Create_Date >= NOW() - INTERVAL IFNULL(p_days, 2) DAY //

CREATE PROCEDURE usp_s_doc_import_dir(IN p_path VARCHAR(1000), IN p_sep VARCHAR(5), IN p_root VARCHAR(1000), IN p_title VARCHAR(255))
BEGIN
  -- the id of the folder that holds the last part of p_path (parts separated by p_sep), 0 if none
  DECLARE v_path VARCHAR(1000) DEFAULT REPLACE(p_path, p_sep, '/');
  SELECT IFNULL(MAX(Res_ID), 0) AS Doc_Resource_ID FROM doc_logical_path
   WHERE Logical_Path = CONCAT(CHAR(92), CHAR(92), REPLACE(TRIM(BOTH '/' FROM LEFT(v_path, CHAR_LENGTH(v_path) - CHAR_LENGTH(SUBSTRING_INDEX(v_path, '/', -1)))), '/', CHAR(92)));
END //

-- called as (user, domain, page size, page): RecycleBinPage through DocumentMgr.getCounts
-- the caller's recycle bin: what the user deleted (doc_deletion.Delete_User_ID)
CREATE PROCEDURE usp_s_doc_trash_list(IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_size INT, IN p_page INT)
BEGIN
  DECLARE v_count INT;
  DECLARE v_page INT DEFAULT IF(p_page IS NULL OR p_page < 1, 1, p_page);
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT;
  SELECT COUNT(*) INTO v_count FROM doc_resources i WHERE i.Domain_ID = p_domain AND i.Status = 'D'
    AND EXISTS (SELECT 1 FROM doc_deleted_resources x JOIN doc_deletion e ON e.Doc_Deletion_ID = x.Doc_Deletion_ID
      WHERE x.Doc_Resource_ID = i.Doc_Resource_ID AND e.Delete_User_ID = p_user);
  SET v_off = (v_page - 1) * v_size;
  SELECT i.Doc_Resource_ID, i.FR_Name, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.FR_Type, i.Last_Update, i.File_Size,
    i.Physical_Path, fn_pages(v_count, p_size) AS Page_Amount, v_count AS Row_Amount, i.Ocr_Enabled, i.PDF_Enabled,
    i.Index_Enabled, IF(fn_can(i.Doc_Resource_ID, p_user, 'R') = 1, 0, 1) AS ACL_Flag, i.Notes, i.User_Login, i.Version_Name,
    i.Rating_Total, i.Rating_Count, i.File_ID, i.Template_Flag
  FROM v_doc_items i WHERE i.Domain_ID = p_domain AND i.Status = 'D'
    AND EXISTS (SELECT 1 FROM doc_deleted_resources x JOIN doc_deletion e ON e.Doc_Deletion_ID = x.Doc_Deletion_ID
      WHERE x.Doc_Resource_ID = i.Doc_Resource_ID AND e.Delete_User_ID = p_user)
  ORDER BY i.Last_Update DESC LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_i_doc_res_types(IN p_res INT, IN p_type INT, IN p_keyword TEXT, IN p_default TINYINT)
BEGIN
  IF NOT EXISTS (SELECT 1 FROM doc_res_types WHERE Doc_Resource_ID = p_res AND Doc_Types_ID <=> p_type) THEN
    INSERT INTO doc_res_types (Doc_Resource_ID, Doc_Types_ID, Default_Type) VALUES (p_res, p_type, IFNULL(p_default, 0));
  END IF;
  IF p_keyword IS NOT NULL THEN
    INSERT INTO doc_res_metadata (Doc_Resource_ID, Doc_Types_ID, Details_ID, Meta_Value) VALUES (p_res, p_type, NULL, p_keyword);
  END IF;
END //

CREATE PROCEDURE usp_i_doc_type(IN p_name VARCHAR(255), IN p_desc TEXT, IN p_status INT, IN p_order INT, IN p_domain VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO doc_types (Name, Description, Domain_ID, Max_Print_Count, Template_File_ID) VALUES (p_name, p_desc, p_domain, 0, 0);
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_d_filetype(IN p_id INT, IN p_domain VARCHAR(255))
BEGIN
  DELETE FROM doc_opt_type_values WHERE Details_ID IN (SELECT Details_ID FROM doc_type_details WHERE Doc_Types_ID = p_id);
  DELETE FROM doc_type_details WHERE Doc_Types_ID = p_id;
  DELETE FROM doc_res_types WHERE Doc_Types_ID = p_id;
  DELETE FROM doc_res_metadata WHERE Doc_Types_ID = p_id;
  DELETE FROM doc_types WHERE Doc_Types_ID = p_id AND Domain_ID = p_domain;
END //

CREATE PROCEDURE usp_s_doc_type_names(IN p_res INT, OUT p_names VARCHAR(4000))
  SET p_names = dbo.fn_getDocTypeNames(p_res) //

CREATE PROCEDURE usp_u_copy_doc_metadata(IN p_from INT, IN p_to INT)
BEGIN
  INSERT INTO doc_res_types (Doc_Resource_ID, Doc_Types_ID, Default_Type)
    SELECT p_to, Doc_Types_ID, Default_Type FROM doc_res_types WHERE Doc_Resource_ID = p_from;
  INSERT INTO doc_res_metadata (Doc_Resource_ID, Doc_Types_ID, Details_ID, Meta_Value)
    SELECT p_to, Doc_Types_ID, Details_ID, Meta_Value FROM doc_res_metadata WHERE Doc_Resource_ID = p_from;
END //

-- ---------------------------------------------------------------- access rights
CREATE PROCEDURE usp_s_doc_check_acl(IN p_res INT, IN p_user VARCHAR(255), IN p_type VARCHAR(255), IN p_action VARCHAR(10),
  IN p_role VARCHAR(255), IN p_logic VARCHAR(10), OUT p_result INT)
  SET p_result = fn_can(p_res, p_user, p_action) //

-- ids is a ';'-separated list; answers '<id>T;' or '<id>F;' for each
CREATE PROCEDURE usp_s_doc_check_batch_acl(IN p_ids TEXT, IN p_mask INT, IN p_user VARCHAR(255), IN p_type VARCHAR(255),
  IN p_action VARCHAR(10), IN p_flag TINYINT)
BEGIN
  DECLARE v_out TEXT DEFAULT '';
  DECLARE v_id TEXT;
  DECLARE v_rest TEXT DEFAULT p_ids;
  WHILE v_rest IS NOT NULL AND v_rest <> '' DO
    SET v_id = TRIM(SUBSTRING_INDEX(v_rest, ';', 1));
    SET v_rest = IF(LOCATE(';', v_rest) > 0, SUBSTRING(v_rest, LOCATE(';', v_rest) + 1), '');
    IF v_id <> '' THEN
      -- a full-text hit names the stored file: its resource answers for it
      IF v_id NOT REGEXP '^[0-9]+$' THEN
        SET v_id = IFNULL((SELECT d.Doc_Resource_ID FROM doc_resources d JOIN doc_storage_locations s ON s.FSL_ID = d.FSL_ID
          WHERE s.Physical_Path = v_id LIMIT 1), 0);
      END IF;
      SET v_out = CONCAT(v_out, v_id, IF(fn_can(v_id + 0, p_user, p_action) = 1, 'T', 'F'), ';');
    END IF;
  END WHILE;
  SELECT v_out AS Result;
END //

-- the folder and document entries (ACL_Type NULL) in force on a resource: its own, else its nearest folder's
CREATE PROCEDURE usp_s_doc_all_acl(IN p_res INT, IN p_type VARCHAR(255))
BEGIN
  DECLARE v_n INT DEFAULT 0;
  WHILE p_res IS NOT NULL AND p_res <> 0 AND v_n < 100
    AND NOT EXISTS (SELECT 1 FROM doc_acl WHERE Doc_Resource_ID = p_res AND ACL_Type IS NULL) DO
    SELECT Parent_FR_ID INTO p_res FROM doc_resources WHERE Doc_Resource_ID = p_res;
    SET v_n = v_n + 1;
  END WHILE;
  SELECT a.Doc_Resource_ID, a.Resource_ID, a.Resource_Type, a.Authority_Level,
    IFNULL(r.Role_Name, u.User_Login) AS Role_Name, a.ACL_Type
  FROM doc_acl a LEFT JOIN roles r ON r.Role_ID = a.Resource_ID LEFT JOIN users u ON u.User_ID = a.Resource_ID
  WHERE a.Doc_Resource_ID = p_res AND a.ACL_Type IS NULL;
END //

-- as usp_s_doc_all_acl, but a type names the resource's own entries first: 'F' those of File_ACL, another its typed Doc_ACL rows
CREATE PROCEDURE usp_s_doc_parent_acl(IN p_res INT, IN p_type VARCHAR(255))
BEGIN
  IF p_type = 'F' AND EXISTS (SELECT 1 FROM file_acl WHERE Doc_Resource_ID = p_res) THEN
    SELECT a.Doc_Resource_ID, a.Resource_ID, a.Resource_Type, a.Authority_Level,
      IFNULL(r.Role_Name, u.User_Login) AS Role_Name, a.ACL_Type
    FROM file_acl a LEFT JOIN roles r ON r.Role_ID = a.Resource_ID LEFT JOIN users u ON u.User_ID = a.Resource_ID
    WHERE a.Doc_Resource_ID = p_res;
  ELSEIF p_type IS NOT NULL AND p_type <> 'F' THEN
    SELECT a.Doc_Resource_ID, a.Resource_ID, a.Resource_Type, a.Authority_Level,
      IFNULL(r.Role_Name, u.User_Login) AS Role_Name, a.ACL_Type
    FROM doc_acl a LEFT JOIN roles r ON r.Role_ID = a.Resource_ID LEFT JOIN users u ON u.User_ID = a.Resource_ID
    WHERE a.Doc_Resource_ID = p_res AND a.ACL_Type = p_type;
  ELSE
    CALL usp_s_doc_all_acl(p_res, p_type);
  END IF;
END //

CREATE PROCEDURE usp_i_doc_acl(IN p_res INT, IN p_id VARCHAR(255), IN p_type VARCHAR(10), IN p_level INT, IN p_acl VARCHAR(10))
BEGIN
  DELETE FROM doc_acl WHERE Doc_Resource_ID = p_res AND Resource_ID = p_id AND ACL_Type = p_acl;
  INSERT INTO doc_acl (Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type) VALUES (p_res, p_id, p_type, p_level, p_acl);
  INSERT INTO doc_acl_pointer (Doc_Resource_ID, Status) SELECT p_res, 'A' FROM DUAL
   WHERE NOT EXISTS (SELECT 1 FROM doc_acl_pointer WHERE Doc_Resource_ID = p_res);
END //

CREATE PROCEDURE usp_i_doc_acl_copy(IN p_from INT, IN p_to INT)
BEGIN
  DELETE FROM doc_acl WHERE Doc_Resource_ID = p_to AND IFNULL(ACL_Type, '') <> 'O';
  INSERT INTO doc_acl (Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type)
    SELECT p_to, Resource_ID, Resource_Type, Authority_Level, ACL_Type FROM doc_acl WHERE Doc_Resource_ID = p_from AND IFNULL(ACL_Type, '') <> 'O';
END //

-- gives the operators of a workflow template's steps read rights on a document
CREATE PROCEDURE usp_i_doc_acl_for_task(IN p_doc INT, IN p_template INT)
  INSERT INTO doc_acl (Doc_Resource_ID, Resource_ID, Resource_Type, Authority_Level, ACL_Type)
  SELECT DISTINCT p_doc, w.Resource_ID, w.Resource_Type, 1, 'A' FROM wf_acl w
   JOIN wf_assignments a ON a.WF_Assignment_ID = w.Doc_Resource_ID
  WHERE a.WF_Template_ID = p_template
    AND NOT EXISTS (SELECT 1 FROM doc_acl x WHERE x.Doc_Resource_ID = p_doc AND x.Resource_ID = w.Resource_ID) //

-- ---------------------------------------------------------------- versions and locks
CREATE PROCEDURE usp_s_doc_versions_list(IN p_res INT, IN p_domain VARCHAR(255))
  SELECT v.Doc_Resource_ID, v.Version_Name, v.Version_Level, v.Status, v.Comments, d.FR_Name, v.Create_Date,
    v.Create_User_ID, v.Last_Update, s.Physical_Path, u.User_Login, 0 AS WF_Status, 0 AS WF_Task_ID
  FROM doc_versions v JOIN doc_resources d ON d.Doc_Resource_ID = v.Doc_Resource_ID
    LEFT JOIN doc_storage_locations s ON s.FSL_ID = d.FSL_ID LEFT JOIN users u ON u.User_ID = v.Create_User_ID
    JOIN doc_resources r ON r.Doc_Resource_ID = p_res
  WHERE d.Parent_FR_ID = r.Parent_FR_ID AND d.FR_Name = r.FR_Name AND d.Domain_ID = p_domain AND d.Status = 'C'
  ORDER BY v.Version_Level DESC, CAST(v.Version_Name AS UNSIGNED) DESC, v.Doc_Resource_ID DESC //

-- the user id holding the lock (Status 1, set by usp_u_doc_version_status), compared with the session's user id
CREATE PROCEDURE usp_s_doc_versions_lock_user(IN p_res INT)
  SELECT v.Last_User_ID FROM doc_versions v WHERE v.Doc_Resource_ID = p_res AND IFNULL(v.Status, 0) <> 0 //

-- the newest version of the document named p_name in folder p_parent (callers pass folder id, name, domain);
-- the 5th column is the version state that DocVersionDao.getMaxVersion reads: not 0, a version exists
CREATE PROCEDURE usp_s_doc_resources_max_version(IN p_parent INT, IN p_name VARCHAR(255), IN p_domain VARCHAR(255))
  SELECT v.Doc_Resource_ID, v.Version_Name, v.Comments, v.Version_Level, 1 AS Version_State, v.Version_Prefix
  FROM doc_versions v JOIN doc_resources d ON d.Doc_Resource_ID = v.Doc_Resource_ID
  WHERE d.Parent_FR_ID = p_parent AND d.FR_Name = p_name AND d.Domain_ID = p_domain AND d.Status = 'C'
  ORDER BY v.Version_Level DESC, CAST(v.Version_Name AS UNSIGNED) DESC, v.Doc_Resource_ID DESC LIMIT 1 //

-- a user's lock is lock type 1, the document lock (2 a workflow's, 3 frozen), read by the WebDAV unlock and delete
CREATE PROCEDURE usp_u_doc_version_status(IN p_res INT, IN p_status INT, IN p_user VARCHAR(255), IN p_domain VARCHAR(255))
  UPDATE doc_versions SET Status = p_status, Lock_Type = p_status, Last_Update = NOW(),
    Last_User_ID = IFNULL((SELECT User_ID FROM users WHERE UPPER(User_Login) = UPPER(p_user) LIMIT 1), p_user)
  WHERE Doc_Resource_ID = p_res //

-- ---------------------------------------------------------------- deletion, restore, archive
-- called as (user, resource, deletion): EdmsResourceFiles.deleteEntries
CREATE PROCEDURE usp_u_doc_del_file(IN p_path VARCHAR(1000), IN p_res INT, IN p_deletion INT)
BEGIN
  INSERT INTO doc_deleted_resources (Doc_Deletion_ID, Doc_Resource_ID, Domain_ID, FR_Name, FR_Type, FSL_ID, Parent_FR_ID,
    Access_Count, Access_Date, Status)
  SELECT p_deletion, Doc_Resource_ID, Domain_ID, FR_Name, FR_Type, FSL_ID, Parent_FR_ID, Access_Count, Access_Date, Status
  FROM doc_resources WHERE Doc_Resource_ID = p_res;
  UPDATE doc_resources SET Status = 'D', Status_Date = NOW() WHERE Doc_Resource_ID = p_res;
END //

CREATE PROCEDURE usp_u_doc_del_folder(IN p_path VARCHAR(1000), IN p_res INT, IN p_deletion INT)
BEGIN
  INSERT INTO doc_deleted_resources (Doc_Deletion_ID, Doc_Resource_ID, Domain_ID, FR_Name, FR_Type, FSL_ID, Parent_FR_ID,
    Access_Count, Access_Date, Status)
  WITH RECURSIVE t AS (SELECT Doc_Resource_ID FROM doc_resources WHERE Doc_Resource_ID = p_res
    UNION ALL SELECT d.Doc_Resource_ID FROM doc_resources d JOIN t ON d.Parent_FR_ID = t.Doc_Resource_ID)
  SELECT p_deletion, d.Doc_Resource_ID, d.Domain_ID, d.FR_Name, d.FR_Type, d.FSL_ID, d.Parent_FR_ID, d.Access_Count, d.Access_Date, d.Status
  FROM doc_resources d JOIN t ON t.Doc_Resource_ID = d.Doc_Resource_ID WHERE d.Status <> 'D';
  UPDATE doc_resources SET Status = 'D', Status_Date = NOW()
   WHERE Doc_Resource_ID IN (SELECT Doc_Resource_ID FROM doc_deleted_resources WHERE Doc_Deletion_ID = p_deletion);
END //

-- called as (resource, deletion) after the tree is marked: the deleted resource becomes the top entry of its deletion
CREATE PROCEDURE usp_u_doc_del_reset(IN p_res INT, IN p_deletion INT)
  UPDATE doc_deleted_resources SET Parent_FR_ID = NULL WHERE Doc_Deletion_ID = p_deletion AND Doc_Resource_ID = p_res //

-- the deleted resource comes back under the (re-created) parent folder
CREATE PROCEDURE usp_u_doc_restore_highest_resource(IN p_res INT, IN p_parent INT, IN p_domain VARCHAR(255))
BEGIN
  UPDATE doc_resources SET Status = 'C', Status_Date = NOW(), Parent_FR_ID = p_parent WHERE Doc_Resource_ID = p_res AND Domain_ID = p_domain;
  DELETE FROM doc_deleted_resources WHERE Doc_Resource_ID = p_res;
END //

CREATE PROCEDURE usp_u_doc_restore_resource(IN p_res INT, IN p_domain VARCHAR(255))
BEGIN
  UPDATE doc_resources SET Status = 'C', Status_Date = NOW() WHERE Doc_Resource_ID = p_res AND Domain_ID = p_domain;
  DELETE FROM doc_deleted_resources WHERE Doc_Resource_ID = p_res;
END //

-- removes for good what was deleted before the deletion p_from (and that deletion)
-- removes one deleted resource for good
CREATE PROCEDURE usp_u_purge_prc(IN p_res INT)
BEGIN
  DELETE FROM doc_resources WHERE Status = 'D' AND Doc_Resource_ID = p_res;
  DELETE FROM doc_deleted_resources WHERE Doc_Resource_ID = p_res;
END //

CREATE PROCEDURE usp_i_archive(IN p_name VARCHAR(255), IN p_domain VARCHAR(255), IN p_user VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO archive (Archive_Name, Domain_ID, Create_User_ID, Create_Time, Last_Update_Time, Last_Update_User_ID, Status)
  VALUES (p_name, p_domain, p_user, NOW(), NOW(), p_user, 'N');
  SET p_id = LAST_INSERT_ID();
END //

-- archives the files created in [p_start, p_end) into archive p_archive
-- the resource (0: every root folder of the archive's domain) and all below it go into the archive; unless
-- p_keep is set its files leave the live tree (status 'A'); folders stay, for what they still hold and for a restore
CREATE PROCEDURE usp_u_archive_prc(IN p_res INT, IN p_archive INT, IN p_keep INT, IN p_start DATE, IN p_end DATE)
BEGIN
  INSERT INTO doc_resources_archive (Archive_ID, Doc_Resource_ID, Domain_ID, FR_Name, FR_Type, FSL_ID, Parent_FR_ID)
  WITH RECURSIVE t AS (SELECT Doc_Resource_ID FROM doc_resources WHERE Doc_Resource_ID = p_res OR (IFNULL(p_res, 0) = 0 AND Parent_FR_ID IS NULL)
    UNION ALL SELECT d.Doc_Resource_ID FROM doc_resources d JOIN t ON d.Parent_FR_ID = t.Doc_Resource_ID)
  SELECT p_archive, d.Doc_Resource_ID, d.Domain_ID, d.FR_Name, d.FR_Type, d.FSL_ID, d.Parent_FR_ID FROM doc_resources d
  JOIN t ON t.Doc_Resource_ID = d.Doc_Resource_ID
  WHERE d.Status = 'C' AND d.Domain_ID = (SELECT Domain_ID FROM archive WHERE Archive_ID = p_archive)
    AND (p_start IS NULL OR d.Create_Date >= p_start) AND (p_end IS NULL OR d.Create_Date < p_end + INTERVAL 1 DAY)
    AND NOT EXISTS (SELECT 1 FROM doc_resources_archive x WHERE x.Archive_ID = p_archive AND x.Doc_Resource_ID = d.Doc_Resource_ID);
  INSERT INTO doc_res_types_arc (Archive_ID, Doc_Resource_ID, Doc_Types_ID, Default_Type)
  SELECT p_archive, t.Doc_Resource_ID, t.Doc_Types_ID, t.Default_Type FROM doc_res_types t
   JOIN doc_resources_archive a ON a.Doc_Resource_ID = t.Doc_Resource_ID AND a.Archive_ID = p_archive
   WHERE NOT EXISTS (SELECT 1 FROM doc_res_types_arc x WHERE x.Archive_ID = p_archive AND x.Doc_Resource_ID = t.Doc_Resource_ID);
  IF IFNULL(p_keep, 0) = 0 THEN
    UPDATE doc_resources d JOIN doc_resources_archive a ON a.Doc_Resource_ID = d.Doc_Resource_ID AND a.Archive_ID = p_archive
      SET d.Status = 'A', d.Status_Date = NOW() WHERE d.Status = 'C' AND d.FR_Type <> 'D';
  END IF;
  UPDATE archive SET Start_Date = p_start, End_Date = p_end, Last_Update_Time = NOW() WHERE Archive_ID = p_archive;
END //

-- ---------------------------------------------------------------- search
CREATE PROCEDURE usp_s_doc_search2(IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_name VARCHAR(255), IN p_ext VARCHAR(64),
  IN p_file_id VARCHAR(255), IN p_path VARCHAR(1000), IN p_creator VARCHAR(255), IN p_updater VARCHAR(255),
  IN p_c1 DATE, IN p_c2 DATE, IN p_u1 DATE, IN p_u2 DATE, IN p_a1 DATE, IN p_a2 DATE, IN p_user_type INT, IN p_type VARCHAR(64),
  IN p_keyword VARCHAR(255), IN p_abstract VARCHAR(255), IN p_sort INT, IN p_dir INT, IN p_sound VARBINARY(255), IN p_last TIMESTAMP,
  IN p_title VARCHAR(255), IN p_all TINYINT, IN p_wf INT, IN p_size INT, IN p_version VARCHAR(64), IN p_template TINYINT)
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  CREATE TEMPORARY TABLE IF NOT EXISTS search_hits (Doc_Resource_ID INT);
  DELETE FROM search_hits;
  INSERT INTO search_hits
  SELECT i.Doc_Resource_ID FROM v_doc_items i
  WHERE i.Domain_ID = p_domain AND i.Status = 'C' AND IF(IFNULL(p_type, '') = '', i.FR_Type <> 'D', i.FR_Type = p_type)
    AND (IFNULL(p_name, '') = '' OR LOWER(i.FR_Name) LIKE CONCAT('%', LOWER(p_name), '%'))
    AND (IFNULL(p_ext, '') = '' OR LOWER(i.FR_Name) LIKE CONCAT('%.', LOWER(p_ext)))
    AND (IFNULL(p_file_id, '') = '' OR i.File_ID = p_file_id)
    AND (IFNULL(p_path, '') = '' OR LEFT(i.Doc_Location_Path, CHAR_LENGTH(p_path) + 1) = CONCAT(p_path, CHAR(92)))
    AND (IFNULL(p_creator, '') = '' OR UPPER(i.User_Login) = p_creator OR UPPER(i.Create_User_ID) = p_creator)
    AND (IFNULL(p_updater, '') = '' OR UPPER(i.Last_User_ID) = p_updater)
    AND (p_c1 IS NULL OR i.Create_Date >= p_c1) AND (p_c2 IS NULL OR i.Create_Date < p_c2 + INTERVAL 1 DAY)
    AND (p_u1 IS NULL OR i.Last_Update >= p_u1) AND (p_u2 IS NULL OR i.Last_Update < p_u2 + INTERVAL 1 DAY)
    AND (p_a1 IS NULL OR i.Access_Date >= p_a1) AND (p_a2 IS NULL OR i.Access_Date < p_a2 + INTERVAL 1 DAY)
    AND (IFNULL(p_user_type, 0) = 0 OR EXISTS (SELECT 1 FROM doc_res_types t WHERE t.Doc_Resource_ID = i.Doc_Resource_ID AND t.Doc_Types_ID = p_user_type))
    AND (p_last IS NULL OR i.Last_Update < p_last)
    AND (IFNULL(p_keyword, '') = '' OR EXISTS (SELECT 1 FROM doc_res_metadata m WHERE m.Doc_Resource_ID = i.Doc_Resource_ID AND m.Meta_Value LIKE CONCAT('%', p_keyword, '%')))
    AND (IFNULL(p_title, '') = '' OR i.Title LIKE CONCAT('%', p_title, '%'))
    AND (IFNULL(p_abstract, '') = '' OR i.Notes LIKE CONCAT('%', p_abstract, '%') OR i.FR_Desc LIKE CONCAT('%', p_abstract, '%'))
    AND (IFNULL(p_wf, -1) = -1 OR IFNULL(i.FR_Status, 0) = p_wf)
    AND fn_can(i.Doc_Resource_ID, p_user, 'R') = 1;
  SELECT COUNT(*) INTO v_count FROM search_hits;
  SELECT i.Doc_Resource_ID, i.FR_Name, CAST(i.FR_Name AS BINARY) AS FR_Name_Sound, i.Physical_Path, i.Doc_Location_Path, i.Last_Update,
    i.Create_Date, i.File_Size, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.FR_Type, i.Ocr_Enabled, i.PDF_Enabled, i.Index_Enabled, 0 AS ACL_Flag, i.Notes, i.User_Login, i.Version_Name,
    i.Rating_Total, i.Rating_Count, i.File_ID, CAST(i.Template_Flag AS CHAR) AS Template_Flag, i.Title, i.WF_Prg_Status,
    i.TaskName, i.User_Type, v_count AS Total_File_Counts
  FROM v_doc_items i JOIN search_hits h ON h.Doc_Resource_ID = i.Doc_Resource_ID
  ORDER BY i.Last_Update DESC LIMIT v_size;
END //

-- the documents of a document class whose keyword matches
-- one search hit (ResultCollector.loadSearchResult): resource, user, domain, folder scope (0 = all), admin flag
CREATE PROCEDURE usp_s_doc_search_for_dt2(IN p_res INT, IN p_user VARCHAR(255), IN p_domain VARCHAR(255), IN p_scope INT, IN p_flag TINYINT)
  SELECT i.Doc_Resource_ID, i.FR_Name AS File_Name, i.Title, i.Doc_Location_Path AS Logical_Path, i.Physical_Path AS `Physical Path`,
    i.File_Size, i.Last_Update AS Update_Date, i.Access_Date, i.Create_Date,
    dbo.fn_getKeyword(i.Doc_Resource_ID, (SELECT MIN(t.Doc_Types_ID) FROM doc_res_types t WHERE t.Doc_Resource_ID = i.Doc_Resource_ID)) AS Keyword,
    i.Create_User_ID, i.Last_User_ID AS Update_User_ID, IFNULL(i.Parent_FR_ID, 0) AS Parent_FR_ID, i.Ocr_Enabled, i.PDF_Enabled,
    i.Index_Enabled, i.Notes, i.User_Login, i.Version_Name, i.Rating_Total, i.Rating_Count, i.File_ID,
    CAST(i.Template_Flag AS CHAR) AS Template_Flag, i.FR_Status AS WF_Status, i.User_Type, i.FR_Type
  FROM v_doc_items i
  WHERE i.Doc_Resource_ID = p_res AND i.Domain_ID = p_domain AND i.Status = 'C'
    AND (IFNULL(p_scope, 0) <= 0 OR LEFT(i.Doc_Location_Path, CHAR_LENGTH(dbo.fn_getLogicPath(p_scope)) + 1) = CONCAT(dbo.fn_getLogicPath(p_scope), CHAR(92)))
    AND (p_flag = 1 OR fn_can(i.Doc_Resource_ID, p_user, 'R') = 1) //

-- ---------------------------------------------------------------- workflow
CREATE PROCEDURE usp_s_task_list(IN p_session VARCHAR(255), IN p_user VARCHAR(255), IN p_task INT, IN p_type INT,
  IN p_owner VARCHAR(255), IN p_s1 DATE, IN p_s2 DATE, IN p_u1 DATE, IN p_u2 DATE, IN p_name VARCHAR(255))
  SELECT t.WF_Task_ID, t.Name, t.Starting_Date, t.Last_Update, t.Owner_ID, t.Status,
    IF(n.User_ID IS NULL, 0, 1) AS Reviewer_Flag, t.WF_Template_ID, p.Name AS Template_Name, p.Ver_ID,
    a.WF_Assignment_ID, a.WF_Action_ID, a.Name AS Assignment_Name, a.Check_View_Permission, a.WF_NP_ID, a.Distribute_Method,
    a.Show_Document, a.Prev_ID, a.Agree_ID, a.Reject_ID
  FROM wf_task t LEFT JOIN wf_template p ON p.WF_Template_ID = t.WF_Template_ID
    LEFT JOIN wf_task_notification n ON n.WF_Task_ID = t.WF_Task_ID AND n.User_ID = p_session
    LEFT JOIN wf_assignments a ON a.WF_Assignment_ID = n.WF_Assignment_ID
  WHERE (p_task IS NULL OR p_task < 0 OR t.WF_Task_ID = p_task)
    AND (IFNULL(p_type, 0) = 2 OR (IFNULL(p_type, 0) = 1) = (IFNULL(t.Status, 0) = 4))
    AND (n.User_ID IS NOT NULL OR t.Owner_ID = p_session OR t.Create_User_ID = p_session)
    AND (IFNULL(p_user, '') = '' OR t.Domain_ID = p_user)
    AND (p_s1 IS NULL OR t.Starting_Date >= p_s1) AND (p_s2 IS NULL OR t.Starting_Date < p_s2 + INTERVAL 1 DAY)
    AND (p_u1 IS NULL OR t.Last_Update >= p_u1) AND (p_u2 IS NULL OR t.Last_Update < p_u2 + INTERVAL 1 DAY)
    AND (IFNULL(p_name, '') = '' OR t.Name LIKE CONCAT('%', p_name, '%'))
  ORDER BY t.WF_Task_ID DESC //

-- copies a workflow template (its document types, monitors, graph and rights) as a new, inactive version; returns the
-- new id. The caller (StepOperatorWriter.createNewVersion) copies the steps.
CREATE PROCEDURE usp_i_wf_new_ver(IN p_template INT, OUT p_id INT)
BEGIN
  INSERT INTO wf_template (Name, Description, Domain_ID, Owner_ID, Status, Active, AutoSubmit, Class_Name, Direct_Submit,
    Folder_Resource_ID, Lock_Type, New_Doc_Notify_Type, Reminder_Days, Sign_Required, Target_Folder_Option, Validate,
    Validate_Backup_User, Ver_ID, Ver_Promote, Create_Date, Create_User_ID, Last_Update, Last_User_ID, Access_Date, Access_User_ID)
  SELECT Name, Description, Domain_ID, Owner_ID, Status, 0, AutoSubmit, Class_Name, Direct_Submit, Folder_Resource_ID,
    Lock_Type, New_Doc_Notify_Type, Reminder_Days, Sign_Required, Target_Folder_Option, Validate, Validate_Backup_User,
    IFNULL(Ver_ID, 1) + 1, Ver_Promote, NOW(), Create_User_ID, NOW(), Last_User_ID, NOW(), Access_User_ID
  FROM wf_template WHERE WF_Template_ID = p_template;
  SET p_id = LAST_INSERT_ID();
  INSERT INTO wf_template_doc_type (WF_Template_ID, Doc_Types_ID, Folder_Resource_ID, Keyword)
  SELECT p_id, Doc_Types_ID, Folder_Resource_ID, Keyword FROM wf_template_doc_type WHERE WF_Template_ID = p_template;
  INSERT INTO wf_template_monitor (WF_Template_ID, User_ID, User_Type, By_Email, By_Msg)
  SELECT p_id, User_ID, User_Type, By_Email, By_Msg FROM wf_template_monitor WHERE WF_Template_ID = p_template;
  INSERT INTO wf_graph (wf_template_id, graph) SELECT p_id, graph FROM wf_graph WHERE wf_template_id = p_template;
  INSERT INTO wf_acl (ACL_Type, Doc_Resource_ID, Resource_ID, Resource_Type, Security_Level)
  SELECT ACL_Type, p_id, Resource_ID, Resource_Type, Security_Level FROM wf_acl WHERE ACL_Type = 'T' AND Doc_Resource_ID = p_template;
END //

CREATE PROCEDURE usp_i_wfnotice(IN p_label VARCHAR(255), IN p_code VARCHAR(255), IN p_status VARCHAR(255), IN p_note TEXT,
  IN p_name VARCHAR(255), IN p_active TINYINT, IN p_title VARCHAR(255), IN p_text TEXT, IN p_date DATE, IN p_flag TINYINT,
  IN p_detail VARCHAR(255), IN p_comment TEXT, IN p_domain VARCHAR(255), IN p_count INT, OUT p_id VARCHAR(40))
BEGIN
  SET p_id = UUID();
  INSERT INTO notification (notify_id, notify_sender, notify_receiver, notify_cc, notify_bcc, notify_subject, notify_isHtml,
    notify_msg, notify_attachment, notify_date, notify_iscondition, notify_condition_class, notify_condition_param, domain_id, notify_method)
  VALUES (p_id, p_label, p_code, p_status, p_note, p_name, p_active, p_title, p_text, p_date, p_flag, p_detail, p_comment, p_domain, p_count);
END //

-- ---------------------------------------------------------------- mail and forum
CREATE PROCEDURE usp_i_doc_messages(IN p_from VARCHAR(255), IN p_owner VARCHAR(255), IN p_subject VARCHAR(255), IN p_body TEXT,
  IN p_folder VARCHAR(255), IN p_to VARCHAR(255), IN p_doc VARCHAR(255), IN p_category VARCHAR(255), IN p_date TIMESTAMP,
  IN p_lang VARCHAR(10), IN p_doc2 VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO doc_messages (RCVR_Per_ID, Create_User_ID, SNDR_Subject, SNDR_Msg, SND_Status, RVD_Status, SNDR_Per_ID, Doc_ID, Category,
    Create_Date, Last_Update, Last_User_ID, Row_Language, Msg_Status, Attachment_Count, Source)
  VALUES (p_owner, p_owner, p_subject, p_body, p_folder, p_to, p_doc, p_doc2, p_category,
    IFNULL(p_date, NOW()), NOW(), IFNULL(p_doc, p_owner), p_lang, 0, 0, 'L');
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_i_doc_messages_ext(IN p_from VARCHAR(255), IN p_owner VARCHAR(255), IN p_subject VARCHAR(255), IN p_body TEXT,
  IN p_folder VARCHAR(255), IN p_to VARCHAR(255), IN p_doc VARCHAR(255), IN p_category VARCHAR(255), IN p_lang VARCHAR(10),
  IN p_priority VARCHAR(20), IN p_cc TEXT, IN p_to_addr TEXT, IN p_bcc TEXT, IN p_ref VARCHAR(255), IN p_status INT,
  IN p_attachments INT, IN p_created TIMESTAMP, IN p_modified TIMESTAMP, OUT p_id INT)
BEGIN
  INSERT INTO doc_messages (RCVR_Per_ID, Create_User_ID, SNDR_Subject, SNDR_Msg, SND_Status, RVD_Status, SNDR_Per_ID, BCC_Address,
    Row_Language, Priority, Source, TO_Email_Address, CC_Address, Msg_Reference, Msg_Status, Attachment_Count,
    Create_Date, Last_Update, Last_User_ID)
  VALUES (IFNULL(p_from, p_owner), p_owner, p_subject, p_body, p_folder, p_to, p_doc, p_category, p_lang, p_priority, p_cc,
    p_to_addr, p_bcc, p_ref, p_status, p_attachments, IFNULL(p_created, NOW()), IFNULL(p_modified, NOW()), IFNULL(p_doc, p_owner));
  SET p_id = LAST_INSERT_ID();
END //

-- sender and recipient names (the users' contact names) where the code reads names, beside their addresses;
-- the sender's id last, the owner a reply goes back to
CREATE PROCEDURE usp_s_doc_messages_view(IN p_id INT)
  SELECT m.Doc_Msg_ID, m.Create_Date, IFNULL(m.SNDR_Email_Address, (SELECT CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, ''))
      FROM user_contacts c WHERE c.User_ID = m.SNDR_Per_ID LIMIT 1)), m.TO_Email_Address, m.SNDR_Subject, m.SND_Status,
    IFNULL((SELECT CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) FROM user_contacts c WHERE c.User_ID = m.SNDR_Per_ID LIMIT 1), m.SNDR_Per_ID), m.SNDR_Email_Address,
    IFNULL((SELECT CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) FROM user_contacts c WHERE c.User_ID = m.RCVR_Per_ID LIMIT 1), m.RCVR_Per_ID), m.TO_Email_Address, m.SNDR_Msg, NULL, m.TO_Email_Address,
    m.CC_Address, m.BCC_Address, m.Source, m.Msg_Reference, m.SNDR_Per_ID
  FROM doc_messages m WHERE m.Doc_Msg_ID = p_id //

-- one page of the user's messages: box 0 inbox (received), 1 sent, 2 drafts (source F/G); the flags p_int/p_ext
-- ('T') pick internal (source S/L) or external messages, p_folder a user folder (the inbox holds the messages in none)
CREATE PROCEDURE usp_s_doc_messages_list(IN p_box INT, IN p_size INT, IN p_page INT, IN p_user VARCHAR(255),
  IN p_int VARCHAR(255), IN p_ext VARCHAR(255), IN p_account INT, IN p_folder INT)
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  SELECT COUNT(*) INTO v_count FROM doc_messages m
   WHERE CASE p_box WHEN 1 THEN m.SNDR_Per_ID = p_user AND m.SND_Status <> 'D' AND IFNULL(m.Source, '') NOT IN ('F', 'G')
       WHEN 2 THEN m.SNDR_Per_ID = p_user AND m.SND_Status <> 'D' AND m.Source IN ('F', 'G')
       ELSE m.RCVR_Per_ID = p_user AND m.RVD_Status <> 'D' AND IFNULL(m.Source, '') NOT IN ('F', 'G') END
     AND (p_box = 2 OR (IFNULL(p_int, '') = 'T') = (IFNULL(p_ext, '') = 'T') OR (IFNULL(m.Source, '') IN ('S', 'L')) = (IFNULL(p_int, '') = 'T'))
     AND (IFNULL(p_folder, 0) = 0 AND (p_box <> 0 OR m.Folder_ID IS NULL) OR m.Folder_ID = p_folder);
  SELECT m.Doc_Msg_ID, m.Create_Date, m.SNDR_Subject, m.SNDR_Msg, m.SND_Status, m.RVD_Status,
    IF(p_box = 0, m.RVD_Status, m.SND_Status), m.Source,
    IFNULL((SELECT CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) FROM user_contacts c WHERE c.User_ID = m.SNDR_Per_ID LIMIT 1), m.SNDR_Per_ID), m.SNDR_Email_Address,
    IFNULL((SELECT CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) FROM user_contacts c WHERE c.User_ID = m.RCVR_Per_ID LIMIT 1), m.RCVR_Per_ID), m.TO_Email_Address,
    IFNULL(m.SNDR_Email_Address, m.SNDR_Per_ID), m.CC_Address,
    m.Attachment_Count, fn_pages(v_count, p_size) AS Total_Page
  FROM doc_messages m
  WHERE CASE p_box WHEN 1 THEN m.SNDR_Per_ID = p_user AND m.SND_Status <> 'D' AND IFNULL(m.Source, '') NOT IN ('F', 'G')
       WHEN 2 THEN m.SNDR_Per_ID = p_user AND m.SND_Status <> 'D' AND m.Source IN ('F', 'G')
       ELSE m.RCVR_Per_ID = p_user AND m.RVD_Status <> 'D' AND IFNULL(m.Source, '') NOT IN ('F', 'G') END
    AND (p_box = 2 OR (IFNULL(p_int, '') = 'T') = (IFNULL(p_ext, '') = 'T') OR (IFNULL(m.Source, '') IN ('S', 'L')) = (IFNULL(p_int, '') = 'T'))
    AND (IFNULL(p_folder, 0) = 0 AND (p_box <> 0 OR m.Folder_ID IS NULL) OR m.Folder_ID = p_folder)
  ORDER BY m.Create_Date DESC, m.Doc_Msg_ID DESC LIMIT v_size OFFSET v_off;
END //

-- the previous and next message ids around p_id in the user's folder
CREATE PROCEDURE usp_s_doc_messages_neighbors(IN p_id INT, IN p_user VARCHAR(255), IN p_folder VARCHAR(255), IN p_keywords VARCHAR(255),
  IN p_count INT, IN p_sort INT, IN p_dir INT)
  SELECT IFNULL((SELECT MAX(Doc_Msg_ID) FROM doc_messages WHERE Doc_Msg_ID < p_id AND (RCVR_Per_ID = p_user OR SNDR_Per_ID = p_user OR Create_User_ID = p_user)
      AND (IFNULL(p_folder, '') = '' OR Folder_ID = p_folder + 0)), 0) AS Previous_ID,
    IFNULL((SELECT MIN(Doc_Msg_ID) FROM doc_messages WHERE Doc_Msg_ID > p_id AND (RCVR_Per_ID = p_user OR SNDR_Per_ID = p_user OR Create_User_ID = p_user)
      AND (IFNULL(p_folder, '') = '' OR Folder_ID = p_folder + 0)), 0) AS Next_ID //

-- MailDataAccess.insertEmailAttachment sends 10 arguments; the callers link the file to its message afterwards
CREATE PROCEDURE usp_i_email_attachment(IN p_name VARCHAR(255), IN p_type VARCHAR(10), IN p_parent INT,
  IN p_seq INT, IN p_days INT, IN p_subject VARCHAR(255), IN p_lang VARCHAR(10), IN p_desc TEXT, IN p_note TEXT, OUT p_id INT)
BEGIN
  INSERT INTO doc_resources (FR_Name, FR_Type, Parent_FR_ID, FR_Order, Title, Row_Language, FR_Desc, Notes, Status, FR_Status,
    Create_Date, Last_Update, Access_Count, Rating_Total, Rating_Count, Template_Flag)
  VALUES (p_name, IFNULL(p_type, 'M'), p_parent, p_seq, p_subject, IFNULL(p_lang, 'EN'), p_desc, p_note, 'C', 0, NOW(), NOW(), 0, 0, 0, 0);
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_i_email(IN p_attachments INT, IN p_subject VARCHAR(255), IN p_body TEXT, IN p_date TIMESTAMP,
  IN p_from VARCHAR(255), IN p_to TEXT, IN p_bcc TEXT, IN p_category VARCHAR(255), IN p_doc VARCHAR(255), IN p_ctype VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO doc_emails (Attachment_Count, Subject, Body, Create_Date, Email_From, Email_To, Email_Bcc, Category, Doc_ID, Content_Type)
  VALUES (p_attachments, p_subject, p_body, IFNULL(p_date, NOW()), p_from, p_to, p_bcc, p_category, p_doc, p_ctype);
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_u_default_email_account(IN p_user VARCHAR(255), IN p_account INT)
  UPDATE email_accounts SET Email_Default = IF(Email_Account_ID = p_account, 1, 0) WHERE User_ID = p_user //

CREATE PROCEDURE usp_i_doc_forwards(IN p_res INT, IN p_from VARCHAR(255), IN p_to VARCHAR(255), IN p_subject VARCHAR(255),
  IN p_content TEXT, IN p_type INT, IN p_note TEXT, IN p_from_name VARCHAR(255), IN p_to_name TEXT, IN p_pages INT,
  IN p_status VARCHAR(20), IN p_sent TIMESTAMP, IN p_comment TEXT, IN p_due TIMESTAMP, IN p_lang VARCHAR(10), OUT p_id INT)
BEGIN
  INSERT INTO doc_forwards (Doc_Resource_ID, From_User_ID, To_User_ID, Subject, Content, Forward_Type, Note, From_Name, To_Name,
    Page_Count, Status, Sent_Time, Comments, Due_Time, Row_Language)
  VALUES (p_res, p_from, p_to, p_subject, p_content, p_type, p_note, p_from_name, p_to_name, p_pages, p_status,
    IFNULL(p_sent, NOW()), p_comment, p_due, p_lang);
  SET p_id = LAST_INSERT_ID();
END //

-- ForumDao passes the columns in the order of its UPDATE: topic, time, title, message, from, to
CREATE PROCEDURE usp_s_forum_insert_conversation(IN p_topic INT, IN p_time TIMESTAMP, IN p_title VARCHAR(255), IN p_message TEXT,
  IN p_from VARCHAR(255), IN p_to VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO forum_conversation (TopicID, Occurred_Time, From_User, To_User, Title, Message, Pending)
  VALUES (p_topic, IFNULL(p_time, NOW()), p_from, p_to, p_title, p_message, 'N');
  SET p_id = LAST_INSERT_ID();
END //

-- one page of a forum topic's conversations (p_topic 0: all of the forum resource's conversations)
CREATE PROCEDURE usp_s_forum_coversation_list(IN p_forum INT, IN p_topic INT, IN p_size INT, IN p_page INT, IN p_user VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  SELECT COUNT(*) INTO v_count FROM forum_conversation WHERE TopicID = IF(IFNULL(p_topic, 0) = 0, p_forum, p_topic);
  SELECT c.Conversation_ID, c.Occurred_Time, c.Title, c.Message, c.From_User, c.To_User, c.Pending,
    p1.Per_FName, p1.Per_LName, p2.Per_FName, p2.Per_LName, fn_pages(v_count, p_size) AS Total_Page
  FROM forum_conversation c LEFT JOIN persons p1 ON p1.Per_ID = c.From_User LEFT JOIN persons p2 ON p2.Per_ID = c.To_User
  WHERE c.TopicID = IF(IFNULL(p_topic, 0) = 0, p_forum, p_topic)
  ORDER BY c.Occurred_Time DESC LIMIT v_size OFFSET v_off;
END //

-- ---------------------------------------------------------------- users, groups, domains, admin
CREATE PROCEDURE usp_i_doc_user_reg(IN p_login VARCHAR(255), IN p_password VARCHAR(255), IN p_title VARCHAR(255),
  IN p_first VARCHAR(255), IN p_last VARCHAR(255), IN p_email VARCHAR(255), IN p_company VARCHAR(255), IN p_position VARCHAR(255),
  IN p_address VARCHAR(255), IN p_postcode VARCHAR(255), IN p_country VARCHAR(255), IN p_membership VARCHAR(255),
  IN p_phone VARCHAR(255), IN p_fax VARCHAR(255), IN p_url VARCHAR(255), IN p_comments VARCHAR(255), IN p_address_type VARCHAR(255),
  IN p_creator VARCHAR(255), IN p_created TIMESTAMP, IN p_last_user VARCHAR(255), IN p_modified TIMESTAMP, IN p_lang VARCHAR(10),
  IN p_role VARCHAR(255), IN p_ad_domain VARCHAR(255), IN p_domain VARCHAR(255), IN p_folder VARCHAR(255), IN p_expired VARCHAR(255),
  IN p_city VARCHAR(255), IN p_state VARCHAR(255), IN p_active INT, IN p_type VARCHAR(10), OUT p_id VARCHAR(40))
BEGIN
  SET p_id = UPPER(LEFT(REPLACE(UUID(), '-', ''), 20));
  INSERT INTO users (User_ID, User_Login, User_Password, Per_ID, User_Type, Active, AD_Domain_ID, Default_Domain_ID, Expired_Date,
    Default_Folder_ID, Display_Type, IsTemplate, Session_Timeout, Thumbnail_Status, Last_Update, Last_User_ID)
  VALUES (p_id, p_login, p_password, p_id, IFNULL(p_type, 'U'), IFNULL(p_active, 1), NULLIF(p_ad_domain, ''), p_domain,
    NULLIF(p_expired, ''), 0, 0, 0, 30, 1, NOW(), p_last_user);
  INSERT INTO user_contacts (User_ID, Title, First_Name, Last_Name, Email, Company, Position, Address, Postcode, Country, Membership,
    Telephone, Fax, URL, Comments, Address_Type, Create_User_ID, Create_Date, Last_User_ID, Last_Update, Row_Language,
    Working_Folder, City, State)
  VALUES (p_id, p_title, p_first, p_last, p_email, p_company, p_position, p_address, p_postcode, p_country, IFNULL(p_membership, '1'),
    p_phone, p_fax, p_url, p_comments, p_address_type, p_creator, IFNULL(p_created, NOW()), p_last_user, IFNULL(p_modified, NOW()),
    p_lang, p_folder, p_city, p_state);
  INSERT INTO persons (Per_ID, Per_FName, Per_LName) VALUES (p_id, p_first, p_last);
  IF p_domain IS NOT NULL THEN INSERT INTO user_domain (User_ID, Domain_ID) VALUES (p_id, p_domain); END IF;
  INSERT INTO user_role (User_ID, Role_ID) SELECT p_id, Role_ID FROM roles
   WHERE Role_ID = p_role OR (Domain_ID = p_domain AND Role_Default = '1');
END //

CREATE PROCEDURE usp_s_set_template_user(IN p_user VARCHAR(255))
  UPDATE users SET IsTemplate = 1 WHERE User_ID = p_user //

CREATE PROCEDURE usp_s_doc_per_search_page(IN p_login VARCHAR(255), IN p_first VARCHAR(255), IN p_last VARCHAR(255),
  IN p_email VARCHAR(255), IN p_phone VARCHAR(255), IN p_fax VARCHAR(255), IN p_page INT, IN p_size INT, IN p_alias VARCHAR(255))
  CALL usp_s_doc_grpper_search_page(p_login, p_first, p_last, p_email, p_phone, p_fax, NULL, p_page, p_size, p_alias) //

-- one page (p_size rows) of the users matching the filters, in domain p_alias if given; p_group limits them to a role's members
CREATE PROCEDURE usp_s_doc_grpper_search_page(IN p_login VARCHAR(255), IN p_first VARCHAR(255), IN p_last VARCHAR(255),
  IN p_email VARCHAR(255), IN p_phone VARCHAR(255), IN p_fax VARCHAR(255), IN p_group VARCHAR(255),
  IN p_page INT, IN p_size INT, IN p_alias VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * p_size;
  CREATE TEMPORARY TABLE IF NOT EXISTS user_hits (User_ID VARCHAR(255));
  DELETE FROM user_hits;
  INSERT INTO user_hits SELECT u.User_ID FROM users u LEFT JOIN user_contacts c ON c.User_ID = u.User_ID
  WHERE u.Active <> -1
    AND (IFNULL(p_login, '') = '' OR u.User_Login LIKE CONCAT('%', p_login, '%'))
    AND (IFNULL(p_first, '') = '' OR c.First_Name LIKE CONCAT('%', p_first, '%'))
    AND (IFNULL(p_last, '') = '' OR c.Last_Name LIKE CONCAT('%', p_last, '%'))
    AND (IFNULL(p_email, '') = '' OR c.Email LIKE CONCAT('%', p_email, '%'))
    AND (IFNULL(p_phone, '') = '' OR c.Telephone LIKE CONCAT('%', p_phone, '%'))
    AND (IFNULL(p_fax, '') = '' OR c.Fax LIKE CONCAT('%', p_fax, '%'))
    AND (IFNULL(p_alias, '') = '' OR EXISTS (SELECT 1 FROM user_domain d WHERE d.User_ID = u.User_ID AND d.Domain_ID = p_alias))
    AND (IFNULL(p_group, '') = '' OR EXISTS (SELECT 1 FROM user_role r WHERE r.User_ID = u.User_ID AND r.Role_ID = p_group));
  SELECT COUNT(*) INTO v_count FROM user_hits;
  SELECT u.User_ID, u.User_Login, c.First_Name, c.Last_Name, c.Email, u.Active, fn_pages(v_count, p_size) AS Total_Page,
    u.Expired_Date, u.User_Type
  FROM users u JOIN user_hits h ON h.User_ID = u.User_ID LEFT JOIN user_contacts c ON c.User_ID = u.User_ID
  ORDER BY u.User_Login LIMIT p_size OFFSET v_off;
END //

CREATE PROCEDURE usp_i_group(IN p_name VARCHAR(255), IN p_desc TEXT, IN p_default VARCHAR(10), IN p_domain VARCHAR(255), OUT p_id VARCHAR(40))
BEGIN
  SET p_id = CONCAT('R', UPPER(LEFT(REPLACE(UUID(), '-', ''), 16)));
  INSERT INTO roles (Role_ID, Role_Name, Role_Desc, Domain_ID, Role_Default) VALUES (p_id, p_name, p_desc, p_domain, p_default);
END //

CREATE PROCEDURE usp_d_group(IN p_id VARCHAR(255))
BEGIN
  DELETE FROM user_role WHERE Role_ID = p_id;
  DELETE FROM doc_acl WHERE Resource_ID = p_id;
  DELETE FROM roles WHERE Role_ID = p_id;
END //

-- a new domain with its shared and public root folders
CREATE PROCEDURE usp_i_domain(IN p_name VARCHAR(255), IN p_status VARCHAR(10), IN p_default TINYINT, IN p_display TINYINT,
  IN p_mode VARCHAR(255), IN p_ad TINYINT, IN p_url VARCHAR(255), IN p_host VARCHAR(255), IN p_share VARCHAR(255), IN p_public VARCHAR(255))
BEGIN
  DECLARE v_id VARCHAR(40) DEFAULT CONCAT('D', UPPER(LEFT(REPLACE(UUID(), '-', ''), 16)));
  INSERT INTO system_domain (Domain_ID, Domain_Name, Status, Domain_Default, Domain_Display, File_ID_Mode, AD_Flag, AD_Url, AD_Host, User_Version)
  VALUES (v_id, p_name, IFNULL(p_status, 'C'), p_default, p_display, p_mode, p_ad, p_url, p_host, 0);
  INSERT INTO doc_resources (FR_Name, FR_Type, Parent_FR_ID, Domain_ID, Status, FR_Status, Create_Date, Last_Update, Access_Count,
    Rating_Total, Rating_Count, Template_Flag, Row_Language, Title)
  SELECT n, 'D', NULL, v_id, 'C', 0, NOW(), NOW(), 0, 0, 0, 0, 'EN', n FROM (SELECT p_share AS n UNION SELECT p_public) f WHERE n IS NOT NULL AND n <> '';
END //

CREATE PROCEDURE usp_u_domain(IN p_name VARCHAR(255), IN p_default TINYINT, IN p_display TINYINT, IN p_id VARCHAR(255),
  IN p_mode VARCHAR(255), IN p_ad TINYINT, IN p_url VARCHAR(255), IN p_host VARCHAR(255))
  UPDATE system_domain SET Domain_Name = p_name, Domain_Default = p_default, Domain_Display = p_display, File_ID_Mode = p_mode,
    AD_Flag = p_ad, AD_Url = p_url, AD_Host = p_host WHERE Domain_ID = p_id //

CREATE PROCEDURE usp_i_category(IN p_name VARCHAR(255), IN p_class INT, IN p_user VARCHAR(255), IN p_type INT,
  IN p_duration_type VARCHAR(20), IN p_duration INT, IN p_delete_type INT, IN p_domain VARCHAR(255), IN p_folder VARCHAR(255),
  IN p_notify VARCHAR(40), IN p_auto TINYINT, OUT p_id VARCHAR(40))
BEGIN
  SET p_id = UUID();
  INSERT INTO category (Category_ID, Category_Name, Type, Folder_Name, Class_ID, Duration_Type, Duration, Delete_Type, Domain_ID,
    Create_User_ID, Notify_ID, Auto_Exec, Create_Date)
  VALUES (p_id, p_name, p_type, p_folder, p_class, p_duration_type, p_duration, p_delete_type, p_domain, p_user, p_notify, p_auto, NOW());
END //

CREATE PROCEDURE usp_u_category(IN p_id VARCHAR(40), IN p_name VARCHAR(255), IN p_class INT, IN p_user VARCHAR(255), IN p_type INT,
  IN p_duration_type VARCHAR(20), IN p_duration INT, IN p_delete_type INT, IN p_domain VARCHAR(255), IN p_folder VARCHAR(255), IN p_auto TINYINT)
  UPDATE category SET Category_Name = p_name, Type = p_type, Folder_Name = p_folder, Class_ID = p_class, Duration_Type = p_duration_type,
    Duration = p_duration, Delete_Type = p_delete_type, Auto_Exec = p_auto WHERE Category_ID = p_id AND Domain_ID = p_domain //

-- SubscriptionPages passes domain, sequence, user, event mask, parent folder and file name; a new mask replaces the old
CREATE PROCEDURE usp_i_doc_user_subscriptions(IN p_domain VARCHAR(255), IN p_seq INT, IN p_user VARCHAR(255), IN p_events INT,
  IN p_parent INT, IN p_name VARCHAR(255))
BEGIN
  DELETE FROM doc_subscriptions WHERE Domain_ID = p_domain AND Parent_FR_ID = p_parent AND FR_Name = p_name AND User_ID = p_user;
  INSERT INTO doc_subscriptions (Domain_ID, Parent_FR_ID, FR_Name, User_ID, Event_ID)
  VALUES (p_domain, p_parent, p_name, p_user, p_events);
END //

CREATE PROCEDURE usp_s_get_env_value(IN p_lock VARCHAR(10), IN p_name VARCHAR(255))
  SELECT Env_Name, Env_Value_Datetime, Env_Value_Integer, Env_Value_Varchar, Env_Class_LUV_ID FROM env_values WHERE Env_Name = p_name //

-- ---------------------------------------------------------------- audits, downloads, imports, reports
CREATE PROCEDURE usp_i_doc_audits(IN p_res INT, IN p_status INT, IN p_action INT, IN p_date TIMESTAMP, IN p_user VARCHAR(255),
  IN p_ip VARCHAR(255), IN p_n1 VARCHAR(255), IN p_n2 VARCHAR(255), IN p_n3 VARCHAR(255), IN p_date2 TIMESTAMP,
  IN p_n4 VARCHAR(255), IN p_domain VARCHAR(255), OUT p_id INT)
BEGIN
  INSERT INTO doc_audits (Doc_Resource_ID, Operation_Num, Operation_ID, Audit_Date, User_ID, IP_Address, Note1, Note2, Note3,
    Audit_Date2, Domain_ID, Note4)
  VALUES (p_res, p_status, p_action, IFNULL(p_date, NOW()), p_user, p_ip, p_n1, p_n2, p_n3, p_date2, p_domain, p_n4);
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_i_doc_downloads(IN p_zip VARCHAR(1000), IN p_size INT, IN p_path VARCHAR(1000), IN p_logo VARCHAR(1000), OUT p_id INT)
BEGIN
  INSERT INTO doc_downloads (Zip_Path, Zip_Size, Logical_Path, Logo_Path, Status, Create_Date) VALUES (p_zip, p_size, p_path, p_logo, 'N', NOW());
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_i_doc_download_details_tran(IN p_download INT, IN p_res INT, IN p_size BIGINT)
  INSERT INTO doc_download_details (Doc_Download_ID, Doc_Resource_ID, Zip_Size) VALUES (p_download, p_res, p_size) //

CREATE PROCEDURE usp_i_doc_import_monitors(IN p_name VARCHAR(255), IN p_user VARCHAR(255), IN p_dest INT, IN p_path VARCHAR(1000),
  IN p_type VARCHAR(64), IN p_date TIMESTAMP, OUT p_id INT)
BEGIN
  INSERT INTO doc_import_monitors (Monitor_Name, Create_User_ID, Dest_Res_ID, Source_Path, File_Type, Create_Date)
  VALUES (p_name, p_user, p_dest, p_path, p_type, IFNULL(p_date, NOW()));
  SET p_id = LAST_INSERT_ID();
END //

CREATE PROCEDURE usp_s_user_report(IN p_start DATE, IN p_end DATE, IN p_sort INT, IN p_order INT, IN p_size INT, IN p_page INT, IN p_domain VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  SELECT COUNT(*) INTO v_count FROM users u JOIN user_contacts c ON c.User_ID = u.User_ID JOIN user_domain d ON d.User_ID = u.User_ID
   WHERE d.Domain_ID = p_domain AND (p_start IS NULL OR c.Create_Date >= p_start) AND (p_end IS NULL OR c.Create_Date < p_end + INTERVAL 1 DAY);
  SELECT c.Country, c.Email, c.Membership, c.Company, u.User_ID, DATE_FORMAT(c.Create_Date, '%Y-%m-%d') AS Register_Date, u.User_Login,
    CONCAT(IFNULL(c.First_Name, ''), ' ', IFNULL(c.Last_Name, '')) AS User_Name, fn_pages(v_count, p_size) AS Total_Page
  FROM users u JOIN user_contacts c ON c.User_ID = u.User_ID JOIN user_domain d ON d.User_ID = u.User_ID
  WHERE d.Domain_ID = p_domain AND (p_start IS NULL OR c.Create_Date >= p_start) AND (p_end IS NULL OR c.Create_Date < p_end + INTERVAL 1 DAY)
  ORDER BY IF(p_order = 1, NULL, u.User_Login), u.User_Login DESC LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_s_access_report(IN p_start DATE, IN p_end DATE, IN p_sort INT, IN p_order INT, IN p_size INT, IN p_page INT, IN p_domain VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  SELECT COUNT(*) INTO v_count FROM doc_audits a WHERE a.Domain_ID = p_domain
    AND (p_start IS NULL OR a.Audit_Date >= p_start) AND (p_end IS NULL OR a.Audit_Date < p_end + INTERVAL 1 DAY);
  SELECT a.IP_Address, a.Note1 AS Operation, a.Operation_Num, u.User_Login,
    DATE_FORMAT(a.Audit_Date, '%Y-%m-%d %H:%i:%s') AS Visit_Date, a.User_ID, fn_pages(v_count, p_size) AS Total_Page
  FROM doc_audits a LEFT JOIN users u ON u.User_ID = a.User_ID
  WHERE a.Domain_ID = p_domain AND (p_start IS NULL OR a.Audit_Date >= p_start) AND (p_end IS NULL OR a.Audit_Date < p_end + INTERVAL 1 DAY)
  ORDER BY a.Audit_Date DESC LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_s_doc_report(IN p_start DATE, IN p_end DATE, IN p_sort INT, IN p_order INT, IN p_size INT, IN p_page INT, IN p_domain VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  SELECT COUNT(*) INTO v_count FROM doc_audits a JOIN doc_resources d ON d.Doc_Resource_ID = a.Doc_Resource_ID WHERE d.Domain_ID = p_domain
    AND (p_start IS NULL OR a.Audit_Date >= p_start) AND (p_end IS NULL OR a.Audit_Date < p_end + INTERVAL 1 DAY);
  SELECT d.FR_Name, d.FR_Type, CAST(a.Operation_ID AS CHAR) AS Operation, DATE_FORMAT(a.Audit_Date, '%Y-%m-%d %H:%i:%s') AS Operation_Date,
    a.Operation_Num, a.IP_Address, u.User_Login, a.User_ID, a.Doc_Resource_ID, fn_pages(v_count, p_size) AS Total_Page
  FROM doc_audits a JOIN doc_resources d ON d.Doc_Resource_ID = a.Doc_Resource_ID LEFT JOIN users u ON u.User_ID = a.User_ID
  WHERE d.Domain_ID = p_domain AND (p_start IS NULL OR a.Audit_Date >= p_start) AND (p_end IS NULL OR a.Audit_Date < p_end + INTERVAL 1 DAY)
  ORDER BY a.Audit_Date DESC LIMIT v_size OFFSET v_off;
END //

CREATE PROCEDURE usp_s_email_report(IN p_start DATE, IN p_end DATE, IN p_sort INT, IN p_order INT, IN p_size INT, IN p_page INT, IN p_domain VARCHAR(255))
BEGIN
  DECLARE v_count INT;
  DECLARE v_size INT DEFAULT IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  DECLARE v_off INT DEFAULT (IF(p_page IS NULL OR p_page < 1, 1, p_page) - 1) * IF(p_size IS NULL OR p_size < 1, 1000000, p_size);
  SELECT COUNT(*) INTO v_count FROM doc_forwards f JOIN user_domain d ON d.User_ID = f.From_User_ID WHERE d.Domain_ID = p_domain
    AND (p_start IS NULL OR f.Sent_Time >= p_start) AND (p_end IS NULL OR f.Sent_Time < p_end + INTERVAL 1 DAY);
  SELECT DATE_FORMAT(f.Sent_Time, '%Y-%m-%d %H:%i:%s') AS Sent_Date, f.From_Name AS Sender, f.To_Name AS Receiver, u.User_Login,
    f.From_User_ID AS User_ID, f.Subject, f.Forward_Type AS Action_Type, f.Doc_Resource_ID AS Resource_ID, fn_pages(v_count, p_size) AS Total_Page
  FROM doc_forwards f JOIN user_domain d ON d.User_ID = f.From_User_ID LEFT JOIN users u ON u.User_ID = f.From_User_ID
  WHERE d.Domain_ID = p_domain AND (p_start IS NULL OR f.Sent_Time >= p_start) AND (p_end IS NULL OR f.Sent_Time < p_end + INTERVAL 1 DAY)
  ORDER BY f.Sent_Time DESC LIMIT v_size OFFSET v_off;
END //

DELIMITER ;
