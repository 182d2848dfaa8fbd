/*
 * Produces the mail screens. renderTopList writes an HTML toolbar from a template, while
 * renderMessageList and renderMessageView write name/value fields through WebFormHelper.writeField
 * for a page of messages or for one message. Box, account and folder come from request parameters;
 * the list call first carries out any pending send, delete or move. Both the list and the toolbar
 * switch the user's default mail account when "accountId" differs from the session's page index.
 * Message data comes from the EdmsMessageManager held by the lazily built singleton, and viewing a
 * message updates its stored status.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.FolderNotFoundException;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.EntryList;
import asi.edms.data.MessageNeighbors;
import asi.edms.data.MessageRecord;
import asi.edms.data.MessagesPagingRequest;
import asi.edms.data.SettingEntry;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MailDispatcher;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 * This class is to handle the message page.
 */
public class MessagePageHandler {

    /**
     * Package-visible. It is null if EdmsMessageManager.getInstance throws, because the
     * constructor only prints the stack trace.
     */
    EdmsMessageManager mailService = null;
    private static MessagePageHandler instance = null;
    private static String lock = "block";
    private Logger logger = null;

    /**
     * Both lookups share one try block, so if the first one throws, logger is left null as well.
     */
    private MessagePageHandler() {
        try {
            this.mailService = EdmsMessageManager.getInstance();
            this.logger = Logger.getInstance();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the handler on the first call and returns the stored one afterwards.
     */
    public static MessagePageHandler getInstance() {
        if(instance == null) {
            synchronized(lock) {
                instance = new MessagePageHandler();
            }
        }
        return instance;
    }

    /**
     * Sends the comma-split ids and the box derived from CurrentMsgBox to updateMessagesStatus;
     * nothing is called when "selectedMsgIds" is absent. An unrecognised CurrentMsgBox gives -1,
     * which is passed on unchanged.
     */
    private void deleteSelectedMessages(UserSession session, HttpServletRequest request, String inspectPerson) throws Exception {
        List idList = getSelectedMessageIds(request);
        if(idList != null) {
            int boxIndex = getBoxIndex(inspectPerson);
            mailService.updateMessagesStatus(session, idList, boxIndex);
        }

        idList = null;
    }

    /**
     * The move happens only when the current message id is positive; targetId is passed exactly as
     * read.
     */
    private void moveMessage(HttpServletRequest request) throws Exception {
        int sourceId = WebFormHelper.getIntParameterOrZero(request, "CurrentMsgID");
        int targetId = WebFormHelper.getIntParameterOrZero(request, "targetId");
        if(sourceId > 0)
            mailService.moveMessageToFolder(sourceId, targetId);
    }

    /**
     * Returns null, not an empty list, when the parameter is missing. Ids stay strings: "3,7"
     * gives ["3","7"], and an empty value gives a list holding one empty string, because
     * "".split(",") returns [""].
     */
    private List getSelectedMessageIds(HttpServletRequest request) throws Exception {
        List idList = null;
        String idValue = request.getParameter("selectedMsgIds");
        if(idValue != null) {
            String[] idArr = idValue.split(",");
            for(int i = 0; i < idArr.length; i++) {
                if(idList == null) {
                    idList = new LinkedList();
                }
                idList.add(idArr[i]);
            }
        }
        return idList;
    }

    /**
     * Returns null on success and otherwise the text to show. Authentication and missing-folder
     * errors return their message without logging; other messaging errors are logged and their
     * message returned. Any other exception is logged and replaced by a fixed generic message.
     */
    private String sendMessage(UserSession session) throws Exception {
        String errorMsg = null;
        try {
            MailDispatcher.getInstance().send(session);
        }
        catch(AuthenticationFailedException authEx) {
            errorMsg = authEx.getMessage();
        }
        catch(FolderNotFoundException folderEx) {
            errorMsg = folderEx.getMessage();
        }
        catch(MessagingException msgEx) {
            errorMsg = msgEx.getMessage();
            logger.log(msgEx);
        }
        catch(Exception e) {
            logger.log(e);
            errorMsg = "Unpredicted Error. Please try it later.";
        }
        return errorMsg;
    }

    /**
     * Writes the toolbar template; changeFolder runs first, so the account switch is stored before
     * the page is built. The request values are echoed HTML-escaped, and currentPage defaults to
     * 1.
     */
    public void renderTopList(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String source = request.getParameter("source_internal");
        String externalSource = request.getParameter("source_external");
        String treatment = request.getParameter("treatment");
        int currentPageNum = WebFormHelper.getIntParameter(request, "currentPage", 1);
        int folderIndex = WebFormHelper.getIntParameterOrZero(request, "accountId");
        int folderID = WebFormHelper.getIntParameterOrZero(request, "folderId");
        changeFolder(session, folderIndex);

        PrintWriter writer = response.getWriter();

        TemplateRegistry registry = TemplateLoader.getTemplates();
        TemplateRenderer render = registry.get("oe_messagerighttoplist").createRenderer();
        LabelResources.getInstance().populateLabels(render, "G16_3.", session.getLocale());
        render.set("actionURL", request.getRequestURI());
        render.set("PageNumber", String.valueOf(currentPageNum));
        render.set("sourceInternal", escapeHtml(source));
        render.set("sourceExternal", escapeHtml(externalSource));
        render.set("treatment", escapeHtml(treatment));
        render.set("accountId", String.valueOf(folderIndex));
        render.set("folderId", String.valueOf(folderID));
        // The treatment is also stored as CurrentMsgBox, so a later list request still names the
        // box when its own treatment is an action such as "delete".
        render.set("CurrentMsgBox", escapeHtml(treatment));
        render.set("compose_new_msg_treatment", HttpEmailService.COMPOSE_NEW_MSG_TREATMENT);
        render.set("compose_reply_msg_treatment", HttpEmailService.COMPOSE_REPLY_MSG_TREATMENT);
        render.set("compose_reply_all_msg_treatment", HttpEmailService.COMPOSE_REPLY_ALL_MSG_TREATMENT);
        render.set("compose_forward_msg_treatment", HttpEmailService.COMPOSE_FORWARD_MSG_TREATMENT);

        render.write(writer);
    }

    /**
     * The box is resolved from the request before processTreatment runs, so an action treatment
     * falls back to CurrentMsgBox. The send, delete or move happens before listMessages, so the
     * page reflects it. changeFolder also runs before the listing, so the requested account is
     * listed.
     */
    public void renderMessageList(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        int currentPageNum = WebFormHelper.getIntParameter(request, "currentPage", 1);
        String treatment = request.getParameter("treatment");
        String inspectPerson = request.getParameter("CurrentMsgBox");
        String source = request.getParameter("source_internal");
        String externalSource = request.getParameter("source_external");
        int folderIndex = WebFormHelper.getIntParameterOrZero(request, "accountId");
        int folderID = WebFormHelper.getIntParameterOrZero(request, "folderId");

        int boxIndex = resolveBoxIndex(treatment, inspectPerson);

        String errorMsg = processTreatment(session, request);

        changeFolder(session, folderIndex);

        PrintWriter writer = response.getWriter();

        // Page size comes from the session's row count, and the page number from "currentPage",
        // which defaults to 1.
        MessagesPagingRequest pagingInfo = new MessagesPagingRequest(boxIndex, session.getRowCount(), currentPageNum);
        EntryList list = mailService.listMessages(session, pagingInfo, source, externalSource, folderIndex, folderID);
        if(list != null) {
            List mailList = list.getItems();
            // The list's limit is written out as the total page count.
            int totalPageNum = list.getLimit();
            int currentPageSize = mailList.size();
            WebFormHelper.writeField(writer, "SUCCESSFUL", true);
            WebFormHelper.writeField(writer, "ERROR", errorMsg);
            WebFormHelper.writeField(writer, "TOTALPAGE", totalPageNum);
            WebFormHelper.writeField(writer, "PAGEINDEX", currentPageNum);
            WebFormHelper.writeField(writer, "SIZE", currentPageSize);
            WebFormHelper.writeField(writer, "BOXINDEX", boxIndex);
            // The first message id on the page, or -1 when the page is empty.
            WebFormHelper.writeField(writer, "CURRENTMSGID", getFirstMessageId(mailList));
            WebFormHelper.writeField(writer, "NEWEMAILEXIST", checkNewEmail(session));
            for(int i = 0; i < currentPageSize; i++) {

                // A null entry ends the row output early, even though SIZE has already been
                // written with the full list size.
                MessageRecord popMessage = (MessageRecord)mailList.get(i);;
                if(popMessage == null) {
                    break;
                }
                boolean externalMessage = isExternalMessage(popMessage);
                int msgId = popMessage.getMessageId();

                WebFormHelper.writeField(writer, "external", i, externalMessage);
                WebFormHelper.writeField(writer, "MSGID", i, msgId);
                WebFormHelper.writeField(writer, "BOX", i, boxIndex);
                // ISNEWEMAIL can be true only for box 0; see isDraftTreatment.
                WebFormHelper.writeField(writer, "ISNEWEMAIL", i, isDraftTreatment(boxIndex, popMessage.getFolder()));
                WebFormHelper.writeField(writer, "HASATTACHMENT", i, mailService.hasAttachments(msgId));
                // The external flag is passed as getHeaderField's isInbox argument, so that
                // argument is true for POP3 and IMAP messages.
                WebFormHelper.writeField(writer, "USERNAME", i, getHeaderField(externalMessage, boxIndex, popMessage));
                WebFormHelper.writeField(writer, "SUBJECT", i, popMessage.getSubject());
                WebFormHelper.writeField(writer, "createDate", i, DocUtils.formatTimestamp(popMessage.getCreateDate()));
                // The per-row SIZE field carries the attachment count.
                WebFormHelper.writeField(writer, "SIZE", i, popMessage.getAttachmentCount());
            }
        }
        writer.flush();
        writer.close();
    }

    /**
     * MsgId defaults to -1, in which case loadMessage returns null without a lookup and isInbox
     * stays true.
     */
    public void renderMessageView(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String treatment = request.getParameter("treatment");
        int msgId = WebFormHelper.getIntParameter(request, "MsgId", -1);
        int folderIndex = WebFormHelper.getIntParameterOrZero(request, "accountId");
        int folderID = WebFormHelper.getIntParameterOrZero(request, "folderId");

        boolean isInbox = true;
        MessageRecord popMessage = loadMessage(session, msgId, treatment);
        if(popMessage != null) {
            // Only the internal and local categories count as inbox; any other or null category
            // takes the external branch below.
            isInbox = (popMessage.getCategory() != null && (popMessage.getCategory().equals(CommonConstants.SOURCE_INTERNAL)
                          || popMessage.getCategory().equals(CommonConstants.SOURCE_LOCAL)));
        }

        String from = "";
        String date = "";
        String to = "";
        String cc = "";
        String subject = "";
        String attachment = "";
        String body = "";
        String sourceNew = CommonConstants.SOURCE_INTERNAL;
        String source = CommonConstants.SOURCE_INTERNAL;
        String senderEmail = "";
        String popAccount = "";
        String imap4Account = "";

        // With a negative id every field keeps its empty or internal-source default.
        if(msgId >= 0) {
            if(isInbox) {
                source = CommonConstants.SOURCE_INTERNAL;
                // For internal messages, FROM is the from address with angle brackets escaped, and
                // the raw address goes to SENDEREMAIL.
                from = getEscapedBody(popMessage);
                senderEmail = popMessage.getFrom();

                // Exactly one of the two account markers is set to "T", and both are passed to
                // getMessageNeighbors.
                imap4Account = "T";
            }
            else {
                source = CommonConstants.SOURCE_EXTERNAL;
                from = removeLineBreaks(popMessage.getSenderLine());

                popAccount = "T";
            }
            date = DocUtils.formatTimestamp(popMessage.getCreateDate());
            // For inbox messages this returns the from address; for others it returns the
            // recipient line, or the default recipient when that line is empty. Line breaks are
            // removed either way.
            to = getSender(isInbox, popMessage);
            cc = removeLineBreaks(popMessage.getCc());
            subject = getSubject(popMessage);
            // a received e-mail's markup is shown as text; internal messages are stored as HTML
            body = formatBody(isInbox ? popMessage.getBody() : escapeHtml(popMessage.getBody()));

            sourceNew = CommonConstants.SOURCE_INTERNAL;
        }

        // Unread mail also sets the session's locked flag, just as checkNewEmail does for the
        // list.
        boolean newEmailExist = mailService.hasUnreadMessages(session.getUserId());
        session.setLocked(newEmailExist);

        // This uses getBoxIndex, not resolveBoxIndex, so an unrecognised treatment passes -1 to
        // getMessageNeighbors.
        int boxIndex = getBoxIndex(treatment);
        MessageNeighbors neighbors = mailService.getMessageNeighbors(session.userId,
                                                       boxIndex,
                                                       popAccount,
                                                       imap4Account,
                                                       folderIndex,
                                                       folderID,
                                                       msgId);

        PrintWriter writer = response.getWriter();

        WebFormHelper.writeField(writer, "SUCCESSFUL", true);
        WebFormHelper.writeField(writer, "MSGID", msgId);
        WebFormHelper.writeField(writer, "FROM", from);
        WebFormHelper.writeField(writer, "DATE", date);
        WebFormHelper.writeField(writer, "TO", to);
        WebFormHelper.writeField(writer, "CC", cc);
        WebFormHelper.writeField(writer, "SUBJECT", subject);
        WebFormHelper.writeField(writer, "ATTACHMENT", attachment);
        WebFormHelper.writeField(writer, "BODY", body);
        WebFormHelper.writeField(writer, "SOURCE_NEWMSG", sourceNew);
        WebFormHelper.writeField(writer, "SOURCE", source);
        WebFormHelper.writeField(writer, "SENDEREMAIL", senderEmail);
        WebFormHelper.writeField(writer, "NEWEMAILEXIST", newEmailExist);
        WebFormHelper.writeField(writer, "PREVID", neighbors.getPrevId());
        WebFormHelper.writeField(writer, "NEXTID", neighbors.getNextId());

        // Each attachment entry supplies its code as the id, its name, and its value as the size.
        List attachList = mailService.listAttachments(msgId);
        int attachCount = attachList.size();
        WebFormHelper.writeField(writer, "ATTACHSIZE", attachCount);

        for(int i = 0; i < attachCount; i++) {
            SettingEntry entry = (SettingEntry)attachList.get(i);
            WebFormHelper.writeField(writer, "ATTACHMENTID", i, entry.getCode());
            WebFormHelper.writeField(writer, "ATTACHMENTNAME", i, entry.getName());
            WebFormHelper.writeField(writer, "ATTACHMENTSIZE", i, entry.getValue());
        }

        writer.flush();
        writer.close();
    }

    /**
     * True only in box 0 and only when the message's folder equals NEW_MAIL_FLAG.
     */
    private boolean isDraftTreatment(int boxIndex, String newFlag) {
        boolean isDraft = false;
        if(boxIndex == 0) {
            if(newFlag != null && newFlag.equals(HttpEmailService.NEW_MAIL_FLAG))
                isDraft = true;
        }
        return isDraft;
    }

    /**
     * POP3 and IMAP categories count as external; null or any other category does not.
     */
    private boolean isExternalMessage(MessageRecord edms) {
        boolean isPop3 = false;
        String type = edms.getCategory();
        if(type != null) {
            if(type.equals(HttpEmailService.POP3_CATEGORY))
                isPop3 = true;
            else if(type.equals(HttpEmailService.IMAP_CATEGORY))
                isPop3 = true;
        }
        return isPop3;
    }

    /**
     * The first argument is the caller's external flag. In boxes 0 and 1, external messages show
     * the from name without the address, while internal ones show the sender line (box 0) or the
     * recipient line (box 1). In box 2, external messages show the full from address with brackets
     * escaped, and internal ones show the recipient line. Any other box gives "".
     */
    private String getHeaderField(boolean isInbox, int track, MessageRecord edms) {
        String useremail = "";
        switch(track) {
            case 0:
                if(isInbox)
                    useremail = stripQuotedText(edms.getFrom());
                else
                    useremail = edms.getSenderLine();
                break;
            case 1:
                if(isInbox)
                    useremail = stripQuotedText(edms.getFrom());
                else
                    useremail = edms.getRecipientLine();
                break;
            case 2:
                if(isInbox) {
                    useremail = edms.getFrom();
                    if(useremail != null) {
                        useremail = useremail.replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;");
                    }
                }
                else {
                    useremail = edms.getRecipientLine();
                }
                break;
            default:
                break;
        }
        return useremail;
    }

    // Falls back to the second value, then to box 0, when the treatment names no box.
    private int resolveBoxIndex(String track, String inspectPerson) {
        // getBoxIndex(null) returns 0, not -1, so a missing treatment never falls back. For
        // example, treatment "delete" maps to -1, so a CurrentMsgBox of SENT_TREATMENT gives box
        // 1.
        int boxIndex = getBoxIndex(track);
        if(boxIndex < 0) {
            boxIndex = getBoxIndex(inspectPerson);
        }
        if(boxIndex < 0) {
            boxIndex = 0;
        }
        return boxIndex;
    }

    /**
     * A null treatment gives 0 and an unknown value gives -1; the send treatment maps to the
     * inbox, 0.
     */
    private int getBoxIndex(String treatment) {
        int boxIndex = -1;
        if(treatment == null) {                                           
            boxIndex = 0;
        }
        else if(treatment.equals(HttpEmailService.INBOX_TREATMENT)) {
            boxIndex = 0;
        }
        else if(treatment.equals(HttpEmailService.SENT_TREATMENT)) {
            boxIndex = 1;
        }
        else if(treatment.equals(HttpEmailService.DRAFT_TREATMENT)) {
            boxIndex = 2;
        }
        else if(treatment.equals(HttpEmailService.SEND_TREATMENT)) {
            boxIndex = 0;
        }

        return boxIndex;
    }

    private int getFirstMessageId(List mailList) {
        int curMsgId = -1;
        if(mailList.size() > 0)
            curMsgId = ((MessageRecord)mailList.get(0)).getMessageId();
        return curMsgId;
    }

    /**
     * Returns "" instead of null, so the ERROR field always carries a string. A delete takes its
     * box from CurrentMsgBox.
     */
    private String processTreatment(UserSession session, HttpServletRequest request) throws Exception {
        String error = null;
        String treatment = request.getParameter("treatment");
        if(treatment != null) {
            if(treatment.equals(HttpEmailService.SEND_TREATMENT)) {
                error = sendMessage(session);
            }
            else if(treatment.equals("delete")) {
                String inspectPerson = request.getParameter("CurrentMsgBox");
                deleteSelectedMessages(session, request, inspectPerson);
            }
            else if(treatment.equals("move")) {
                moveMessage(request);
            }
        }
        if(error == null)
            error = "";
        return error;
    }

    /**
     * Returns "true" or "false" as text and, as a side effect, stores the unread state in the
     * session's locked flag.
     */
    private String checkNewEmail(UserSession session) throws Exception {
        String markToken = "false";
        boolean newIncept = mailService.hasUnreadMessages(session.getUserId());
        session.setLocked(newIncept);
        if(newIncept)
            markToken = "true";
        return markToken;
    }

    // Keeps only the display name in front of the angle-bracketed address.
    private String stripQuotedText(String input) {
        String source = input;
        int index = input.indexOf("<");
        if(index > 0) {
            source = input.substring(0, index - 1);
        }
        return source;
    }

    /**
     * The account is stored only when the index changes, so repeated requests for the same account
     * make no call; the session's page index records the current account.
     */
    private void changeFolder(UserSession session, int folderIndex) throws Exception {
        if(session.getPageIndex() != folderIndex) {
            mailService.setDefaultEmailAccount(session.getUserId(), folderIndex);
            session.setPageIndex(folderIndex);
        }
    }

    /**
     * Returns null without a lookup when the id is -1. An inbox view moves the message to the read
     * folder. A sent view sets the sent label and replaces from and sender with the user's own
     * address and personal name, using "" where either is null. Either way, the message is then
     * written back through updateMessageStatus.
     */
    private MessageRecord loadMessage(UserSession session, int msgId, String treatment) throws Exception {
        MessageRecord popMessage = null;

        if(mailService != null && msgId != -1) {
            popMessage = mailService.getMessage(session, msgId);
            if(popMessage != null) {
                if(treatment != null && treatment.equals(HttpEmailService.INBOX_TREATMENT)) {
                    popMessage.setFolder(CommonConstants.READ_FOLDER);
                }
                else if(treatment != null && treatment.equals(HttpEmailService.SENT_TREATMENT)) {
                    popMessage.setLabel(CommonConstants.SENT_LABEL);

                    InternetAddress address = mailService.buildAddress(session.userId);
                    String addr = address.getAddress();
                    String personal = address.getPersonal();

                    popMessage.setFrom(addr != null? addr: "");
                    popMessage.setSenderLine(personal != null? personal: "");
                }
                mailService.updateMessageStatus(session, popMessage);
            }
        }

        return popMessage;
    }

    /**
     * Null or empty input gives "". Otherwise every CR and LF is removed, so "a\r\nb" becomes
     * "ab".
     */
    private String removeLineBreaks(String source) {
        String result = "";
        if(source != null && (! source.equals(""))) {
            source = source.replaceAll("\r", "");
            return source.replaceAll("\n", "");
        }

        return result;
    }

    private String getSender(boolean pop3, MessageRecord edms) throws Exception {
        String messageFrom = "";
        if(pop3) {
            messageFrom = edms.getFrom();
        }
        else {
            if(edms != null)
                messageFrom = edms.getRecipientLine();
            if(messageFrom == null || messageFrom.equals("")) {
                messageFrom = CommonConstants.DEFAULT_RECIPIENT;
            }
        }
        return removeLineBreaks(messageFrom);
    }

    /**
     * A null record, null subject or empty subject all give "NO SUBJECT".
     */
    private String getSubject(MessageRecord edms) {

        String text = "";
        if(edms != null) {
            text = edms.getSubject();
        }

        if(text == null || text.equals("")) {
            text = "NO SUBJECT";
        }

        return text;
    }

    /**
     * Converts CRLF pairs to <br> and double quotes to single quotes, e.g. "hi\r\nsay \"ok\""
     * becomes "hi<br>say 'ok'". Lone LF characters are left as they are, and blank or
     * whitespace-only input gives "".
     */
    private String formatBody(String source) {
        String result = "";
        if(source != null && source.trim().length() > 0) {
            result = source.replaceAll("\r\n", "<br>").replaceAll("\"", "'");
        }
        return result;
    }

    /**
     * Null passes through as null; each of the five HTML-special characters is replaced by its
     * entity, so "a<b" becomes "a&lt;b".
     */
    private String escapeHtml(String value) {
        if(value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns the from address with < and > escaped; "" for a null record, and null when the
     * address itself is null.
     */
    private String getEscapedBody(MessageRecord edms) {
        String text = "";
        if(edms != null) {
            text = edms.getFrom();
            if(text != null) {
                text = text.replaceAll("\\<","&lt;").replaceAll("\\>","&gt;");
            }
        }
        return text;
    }
}
