/*
 * Modal dialog that previews a file supplied by a FileSourceView, collects metadata, a comment and
 * a bar code, and starts a threaded transfer of that file. The constructors register the dialog as
 * the source's file handler, then initComponents builds every pane lazily through the getX
 * methods. Existing rtf or txt files are shown in a read-only text pane; other files go to a PDF
 * or image ContentViewer with a zoom, rotate and print toolbar and a bar code row. handleFile
 * rebuilds the preview for a newly chosen file, and isCompleted is true only when Upload closed
 * the dialog.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;

import asi.edms.common.DocUtils;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.util.ErrorImageProducer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import tasman.bars.ReadOptions;

/**
 * Implements FileHandler so the source view can push a new file into handleFile; the
 * ComponentListener callbacks have empty bodies.
 */
class ResultItem extends JDialog implements ComponentListener, FileHandler {
    /**
     * Bar code read options; may stay null until onChangeOptions replaces it with a default set.
     */
    private ReadOptions readOptions = null;
    private JPanel contentPane = null;
    private JPanel uploadPane = null;
    private JPanel propertyPane = null;
    private JButton cancelButton = null;
    private JButton okButton = null;
    private JLabel titleLabel = null;
    private DocumentMetadataPanel metadataPanel = null;
    private JScrollPane metadataScroll = null;
    /**
     * Points at whichever of pdfViewer or imageViewer matches the current file; it stays null
     * until a non-text file has been previewed.
     */
    private ContentViewer viewer = null;
    /**
     * Each viewer is created on first need and kept, so switching between PDF and image files
     * reuses the earlier instance.
     */
    private ContentViewer pdfViewer = null;
    private ContentViewer imageViewer = null;
    private JScrollPane textScroll = null;
    private JButton zoomInButton = null;
    private JButton zoomOutButton = null;
    private JButton fitWidthButton = null;
    private JButton fitHeightButton = null;
    private JButton stretchButton = null;
    private JButton actualSizeButton = null;
    private JButton rotateLeftButton = null;
    private JButton rotateRightButton = null;
    private JButton printButton = null;
    private JLabel barCodeLabel = new JLabel("Bar Code:");
    private JTextField barCodeField = new JTextField();
    private JButton barCodeOptionsButton = new JButton("Bar Code Options:");
    /**
     * Transfer context from the source view; when null, initComponents never reads the file and
     * onUpload falls back to its built-in defaults.
     */
    private TransferRecord uploadOptions = null;
    private JLabel overviewLabel = null;
    private JTextArea commentArea = null;
    private JScrollPane commentScroll = null;
    private JPanel showFilePanel = null;
    private File file = null;
    private JTextPane textPane = null;
    /**
     * Bar codes are read only after this is set, either by the constructor flag or by confirming
     * the options dialog.
     */
    private boolean optionsChanged = false;
    /**
     * True when Jimi could decode the current file into an image, false when it returned its error
     * producer.
     */
    private boolean imageLoaded = false;
    /**
     * initComponents replaces this initial text with the description of the current read options.
     */
    private JLabel barCodeSample = new JLabel("12345678901234567890123456789012345678901234567890");
    private FileSourceView query = null;
    /**
     * Set true only by onUpload just before dispose; Cancel and closing the window leave it false.
     */
    private boolean completed = false;

    /**
     * Wraps the transfer panel in a FileSelectionPanel and delegates to the dialog-owned
     * constructor below.
     */
    public ResultItem(JDialog dialog, TransferPanel transferPanel, boolean flag, ReadOptions readoptions) {
        this(dialog, new FileSelectionPanel(transferPanel), flag, readoptions);
    }

    /**
     * The order matters: query, the handler registration, the flag and the read options must all
     * be set before initComponents. It reads the query's context, file and component, and may read
     * bar codes during loadImage.
     */
    public ResultItem(JDialog dialog, FileSourceView subscriptionquery, boolean flag, ReadOptions readoptions) {
        super(dialog);
        query = subscriptionquery;
        subscriptionquery.setHandler(this);
        optionsChanged = flag;
        readOptions = readoptions;
        initComponents();
        resetState();
    }

