package asi.edms.common;

/**
 * Values shared by the server pages, the data layer and the desktop programs.
 */
public class CommonConstants {
  /** Reply fields: "$TAG" + VALUE_SEPARATOR + value + RECORD_END. */
  public static final String VALUE_SEPARATOR = "\u000B";
  public static final String TOKEN_VALUE_SEPARATOR = VALUE_SEPARATOR;
  public static final String RETVAL_SEPARATOR = VALUE_SEPARATOR;
  public static final String KEY_VALUE_SEPARATOR = VALUE_SEPARATOR;
  public static final String RECORD_END = "\f";
  public static final String TOKEN_END = RECORD_END;
  public static final String RETVAL_TERMINATOR = RECORD_END;
  public static final String VALUE_TERMINATOR = RECORD_END;

  /** Request parameter names. */
  public static final String subActionParam = "subaction";
  public static final String ADV_SUB_ACTION = subActionParam;
  public static final String ADVANCED_SUBACTION = subActionParam;
  public static final String advSubAction = subActionParam;
  public static final String advancedSubAction = subActionParam;
  public static final String SESSION_ID_PARAM = "loginSessionId";
  public static final String SESSION_ID = SESSION_ID_PARAM;
  public static final String ADD_ACTION = "add";
  public static final String EDIT_ACTION = "edit";
  public static final String OPT_VALUE_ACTION = "optValue";
  public static final String PARAM_VERSION_KEY = "versionKey";
  public static final String MESSAGE_ACTION = "MESSAGES_REQUEST";
  /** Names of the search option parameters: stemming, fuzzy, phonic, synonyms. */
  public static final String[] searchOptionParams = {"stemming", "fuzzy", "phonic", "synonyms"};

  /** Mail send (folder) and receive (mailbox) statuses: N new, R read, D deleted; labels and sources. */
  public static final String DEFAULT_FOLDER = "R";
  public static final String READ_FOLDER = "R";
  public static final String RESEND_FOLDER = "draft";
  public static final String ARCHIVE_FOLDER = "archive";
  public static final String DEFAULT_MAILBOX = "R";
  public static final String ARCHIVE_MAILBOX = "ARCHIVE";
  public static final String DEFAULT_MESSAGE_LABEL = "";
  public static final String SENT_LABEL = "sent";
  public static final String DEFAULT_ADDRESS = "";
  public static final String DEFAULT_CC = "";
  public static final String DEFAULT_RECIPIENT = "";
  public static final String SENT_DEPARTMENT = "sent";
  public static final String SOURCE_INTERNAL = "S";
  public static final String SOURCE_EXTERNAL = "E";
  public static final String SOURCE_LOCAL = "L";
  public static final String TYPE_SENT = "S";
  public static final String TYPE_RECEIVED = "R";
  public static final String TYPE_OUTGOING = "O";
  public static final String INITIAL_SEND_STATUS = "N";
  public static final String INITIAL_RECEIVE_STATUS = "N";
  public static final String MARKED_SEND_STATUS = "D";
  public static final String MARKED_RECEIVE_STATUS = "D";
  public static final int DRAFT_STATUS = 2;

  /**
   * Labels of workflow transactions, indexed by the action code the workflow pages record
   * (0 start, 2 reviewed, 3 approved, 4 rejected, 5 documents added, 6 comment, 7 request for
   * information, 8 on hold, 9 completed, 10 signed, 11 reassigned, 12 notification, 13 summary
   * sent, 14 document status changed, 15 resumed).
   */
  public static final String[] TRANSACTION_TYPES = {"Started", "Submitted", "Reviewed", "Approved", "Rejected",
    "Documents added", "Comment", "Request for information", "On hold", "Completed", "Signed", "Reassigned",
    "Notification sent", "Summary sent", "Document status changed", "Resumed"};
  public static final String[] STATUS_LABELS = TRANSACTION_TYPES;
  public static final String[] S = TRANSACTION_TYPES;
  public static final String[] ASGN_ACTION_NAMES = TRANSACTION_TYPES;
  public static final String[] PAGE_TYPE_NAMES = {"File", "Folder", "URL", "Web meeting", "Virtual document"};
  public static final int[] DURATION_TYPE_IDS = {1, 2, 3, 4};
  public static final String[] DURATION_TYPE_NAMES = {"Days", "Weeks", "Months", "Years"};
  public static final String[] DURATION_TYPE_LABELS = DURATION_TYPE_NAMES;
  public static final int[] durationTypes = DURATION_TYPE_IDS;
  public static final String[] durationNames = DURATION_TYPE_NAMES;
  public static final int[] scheduleTypeValues = {0, 1, 2, 3};
  public static final String[] scheduleTypeNames = {"None", "Daily", "Weekly", "Monthly"};
  public static final int[] distributionCodes = {0, 1, 2};
  public static final String[] distributionNames = {"All", "Any one", "In order"};
  /** Search sort and type indexes; each value v is labelled "SearchSortIndex.v" / "SearchTypeIndex.v". */
  public static final int[] SEARCH_SORT_INDEXES = {0, 1, 2, 3};
  public static final int[] SEARCH_TYPE_INDEXES = {0, 1, 2};

  public static final String[] COUNTRY_CODES = {"CA", "US", "GB", "FR", "DE", "CN", "JP", "IN", "AU", "MX"};
  public static final String[] COUNTRY_NAMES = {"Canada", "United States", "United Kingdom", "France", "Germany", "China", "Japan", "India", "Australia", "Mexico"};
}