    /**
     * Same setup as the dialog-owned constructor, but with a frame as owner.
     */
    public ResultItem(JFrame jframe, FileSourceView subscriptionquery, boolean flag, ReadOptions readoptions) {
        super(jframe);
        query = subscriptionquery;
        subscriptionquery.setHandler(this);
        optionsChanged = flag;
        readOptions = readoptions;
        initComponents();
        resetState();
    }

    private void initComponents() {
        // The file is taken from the query only when a context exists; otherwise file stays null
        // and the preview has nothing to load.
        uploadOptions = query.getContext();
        try {
            if (uploadOptions != null)
                file = query.getFile();
            setName("UploadImageWindow");
            setModal(true);
            // Closing disposes the dialog, leaving completed false just as Cancel does.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setResizable(true);
            setSize(800, 740);
            setTitle("OpenEDMS Setting Image Metadata Panel");
            barCodeLabel.setBounds(530, 25, 50, 22);
            barCodeField.setBounds(580, 25, 170, 22);
            barCodeOptionsButton.setBounds(0, 25, 130, 22);
            barCodeSample.setBounds(135, 25, 395, 22);
            // Needs readOptions, which is why the constructors assign it before calling
            // initComponents.
            barCodeSample.setText(BarCodeOptionsPanel.describeOptions(readOptions));
            // The anonymous listener captures this dialog in its owner field through an instance
            // initializer and forwards clicks to onChangeOptions.
            barCodeOptionsButton.addActionListener(new ActionListener() {

                private final ResultItem owner;

                public void actionPerformed(ActionEvent actionevent) {
                    owner.onChangeOptions(actionevent);
                }

                

            {
                owner = ResultItem.this;
            }
            });
            // Building the content pane runs the whole lazy chain, including the preview and the
            // first image load, so file must already be set here.
            setContentPane(getContentPanel());
            addComponentListener(this);
            // Centres the dialog and lifts it 15 pixels, after clamping its size to the screen. On
            // a 1280x1024 screen, the 800x740 dialog lands at x = (1280-800)/2 = 240 and y =
            // (1024-740)/2 - 15 = 127.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension dialogSize = getSize();
            if (dialogSize.height > screenSize.height)
                dialogSize.height = screenSize.height;
            if (dialogSize.width > screenSize.width)
                dialogSize.width = screenSize.width;
            setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2 - 15);
        }
        catch (Throwable throwable) {
            // Any failure during setup is only logged, so the dialog can still open with whatever
            // parts were built.
            logError(throwable);
        }
    }

    /**
     * Edits a copy of the options in a confirm dialog. On OK the collected options replace
     * readOptions, the flag is raised, the sample label is redrawn and bar codes are read again
     * from the shown image. Cancel or closing changes nothing.
     */
    public void onChangeOptions(ActionEvent actionevent) {
        // A null set is replaced with defaults so the panel always has options to edit.
        if (readOptions == null)
            readOptions = new ReadOptions();
        BarCodeOptionsPanel barcodeoptionspanel = new BarCodeOptionsPanel(readOptions);
        int i = JOptionPane.showConfirmDialog(this, barcodeoptionspanel, "Bar Code Read Options Setting", JOptionPane.OK_CANCEL_OPTION);
        if (i == JOptionPane.OK_OPTION) {
            readOptions = barcodeoptionspanel.collectOptions();
            optionsChanged = true;
            barCodeSample.setText(BarCodeOptionsPanel.describeOptions(readOptions));
            updateBarCode();
        }
    }

    /**
     * Lazily builds the border-layout root that holds the upload pane in its centre.
     */
    private JPanel getContentPanel() {
        if (contentPane == null)
            try {
                contentPane = new JPanel();
                contentPane.setName("JFrameContentPane");
                contentPane.setLayout(new BorderLayout());
                // The nested getContentPanel call returns the field assigned two lines above, so
                // it does not recurse further.
                getContentPanel().add(getUploadPane(), "Center");
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return contentPane;
    }

    /**
     * Null layout with absolute positions: source component in the top strip, preview at y 70,
     * properties at y 505 and the two buttons at y 685.
     */
    private JPanel getUploadPane() {
        if (uploadPane == null)
            try {
                uploadPane = new JPanel();
                uploadPane.setName("UploadImageWindowPane");
                uploadPane.setLayout(null);

                // The source view's component is renamed and placed in the top strip; its name
                // doubles as the add constraint.
                Component c = query.getComponent();
                c.setName("SelectedFileLabel");
                c.setBounds(10, 20, 750, 46);
                uploadPane.add(c, c.getName());

                uploadPane.add(getShowFilePanel(), getShowFilePanel().getName());
                uploadPane.add(getPropertyPane(), getPropertyPane().getName());
                uploadPane.add(getOkButton(), getOkButton().getName());
                uploadPane.add(getCancelButton(), getCancelButton().getName());
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return uploadPane;
    }

    /**
     * Groups metadata on the left (x 0 to 390), the Overview label at x 400 and the comment box
     * from x 455 within a 750-pixel strip.
     */
    private JPanel getPropertyPane() {
        if (propertyPane == null)
            try {
                propertyPane = new JPanel();
                propertyPane.setName("UploadImagePropertyPane");
                propertyPane.setBounds(10, 505, 750, 170);
                propertyPane.setLayout(null);
                // As in getContentPanel, these getPropertyPane calls return the field that was
                // just created.
                getPropertyPane().add(getOverviewLabel(), getOverviewLabel().getName());
                getPropertyPane().add(getCommentScroll(), getCommentScroll().getName());
                getPropertyPane().add(getMetadataScroll(), getMetadataScroll().getName());

            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return propertyPane;
    }

    private JLabel getOverviewLabel() {
        if (overviewLabel == null)
            try {
                overviewLabel = new JLabel();
                overviewLabel.setName("CommentLabel");
                overviewLabel.setText("Overview:");
                overviewLabel.setBounds(400, 20, 55, 22);

            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return overviewLabel;
    }

    /**
     * commentArea is created only here, together with its scroll pane; onUpload and clearMetadata
     * read it afterwards.
     */
    private JScrollPane getCommentScroll() {
        if (commentScroll == null)
            try {
                commentArea = new JTextArea();
                commentArea.setName("comment");
                commentScroll = new JScrollPane(commentArea);
                commentScroll.setName("commentScroll");
                commentScroll.setBounds(455, 20, 290, 150);
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return commentScroll;
    }

    private JScrollPane getMetadataScroll() {
        if (metadataScroll == null)
            try {
                metadataScroll = new JScrollPane();
                metadataScroll.setName("MetadataScrollPanel");
                metadataScroll.setBounds(0, 7, 390, 155);
                metadataScroll.setBorder(BorderFactory.createEmptyBorder());
                // The metadata panel becomes the scroll pane's view, so tall metadata forms scroll
                // inside the 155-pixel box.
                metadataScroll.getViewport().add(getMetadataPanel());
            }
            catch (Throwable throwable1) {
                logError(throwable1);
            }
        return metadataScroll;
    }

    private DocumentMetadataPanel getMetadataPanel() {
        if (metadataPanel == null)
            try {
                metadataPanel = new DocumentMetadataPanel();
                metadataPanel.setName("MetadataPanel");
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return metadataPanel;
    }

    /**
     * Lazily builds the preview area and, for non-text files, loads the first image once on
     * creation; later files go through refreshContent instead.
     */
    private JPanel getShowFilePanel() {
        if (showFilePanel == null)
            try {
                showFilePanel = new JPanel();
                showFilePanel.setLayout(null);
                showFilePanel.setName("ShowFilePanel");
                showFilePanel.setBounds(10, 70, 765, 440);
                showFilePanel.addMouseListener(new TableDoubleClickListener(this));
                // Existing rtf or txt files get only the text pane; everything else gets the
                // toolbar, the bar code row and a viewer.
                if (isTextFile()) {
                    showFilePanel.add(getTextScroll(), getTextScroll().getName());
                }
                else {
                    showFilePanel.add(getZoomInButton(), getZoomInButton().getName());
                    showFilePanel.add(getZoomOutButton(), getZoomOutButton().getName());
                    showFilePanel.add(getFitWidthButton(), getFitWidthButton().getName());
                    showFilePanel.add(getFitHeightButton(), getFitHeightButton().getName());
                    showFilePanel.add(getStretchButton(), getStretchButton().getName());
                    showFilePanel.add(getActualSizeButton(), getActualSizeButton().getName());
                    showFilePanel.add(getRotateLeftButton(), getRotateLeftButton().getName());
                    showFilePanel.add(getRotateRightButton(), getRotateRightButton().getName());
                    showFilePanel.add(getPrintButton(), getPrintButton().getName());
                    showFilePanel.add(barCodeLabel);
                    showFilePanel.add(barCodeField);
                    showFilePanel.add(barCodeOptionsButton);
                    showFilePanel.add(barCodeSample);
                    // The viewer must be chosen here before loadImage runs, because loadImage
                    // calls viewer.loadFile.
                    showFilePanel.add(getShowImagePanel(), getShowImagePanel().getName());
                    loadImage();
                }
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return showFilePanel;
    }

    /**
     * Each toolbar button is built once and placed 30 pixels right of the previous one on the top
     * row (x 10, 40, … 250), with a listener that holds this dialog.
     */
    private JButton getZoomInButton() {
        if (zoomInButton == null)
            try {
                zoomInButton = new JButton();
                zoomInButton.setName("ZoomInButton");
                zoomInButton.setToolTipText("Zoom In");
                zoomInButton.setIcon(ViewerIcons.zoomInIcon);
                zoomInButton.setBounds(10, 0, 22, 22);
                zoomInButton.addActionListener(new ZoomInListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return zoomInButton;
    }

    private JButton getZoomOutButton() {
        if (zoomOutButton == null)
            try {
                zoomOutButton = new JButton();
                zoomOutButton.setName("ZoomOutButton");
                zoomOutButton.setToolTipText("Zoom Out");
                zoomOutButton.setIcon(ViewerIcons.zoomOutIcon);
                zoomOutButton.setBounds(40, 0, 22, 22);
                zoomOutButton.addActionListener(new ToolbarEventListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return zoomOutButton;
    }

    private JButton getFitWidthButton() {
        if (fitWidthButton == null)
            try {
                fitWidthButton = new JButton();
                fitWidthButton.setName("FitWidthButton");
                fitWidthButton.setToolTipText("Fit Width");
                fitWidthButton.setIcon(ViewerIcons.fitWidthIcon);
                fitWidthButton.setBounds(70, 0, 22, 22);
                fitWidthButton.addActionListener(new FitWidthActionListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return fitWidthButton;
    }

    private JButton getFitHeightButton() {
        if (fitHeightButton == null)
            try {
                fitHeightButton = new JButton();
                fitHeightButton.setName("FitHeightButton");
                fitHeightButton.setToolTipText("Fit Height");
                fitHeightButton.setIcon(ViewerIcons.fitHeightIcon);
                fitHeightButton.setBounds(100, 0, 22, 22);
                fitHeightButton.addActionListener(new EventForwardingListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return fitHeightButton;
    }

    private JButton getStretchButton() {
        if (stretchButton == null)
            try {
                stretchButton = new JButton();
                stretchButton.setName("StretchButton");
                stretchButton.setToolTipText("Stretch");
                stretchButton.setIcon(ViewerIcons.stretchIcon);
                stretchButton.setBounds(130, 0, 22, 22);
                stretchButton.addActionListener(new ForwardingListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return stretchButton;
    }

    private JButton getActualSizeButton() {
        if (actualSizeButton == null)
            try {
                actualSizeButton = new JButton();
                actualSizeButton.setName("ActualSizeButton");
                actualSizeButton.setToolTipText("Actual Size");
                actualSizeButton.setIcon(ViewerIcons.actualSizeIcon);
                actualSizeButton.setBounds(160, 0, 22, 22);
                actualSizeButton.addActionListener(new ActualSizeActionListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return actualSizeButton;
    }

    private JButton getRotateLeftButton() {
        if (rotateLeftButton == null)
            try {
                rotateLeftButton = new JButton();
                rotateLeftButton.setName("RotateLeftButton");
                rotateLeftButton.setToolTipText("Rotate Left");
                rotateLeftButton.setIcon(ViewerIcons.rotateLeftIcon);
                rotateLeftButton.setBounds(190, 0, 22, 22);
                rotateLeftButton.addActionListener(new RotateLeftListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return rotateLeftButton;
    }

    private JButton getRotateRightButton() {
        if (rotateRightButton == null)
            try {
                rotateRightButton = new JButton();
                rotateRightButton.setName("RotateRightButton");
                rotateRightButton.setToolTipText("RotateRight");
                rotateRightButton.setIcon(ViewerIcons.rotateRightIcon);
                rotateRightButton.setBounds(220, 0, 22, 22);
                rotateRightButton.addActionListener(new TableSelectionAction(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return rotateRightButton;
    }

    private JButton getPrintButton() {
        if (printButton == null)
            try {
                printButton = new JButton();
                printButton.setName("PrintButton");
                printButton.setToolTipText("Print");
                printButton.setIcon(ViewerIcons.printIcon);
                printButton.setBounds(250, 0, 22, 22);
                // PrintActionListener forwards the event to onPrint.
                printButton.addActionListener(new PrintActionListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return printButton;
    }

    /**
     * Picks the viewer from the file extension and returns its component. It is called twice per
     * add statement, and each call reuses the viewers already created.
     */
    private Component getShowImagePanel() {
        Component component = null;
        try {
            // The extension is compared regardless of case, so "Report.PDF" selects the PDF
            // viewer. With a null file this throws; the error is logged and null is returned.
            if (DocUtils.getExtension(file.getName()).toLowerCase().equalsIgnoreCase("pdf")) {
                if (pdfViewer == null)
                    pdfViewer = new PdfViewer();
                viewer = pdfViewer;
            }
            else {
                if (imageViewer == null)
                    imageViewer = new ImagePanel();
                viewer = imageViewer;
            }
            component = viewer.getViewComponent();
            component.setName("ShowImagePanel");
            // Placed at y 50, below the toolbar row at y 0 and the bar code row at y 25, using 380
            // of the panel's 440 pixels.
            component.setBounds(0, 50, 750, 380);
        }
        catch (Throwable throwable) {
            logError(throwable);
        }
        return component;
    }

    /**
     * Loads rtf or txt content into the shared text pane and swaps it into a scroll pane that is
     * built once and reused. For any other extension content stays null.
     */
    private JScrollPane getTextScroll() {
        try {
            JTextPane content = null;
            if (isRtfFile(file)) {
                content = loadRichText();
            }
            else if (isTxtFile(file)) {
                content = loadPlainText();
            }
            if (textScroll == null) {
                textScroll = new JScrollPane();
                textScroll.setName("ShowImagePanel");
                textScroll.setBounds(0, 0, 750, 425);
            }
            // Clearing the viewport first keeps the previous file's pane from staying next to the
            // new one.
            textScroll.getViewport().removeAll();
            textScroll.getViewport().add(content);
        }
        catch (Throwable throwable) {
            logError(throwable);
        }
        return textScroll;
    }

    /**
     * Reads the file through a StyledEditorKit into a new document at offset 0 and installs it in
     * the shared textPane. Read errors are only printed, and then the new document is not
     * installed. The pane is made read-only either way.
     */
    private JTextPane loadPlainText() throws Exception {
        DefaultStyledDocument textDocument = null;
        StyledEditorKit kit = new StyledEditorKit();
        if (textPane == null)
            textPane = new JTextPane();
        textPane.setEditorKit(kit);
        StyleContext styleContext = new StyleContext();
        FileInputStream fStream = null;
        try {
            fStream = new FileInputStream(file);
            textDocument = new DefaultStyledDocument();
            kit.read(fStream, textDocument, 0);
            textPane.setDocument(textDocument);
        }
        catch (FileNotFoundException notFoundException) {
            System.out.println("File not found");
        }
        catch (IOException ioExpection) {
            System.out.println("I/O error");
        }
        catch (Exception exception) {
            System.out.println("another error");
            exception.printStackTrace();
        }
        // The stream is closed after the catches so it is released on both success and failure; a
        // failed close is ignored.
        if (fStream != null) {
            try {
                fStream.close();
            }
            catch (Exception exception) {
            }
        }
        textPane.setEditable(false);
        return textPane;
    }

    /**
     * Same flow as loadPlainText, but it parses RTF with an RTFEditorKit into a document backed by
     * its own StyleContext.
     */
    private JTextPane loadRichText() throws Exception {
        DefaultStyledDocument textDocument = null;
        RTFEditorKit kit = new RTFEditorKit();
        if (textPane == null)
            textPane = new JTextPane();
        textPane.setEditorKit(kit);
        StyleContext styleContext = new StyleContext();
        FileInputStream fStream = null;
        try {
            fStream = new FileInputStream(file);
            textDocument = new DefaultStyledDocument(styleContext);
            kit.read(fStream, textDocument, 0);
            textPane.setDocument(textDocument);
        }
        catch (FileNotFoundException notFoundException) {
            System.out.println("File not found");
        }
        catch (IOException ioExpection) {
            System.out.println("I/O error");
        }
        catch (Exception exception) {
            System.out.println("another error");
            exception.printStackTrace();
        }
        if (fStream != null) {
            try {
                fStream.close();
            }
            catch (Exception exception) {
            }
        }
        textPane.setEditable(false);
        return textPane;
    }

    private void resetState() {
    }

    /**
     * Fills the bar code field only when Jimi decoded the file, options were flagged or confirmed,
     * and the viewer holds an image; otherwise it clears the field. For example, a dialog built
     * with the flag false shows an empty field until the options dialog is confirmed.
     */
    private void updateBarCode() {
        if (imageLoaded && optionsChanged && viewer.getImage() != null)
            barCodeField.setText(BarCodeOptionsPanel.readImageBarCodes(viewer.getImage(), readOptions));
        else
            barCodeField.setText("");
    }

    /**
     * Probes the file with Jimi to set imageLoaded, then lets the current viewer load the file
     * itself and refreshes the bar code field. viewer must already be chosen by getShowImagePanel.
     */
    private void loadImage() throws Exception {
        // With no file it returns at once, leaving the viewer and the bar code field as they were.
        if (file == null)
            return;
        Image image = null;
        ImageProducer imageProducer = Jimi.getImageProducer(file.getPath(), 6);
        // Jimi returns an ErrorImageProducer when it cannot decode the file; that case marks
        // imageLoaded false so no bar code read is tried.
        if (imageProducer instanceof ErrorImageProducer) {
            image = IconLoader.getIcon(DocUtils.getExtension(file.getName()).toLowerCase()).getImage();
            imageLoaded = false;
        }
        else {
            image = Toolkit.getDefaultToolkit().createImage(imageProducer);
            imageLoaded = true;
        }
        viewer.loadFile(file);
        updateBarCode();
    }

    private JButton getCancelButton() {
        if (cancelButton == null)
            try {
                cancelButton = new JButton();
                cancelButton.setName("CancelButton");
                cancelButton.setText("Cancel");
                cancelButton.setBounds(425, 685, 80, 25);
                cancelButton.addActionListener(new TargetActionForwarder(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return cancelButton;
    }

    private JButton getOkButton() {
        if (okButton == null)
            try {
                okButton = new JButton();
                okButton.setName("OkButton");
                okButton.setText("Upload");
                // Upload sits at x 335, just left of Cancel at x 425, on the bottom row.
                okButton.setBounds(335, 685, 80, 25);
                okButton.addActionListener(new ButtonActionListener(this));
            }
            catch (Throwable throwable) {
                logError(throwable);
            }
        return okButton;
    }

    /**
     * Each view action delegates to the current viewer, which exists only once a non-text file has
     * been previewed, then calls resetState.
     */
    public void onZoomIn(ActionEvent actionevent) {
        viewer.zoomIn();
        resetState();
    }

    public void onZoomOut(ActionEvent actionevent) {
        viewer.zoomOut();
        resetState();
    }

    public void onFitWidth(ActionEvent actionevent) {
        viewer.fitWidth();
        resetState();
    }

    public void onFitHeight(ActionEvent actionevent) {
        viewer.fitHeight();
        resetState();
    }

    public void onStretch(ActionEvent actionevent) {
        viewer.stretch();
        resetState();
    }

    public void onActualSize(ActionEvent actionevent) {
        viewer.actualSize();
        resetState();
    }

    public void onRotateLeft(ActionEvent actionevent) {
        viewer.rotateLeft();
        resetState();
    }

    public void onRotateRight(ActionEvent actionevent) {
        viewer.rotateRight();
        resetState();
    }

    /**
     * Printing goes straight to the viewer, with no resetState call afterwards.
     */
    public void onPrint(ActionEvent actionevent) {
        viewer.printImage();
    }

    /**
     * Clears completed before disposing, so the owner sees the dialog as not completed.
     */
    public void onCancel(ActionEvent actionevent) {
        try {
            completed = false;
            dispose();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Gathers the target id, a metadata row named after the file and a combined bar code string,
     * then starts a threaded transfer using the context's settings.
     */
    public void onUpload(ActionEvent actionevent) {
        // With no context or no file the target and the metadata row stay unset; without a file the
        // dialog only closes below.
        int i = uploadOptions != null ? uploadOptions.getTargetId() : 0;
        TableRow metaRow = file != null ? metadataPanel.buildDocument(file.getName()) : null;
        String comment = commentArea.getText();
        // Joins the bar code and the comment with '#', for example field "A12" and comment "scan"
        // give "barCode#A12#scan"; empty inputs give "barCode##".
        String barCode = (new StringBuffer()).append("barCode#").append(barCodeField.getText()).append("#").append(comment).toString();
        if (file != null) {
            try {
                int statusCode = 0;
                boolean complete = false;
                // These defaults apply when there is no context: date range 0, not compressed,
                // creation model 2, no timestamp, no filters and not PDF-converted.
                int size = 2;
                Timestamp timeStamp = null;
                String password = null;
                boolean encrypted = false;

                if (uploadOptions != null) {
                    statusCode = uploadOptions.getDateRangeOption();
                    complete = uploadOptions.isCompressed();
                    size = uploadOptions.getCreationModel();
                    timeStamp = uploadOptions.getTimestamp();
                    password = uploadOptions.getFilters();
                    encrypted = uploadOptions.isPdfConverted();
                }
                // The file is fetched from the query again just before the transfer, so the
                // transfer sends the file the source holds now.
                file = query.getFile();
                TransferLauncher.startThreadedTransfer(file, i, metaRow, barCode, timeStamp, statusCode, complete, size, password, encrypted);
                // The dialog closes and reports completion only when the source says it is not
                // ready; otherwise it stays open after starting the transfer.
                if (!query.isReady()) {
                    completed = true;
                    dispose();
                }
            }
            catch (Exception exception) {
                // On failure the dialog stays open with completed unchanged and shows an error
                // message.
                exception.printStackTrace();
                JOptionPane.showMessageDialog(this, "Failed to upload File.", "Info", JOptionPane.ERROR_MESSAGE);
            }
        }
        else {
            completed = true;
            dispose();
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Opens the current file through FileOpener; any failure is ignored and a null file does
     * nothing.
     */
    public void onFileClicked(MouseEvent mouseevent) {
        try {
            if (file != null)
                FileOpener.openPath(file.getAbsolutePath());
        }
        catch (Exception exception) {
        }
    }

    /**
     * True only for an existing regular file whose extension is rtf or txt in any case, for
     * example "notes.TXT". A missing "notes.txt" goes to the image branch.
     */
    public boolean isTextFile() {
        boolean result = false;
        if (file != null && file.isFile()) {
            String extension = DocUtils.getExtension(file.getName()).toLowerCase();
            if (extension.equals("rtf") || extension.equals("txt"))
                result = true;
        }
        return result;
    }

    /**
     * FileHandler entry point. It needs initComponents to have built showFilePanel, uploadPane,
     * metadataPanel and commentArea. It swaps the preview, clears the metadata and comment, then
     * refreshes the pane's look.
     */
    public void handleFile(File file) {
        this.file = file;
        refreshContent();
        clearMetadata();
        uploadPane.updateUI();
    }

    /**
     * Same branching as getShowFilePanel, applied to an existing panel. It empties the panel,
     * re-adds the cached widgets, and clears the bar code field before loadImage may fill it
     * again.
     */
    private void refreshContent() {
        showFilePanel.removeAll();
        try {
            if (isTextFile()) {
                showFilePanel.add(getTextScroll(), getTextScroll().getName());
            }
            else {
                showFilePanel.add(getZoomInButton(), getZoomInButton().getName());
                showFilePanel.add(getZoomOutButton(), getZoomOutButton().getName());
                showFilePanel.add(getFitWidthButton(), getFitWidthButton().getName());
                showFilePanel.add(getFitHeightButton(), getFitHeightButton().getName());
                showFilePanel.add(getStretchButton(), getStretchButton().getName());
                showFilePanel.add(getActualSizeButton(), getActualSizeButton().getName());
                showFilePanel.add(getRotateLeftButton(), getRotateLeftButton().getName());
                showFilePanel.add(getRotateRightButton(), getRotateRightButton().getName());
                showFilePanel.add(getPrintButton(), getPrintButton().getName());
                showFilePanel.add(getShowImagePanel(), getShowImagePanel().getName());
                barCodeField.setText("");
                showFilePanel.add(barCodeLabel);
                showFilePanel.add(barCodeField);
                showFilePanel.add(barCodeOptionsButton);
                showFilePanel.add(barCodeSample);
                loadImage();
            }
        }
        catch (Throwable throwable) {
            logError(throwable);
        }
    }

    /**
     * Resets the metadata selection and empties the comment, so no values carry over from the
     * previous file.
     */
    private void clearMetadata() {
        metadataPanel.resetSelection();
        commentArea.setText("");
    }

    /**
     * All setup and preview failures end here and are only printed, so the calling code carries
     * on.
     */
    private void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    public void componentHidden(ComponentEvent componentevent) {
    }

    public void componentMoved(ComponentEvent componentevent) {
    }

    public void componentResized(ComponentEvent componentevent) {
    }

    public void componentShown(ComponentEvent componentevent) {
    }

    /**
     * The parameter shadows the file field; this is the same test as isTextFile, narrowed to the
     * rtf extension.
     */
    public boolean isRtfFile(File file) {
        boolean result = false;
        if (file != null && file.isFile() && DocUtils.getExtension(file.getName()).toLowerCase().equalsIgnoreCase("rtf"))
            result = true;
        return result;
    }

    /**
     * Same test as isRtfFile for the txt extension; getTextScroll checks rtf first.
     */
    public boolean isTxtFile(File file) {
        boolean result = false;
        if (file != null && file.isFile() && DocUtils.getExtension(file.getName()).toLowerCase().equalsIgnoreCase("txt"))
            result = true;
        return result;
    }
}
