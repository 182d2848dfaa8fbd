/*
 * Builds and drives a Swing form that gathers the options for one file transfer. It collects the
 * source files, the destination folder and its id, a date filter, the metadata mode, compression,
 * how duplicates are created, a type filter, PDF conversion, bar code scanning and an optional
 * repeating schedule. All widgets sit at fixed pixel positions on a null layout. `loadSettings`
 * and `saveSettings` copy the whole form to and from the `ProjectSettings` singleton, using
 * integer codes for the radio groups and the interval unit. `onConfirm` validates the form, hides
 * the owning dialog and runs the upload through `ResultItem`, which reads its options back from
 * this panel; `isConfirmed` then reports whether that finished.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;

import tasman.bars.ReadOptions;

public class TransferPanel extends JPanel implements TransferRecord {

  /**
   * Each button gets a listener object built with this panel, so the panel's handler methods run
   * when it is clicked.
   */
  JButton     sourceBrowseButton  = new JButton();
  /**
   * Index passed in through `setDocumentClass` and returned unchanged by `getDocumentClassIndex`;
   * it starts at 0 until a class is set.
   */
  int documentClassIndex = 0;
  JLabel      sourceLabel  = new JLabel();
  JTextField  sourcePathField  = new JTextField();
  JFileChooser fileChooser = null;
  /**
   * Cache of the date filter code, refreshed on each `getDateRangeOption` call: 1 for after, -1
   * for before, 0 for all dates.
   */
  private int dateRangeMode = 0;
  public String metadataFilePath = null;
  public String documentClassName = null;
  public String destinationPath = "\\";
  /**
   * Holds the upload destination text from the last `validateDestination` call, or a single
   * backslash when the destination field was blank.
   */
  public String sessionTag = null;
  public TableRow uploadClient = null;
 

  JTextField  destinationField = new JTextField();
  JTextField  targetIdField  = new JTextField();
  /**
   * Folder id for the destination, kept in step with the hidden `targetIdField` through
   * `setDestination`, `loadSettings` and `onBrowseDestination`; it is 0 until one of them sets it.
   */
  int targetFolderId=0;
  JLabel      destinationLabel  = new JLabel();
  JLabel      dateRangeLabel = new JLabel("Date range:");
  JLabel      creationModelLabel = new JLabel("Creation model:");
  JLabel      CR  = new JLabel();
  JLabel      dateFormatLabel  = new JLabel();
  JLabel      HF  = new JLabel();
  JButton     destinationBrowseButton  = new JButton();
  JButton selectMetadataFileButton = new JButton();
  JButton setMetadataButton = new JButton();
  JLabel metadataFileValue = new JLabel();
  JLabel documentClassValue = new JLabel();
  JLabel subfolderLabel = new JLabel();
  JLabel subfolderValue = new JLabel();
  ButtonGroup bgroup1 = new ButtonGroup();
  JLabel spaceLabel = new JLabel();
  ButtonGroup bgroup2 = new ButtonGroup();


  JLabel noted = new JLabel();
  JDialog dialog=null;
  /**
   * Source selection from the file chooser or from saved settings; it stays null until one of them
   * fills it, and a cancelled chooser leaves the previous value.
   */
  File selectedFiles[]=null;

  JTextField yearField = new JTextField();
  JTextField monthField = new JTextField();
  JTextField dayField = new JTextField();
  JRadioButton allDates = new JRadioButton("All dates");
  JRadioButton beforeDate = new JRadioButton("Before");
  JRadioButton afterDate = new JRadioButton("After");
  ButtonGroup dateGroup = new ButtonGroup();
  ButtonGroup compressGroup = new ButtonGroup();
  JRadioButton compress = new JRadioButton("Compress");
  JRadioButton regular = new JRadioButton("Regular");
  ButtonGroup duplicateModeGroup = new ButtonGroup();
  JRadioButton synchronize = new JRadioButton("Synchronize",true);
  JRadioButton skipIfExists = new JRadioButton("Skip if exists");
  JRadioButton newVersion = new JRadioButton("New Version");
  JRadioButton newFile = new JRadioButton("New File");
  JLabel transferFilterLabel = new JLabel("Transfer filter:");
  JLabel transferFilterNote = new JLabel("(all types if not specified)");
  JTextField txtTransferFilter = new JTextField();
  /**
   * Filter date produced by `validateDate`; it is null until a date validates, and after a failed
   * validation.
   */
  Timestamp dateval=null;
  JLabel metadataOptionLabel = new JLabel("Metadata Option:");
  ButtonGroup metadataOptionGroup = new ButtonGroup();
  JRadioButton required = new JRadioButton("Required",true);
  JRadioButton optional = new JRadioButton("Optional");
  JLabel convertToPdfLabel  		    = new JLabel("Convert to PDF:");
  JCheckBox convertToPDF       = new JCheckBox();
  JLabel tifnote = new JLabel("(supports TIF, JPEG formats)");

  JCheckBox schedule = new JCheckBox();
  JLabel every = new JLabel("Every");
  JSpinner interval = new JSpinner();
  /**
   * The order of these units fixes the integer codes used everywhere: 0 seconds up to 6 years, and
   * codes 3 and above (days onward) also use the time-of-day spinner.
   */
  String[] items = new String[]{" seconds", " minutes", " hours", " days"," weeks", " months",  " years" };
  JComboBox intervalUnit = new JComboBox(items);
  JSpinner timeOfDay = new JSpinner();
  /**
   * Created lazily by `getTimeModel` and then reused, so the spinner keeps one bounded model.
   */
  SpinnerModel spInnerModel = null;
  JRadioButton remove = new JRadioButton("Remove");
  JRadioButton moveTo = new JRadioButton("Move to:");
  ButtonGroup postTransferGroup = new ButtonGroup();
  JTextField moveTxt = new JTextField();
  JButton moveBrowser = new JButton();

  JCheckBox scanBarcode = new JCheckBox();
  JCheckBox previewBarcode = new JCheckBox();

  private JButton sOptions = new JButton("Bar Code Options:");
  private JLabel barCodeOptLabel = new JLabel();
  /**
   * Bar code read options loaded from application settings at layout time and replaced when the
   * options dialog is confirmed; it can be null until `onBarCodeOptions` creates one.
   */
  private ReadOptions settings=null;

  /**
   * Result of the last `runUpload`, read through `isConfirmed`.
   */
  private boolean isConfirm=false;


  /**
   * Any exception during layout is only printed, so the panel can come up partly built instead of
   * failing to construct.
   */
  public TransferPanel(JDialog parent) {
    dialog = parent;
    try {
      buildLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the shown path and the id together so that `getTargetId` and the text agree.
   */
  public void setDestination(String s, int folderId){
    destinationField.setText(s);
    targetFolderId=folderId;
  }

  /**
   * Maps the date radio group to its code, checking after before before, with anything else
   * treated as all dates. The code is also stored in `dateRangeMode`.
   */
  public int getDateRangeOption(){
    if(afterDate.isSelected()){
      dateRangeMode=1;
    }else if(beforeDate.isSelected()){
      dateRangeMode=-1;
    }else{
      dateRangeMode=0;
    }
    return dateRangeMode;
  }

  public Timestamp getTimestamp() {
    return dateval;
  }

  public String getFilters(){
    return txtTransferFilter.getText();
  }

  public boolean isCompressed() {
    return compress.isSelected();
  }

  /**
   * Duplicate-handling code: 0 synchronize, 1 skip if exists, 2 new version, 3 new file. These are
   * the same codes `loadSettings` reads back.
   */
  public int getCreationModel() {
    int v=0; // Default: Synchronize

    if (skipIfExists.isSelected()) // Skip if Exists: 1
      v=1;
    else if (newVersion.isSelected()) // New Version: 2
      v=2;
    else if (newFile.isSelected()) // New File: 3
      v=3;

    return v;
  }

  /**
   * The event is not used, so callers may pass null. Clearing preview when scanning is turned off
   * keeps `isPreviewBarCode` from being true while `isBarCodeScan` is false.
   */
  public void onBarCodeToggled(ActionEvent e) {
    previewBarcode.setEnabled(scanBarcode.isSelected());
    if(!scanBarcode.isSelected())
      previewBarcode.setSelected(false);
  }

  /**
   * Loads bar code options first so that the label built further down can describe them. Every
   * widget is then placed with absolute bounds, because the layout is set to null.
   */
  void buildLayout() throws Exception{
    settings= BarCodeOptionsPanel.parseOptions(AppSettings.getInstance().getBarCodeOptions());
    sourceLabel.setText("Select source folder or file:");
    sourceLabel.setBounds(new Rectangle(15, 10, 300, 15));
    sourceBrowseButton.addActionListener(new BrowseSourceActionListener(this));
    sourceBrowseButton.setText("Browse");
    sourceBrowseButton.setActionCommand("jButtonPath");
    sourceBrowseButton.setBounds(new Rectangle(300, 25, 80, 20));
    this.setLayout(null);
    sourcePathField.setBackground(Color.white);
    sourcePathField.setCaretPosition(0);
    sourcePathField.setEditable(false);
    sourcePathField.setBounds(new Rectangle(15, 25, 280, 20));
    destinationField.setBackground(Color.white);
    destinationField.setToolTipText("");
    destinationField.setEditable(false);
    destinationField.setText("");

    destinationField.setBounds(new Rectangle(15, 70, 280, 20));
    destinationLabel.setText("Select destination folder:");
    destinationLabel.setBounds(new Rectangle(15, 55, 300, 15));
    destinationBrowseButton.setBounds(new Rectangle(300, 70, 80, 20));
    destinationBrowseButton.setText("Browse");
    destinationBrowseButton.addActionListener(new ActionForwarder(this));
    targetIdField.setToolTipText("");
    targetIdField.setText("0");
    targetIdField.setBounds(new Rectangle(15, 115, 98, 20));
    this.add(destinationField, null);
    this.add(destinationLabel, null);
    this.add(sourceLabel, null);
    this.add(sourcePathField, null);
    this.add(sourceBrowseButton, null);
    this.add(destinationBrowseButton, null);
    this.add(HF, null);
    // The id field stays hidden; it only carries the folder id that the folder selection dialog
    // writes into it.
    targetIdField.setVisible(false);
    this.add(targetIdField, null);

    yearField.setBounds(new Rectangle(170, 105, 40, 20));
    // Year, month and day are separate digit-filtered fields; the format label under them shows
    // their order.
    yearField.addKeyListener(new DigitsOnlyKeyListener(yearField));
    this.add(yearField, null);
    monthField.setBounds(new Rectangle(210, 105, 30, 20));
    monthField.addKeyListener(new DigitOnlyKeyListener(monthField));
    this.add(monthField, null);
    dayField.setBounds(new Rectangle(240, 105, 30, 20));
    dayField.addKeyListener(new DigitOnlyKeyListener(dayField));
    this.add(dayField, null);
    dateFormatLabel.setText("YYYY - MM - DD");
    dateFormatLabel.setBounds(new Rectangle(175, 125, 200, 15));
    this.add(dateFormatLabel, null);
    dateGroup.add(allDates);
    dateGroup.add(beforeDate);
    dateGroup.add(afterDate);
    dateRangeLabel.setBounds(new Rectangle(15, 105, 70, 15));
    allDates.setBounds(new Rectangle(15, 125, 70, 15));
    // All dates is preselected, so `validateForm` skips date checks until the user picks before or
    // after.
    allDates.setSelected(true);
    beforeDate.setBounds(new Rectangle(100, 105, 60, 15));
    afterDate.setBounds(new Rectangle(100, 125, 60, 15));
    this.add(dateRangeLabel, null);
    this.add(allDates, null);
    this.add(beforeDate, null);
    this.add(afterDate, null);
    JLabel metadataFileLabel = new JLabel("Metadata File:");
    metadataFileLabel.setBounds(new Rectangle(15, 145, 100, 20));
    metadataFileValue.setText("Not available");
    metadataFileValue.setBounds(new Rectangle(150, 145, 300, 20));
    JLabel documentClassLabel = new JLabel("Document Class:");
    documentClassLabel.setBounds(new Rectangle(15, 165, 100, 20));
    documentClassValue.setText("Not available");
    documentClassValue.setBounds(new Rectangle(150, 165, 300, 20));
    subfolderLabel = new JLabel("Subfolder Name:");
    subfolderLabel.setBounds(new Rectangle(15, 185, 130, 20));
    subfolderValue.setText("Not Available");
    subfolderValue.setBounds(new Rectangle(150, 185, 300, 20));
    selectMetadataFileButton.setBounds(new Rectangle(265, 145, 135, 20));
    selectMetadataFileButton.setText("Select Metadata File");
    selectMetadataFileButton.addActionListener(new ButtonRefreshAction(this));
    setMetadataButton.setBounds(new Rectangle(265, 165, 135, 20));
    setMetadataButton.setText("Set Metadata");
    setMetadataButton.addActionListener(new TransferPanelConfirmForwarder(this));
    this.add(metadataFileLabel, null);
    this.add(metadataFileValue, null);
    this.add(documentClassLabel, null);
    this.add(documentClassValue, null);
    this.add(subfolderLabel, null);
    this.add(subfolderValue, null);
    this.add(selectMetadataFileButton, null);
    this.add(setMetadataButton, null);
    metadataOptionLabel.setBounds(new Rectangle(15, 205, 130, 20));
    this.add(metadataOptionLabel,null);
    metadataOptionGroup.add(required);
    metadataOptionGroup.add(optional);
    required.setBounds(new Rectangle(120, 205, 70, 20));
    optional.setBounds(new Rectangle(190, 205, 70, 20));
    this.add(required);
    this.add(optional);

    CR.setText("Compression model: ");
    CR.setBounds(new Rectangle(15, 230, 150, 15));
    this.add(CR, null);
    compressGroup.add(compress);
    compressGroup.add(regular);
    regular.setSelected(true);
    regular.setBounds(new Rectangle(120, 231, 70, 15));
    compress.setBounds(new Rectangle(190, 231, 100, 15));
    this.add(regular, null);
    this.add(compress, null);
    creationModelLabel.setBounds(new Rectangle(15, 250, 150, 15));
    this.add(creationModelLabel, null);
    duplicateModeGroup.add(synchronize);
    duplicateModeGroup.add(skipIfExists);
    duplicateModeGroup.add(newVersion);
    duplicateModeGroup.add(newFile);
    synchronize.setBounds(new Rectangle(100, 252, 90, 15));
    this.add(synchronize, null);
    skipIfExists.setBounds(new Rectangle(190, 252, 90, 15));
    this.add(skipIfExists, null);
    newVersion.setBounds(new Rectangle(100, 270, 90, 15));
    this.add(newVersion, null);
    newFile.setBounds(new Rectangle(190, 270, 90, 15));
    this.add(newFile, null);

    transferFilterLabel.setBounds(new Rectangle(15, 300, 100, 15));
    this.add(transferFilterLabel, null);
    txtTransferFilter.setBounds(new Rectangle(100, 300, 100, 20));
    this.add(txtTransferFilter, null);
    transferFilterNote.setBounds(new Rectangle(215, 300, 125, 15));
    this.add(transferFilterNote, null);

    convertToPdfLabel.setBounds(new Rectangle(15, 330, 80, 15));
    this.add(convertToPdfLabel,null);
    convertToPDF.setBounds(new Rectangle(100, 330, 20, 15));
    this.add(convertToPDF,null);
    tifnote.setBounds(new Rectangle(130, 330, 150, 15));
    this.add(tifnote,null);
    JLabel scanBarCodeLabel = new JLabel("Scan Bar Code:");
    scanBarCodeLabel.setBounds(new Rectangle(15, 345, 110, 20));
    this.add(scanBarCodeLabel,null);
    scanBarcode.setBounds(new Rectangle(100, 350, 20, 15));
    this.add(scanBarcode,null);
    // A listener keeps the preview checkbox tied to the scan checkbox, and the line after the
    // preview box is added sets its starting enabled state to match.
    ActionListener scanBarcodeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBarCodeToggled(e);
      }
    };
    scanBarcode.addActionListener(scanBarcodeListener);
    JLabel previewBarCodeLabel = new JLabel("Preview Scanned Bar Code:");
    previewBarCodeLabel.setBounds(new Rectangle(230, 345, 145, 20));
    this.add(previewBarCodeLabel,null);
    previewBarcode.setBounds(new Rectangle(370, 350, 20, 15));
    this.add(previewBarcode,null);
    previewBarcode.setEnabled(scanBarcode.isSelected());

    barCodeOptLabel.setText(BarCodeOptionsPanel.describeOptions(settings));
    barCodeOptLabel.setBounds(new Rectangle(148, 370, 265, 15));
    this.add(barCodeOptLabel,null);

    sOptions.setBounds(new Rectangle(15, 370, 130, 20));
    this.add(sOptions,null);
    ActionListener setOptionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBarCodeOptions(e);
      }
    };
    sOptions.addActionListener(setOptionListener);

    // Vertical offset that pushes the schedule block below the bar code row; `updateTimeEditor`
    // uses the same 350 + 43 when it moves the time spinner.
    int betterPosition = 43;
    JLabel scheLabel = new JLabel("Schedule:");
    scheLabel.setBounds(new Rectangle(35, 350+betterPosition, 50, 20));
    this.add(scheLabel,null);
    every.setBounds(new Rectangle(95, 350+betterPosition, 30, 20));
    every.setVisible(false);
    this.add(every,null);

    schedule.setBounds(new Rectangle(15, 353+betterPosition, 20, 15));
    schedule.addActionListener(new ButtonClickAction(this));
    this.add(schedule,null);

    // Defaults to every 10 minutes: interval 10 here and unit index 1 just below.
    interval.setValue(new Integer(10));
    interval.setBounds(new Rectangle(130, 350+betterPosition, 48, 20));

    interval.setVisible(false);
    this.add(interval, null);

    intervalUnit.setSelectedIndex(1);
    intervalUnit.setBounds(new Rectangle(180, 350+betterPosition, 70, 20));
    intervalUnit.addActionListener(new IntervalUnitListener(this));
    intervalUnit.setVisible(false);
    this.add(intervalUnit, null);

    timeOfDay.setBounds(new Rectangle(255, 350+betterPosition, 90, 20));
    timeOfDay.setModel(getTimeModel());
    // The starting editor shows only a clock time, matching the day format that `updateTimeEditor`
    // uses for index 3.
    timeOfDay.setEditor(new JSpinner.DateEditor(timeOfDay,"hh:mm:ss a"));
    timeOfDay.setVisible(false);
    this.add(timeOfDay, null);

    remove.setBounds(new Rectangle(15, 372+betterPosition, 70, 15));
    remove.setVisible(false);
    // Remove is the default post-transfer action; move-to must be chosen explicitly.
    remove.setSelected(true);
    postTransferGroup.add(remove);
    this.add(remove,null);

    moveTo.setBounds(new Rectangle(15, 392+betterPosition, 70, 15));
    moveTo.setVisible(false);
    postTransferGroup.add(moveTo);
    this.add(moveTo,null);

    moveTxt.setBounds(new Rectangle(90, 390+betterPosition, 205, 20));
    moveTxt.setVisible(false);
    this.add(moveTxt,null);

    moveBrowser.setBounds(new Rectangle(300, 390+betterPosition, 80, 20));
    moveBrowser.setText("Browse");
    moveBrowser.addActionListener(new DialogActionListener(this));
    moveBrowser.setVisible(false);
    this.add(moveBrowser, null);
  }

  /**
   * Restores every control from `ProjectSettings` using the same codes that `saveSettings` writes.
   * The folder id is also published to `GuiState`. The date fields are filled only for before and
   * after, and unknown codes leave the radio groups as they are.
   */
  public void loadSettings(){
    ProjectSettings projectSettings = ProjectSettings.getInstance();
    selectedFiles = projectSettings.getSourceFiles();
    sourcePathField.setText(TransferLauncher.describeFiles(selectedFiles));
    destinationField.setText(projectSettings.getDestination());
    targetFolderId=projectSettings.getTargetId();
    GuiState.selectedFolderId = targetFolderId;
    targetIdField.setText(String.valueOf(targetFolderId));

    switch (projectSettings.getDateRangeOption()) {
      case -1:
        beforeDate.setSelected(true);
        setDateFields(projectSettings.getDateRangeValue());
        break;
      case 0:
        allDates.setSelected(true);
        break;
      case 1:
        afterDate.setSelected(true);
        setDateFields(projectSettings.getDateRangeValue());
        break;
      default:
        break;
    }

    if(projectSettings.isMetadataRequired()){
      required.setSelected(true);
    }
    else{
      optional.setSelected(true);
    }

    if(projectSettings.isCompressed()){
      compress.setSelected(true);
    }
    else{
      regular.setSelected(true);
    }

    // Creation Model - Synchronize by default
    switch (projectSettings.getCreationModel()) {
      case 0:
        synchronize.setSelected(true);
        break;
      case 1:
        skipIfExists.setSelected(true);
        break;
      case 2:
        newVersion.setSelected(true);
        break;
      case 3:
        newFile.setSelected(true);
        break;
      default:
        break;
    }
    txtTransferFilter.setText(projectSettings.getFilters());
    convertToPDF.setSelected(projectSettings.isPdfConverted());
    schedule.setSelected(projectSettings.isScheduled());
    interval.setValue(new Integer(projectSettings.getScheduledTime()));
    intervalUnit.setSelectedIndex(projectSettings.getScheduledUnit());
    // The saved time of day is applied only for units of days and above, the only units whose
    // spinner is shown.
    if(projectSettings.getScheduledUnit() > 2)
      timeOfDay.setValue(projectSettings.getScheduledTimeOfDay());
    if(projectSettings.isKeepFile()){
      moveTo.setSelected(true);
    }else{
      remove.setSelected(true);
    }
    moveTxt.setText(projectSettings.getKeepFolder());
    // Called last so that the schedule controls' visibility matches the restored checkbox and
    // unit.
    updateScheduleVisibility();
  }

  /**
   * Opens the options editor as an OK/Cancel dialog; Cancel leaves `settings` and the checkboxes
   * unchanged. On OK the scan checkbox is ticked only if at least one symbology or flag in the new
   * options is set, the summary label is refreshed, and the preview checkbox is brought in line.
   */
  public void onBarCodeOptions(ActionEvent e){
    if(settings==null){
      settings=new ReadOptions();
    }
    BarCodeOptionsPanel optionPanel=new BarCodeOptionsPanel(settings);
    int option=JOptionPane.showConfirmDialog(this, optionPanel, "Bar Code Read Options Setting", JOptionPane.OK_CANCEL_OPTION);
    if (option==JOptionPane.OK_OPTION){
      settings=optionPanel.collectOptions();
      if(settings.code11 || settings.code32 || settings.code39 || settings.code93 || settings.code128 || settings.codeCodabar || settings.codeEAN13
        || settings.codeEAN8 	|| settings.codeI2of5 || settings.codePatch || settings.codeTelepen || settings.codeUPCa || settings.codeUPCe
      || settings.plus2 || settings.plus5 || settings.enforceChecksum || settings.codeDataMatrix || settings.codePDF417){
        scanBarcode.setSelected(true);
      }else{
        scanBarcode.setSelected(false);
      }
      barCodeOptLabel.setText(BarCodeOptionsPanel.describeOptions(settings));
      onBarCodeToggled(null);
    }
  }

  /**
   * Writes every control back to `ProjectSettings` before calling `save`. The date text is stored
   * even when all dates is chosen, and the time of day is stored whatever the unit.
   */
  public void saveSettings(){
    ProjectSettings projectSettings = ProjectSettings.getInstance();
    projectSettings.setSourceFiles(selectedFiles);
    projectSettings.setDestination(destinationField.getText());
    projectSettings.setTargetId(targetFolderId);
    projectSettings.setKeepFolder(moveTxt.getText());
    projectSettings.setDateRangeValue(getDateText());
    projectSettings.setDateRangeOption(getDateRangeOption());
    projectSettings.setCreationModel(getCreationModel());
    projectSettings.setScheduledTime(getInterval());
    projectSettings.setScheduledUnit(intervalUnit.getSelectedIndex());
    projectSettings.setScheduledTimeOfDay((Date)timeOfDay.getValue());
    projectSettings.setFilters(txtTransferFilter.getText());
    projectSettings.setMetadataRequired(required.isSelected());
    projectSettings.setCompressed(compress.isSelected());
    projectSettings.setPdfConverted(convertToPDF.isSelected());
    projectSettings.setScheduled(schedule.isSelected());
    projectSettings.setKeepFile(moveTo.isSelected());
    projectSettings.save();
  }

  /**
   * Joins the three fields with dashes, giving the text that `setDateFields` splits again; empty
   * fields give "--".
   */
  private String getDateText(){
    return yearField.getText()+"-"+monthField.getText()+"-"+dayField.getText();
  }

  /**
   * Fills the fields only when the text splits into exactly three parts. For example, "--" splits
   * into no parts because trailing empty strings are dropped, so the fields are left unchanged.
   */
  private void setDateFields(String date){
    String[] parts = date.split("-");
    if(parts.length == 3){
      yearField.setText(parts[0]);
      monthField.setText(parts[1]);
      dayField.setText(parts[2]);
    }
  }

  public File[] getSelectedFiles(){
    return selectedFiles;
  }

  /**
   * Shares one file chooser obtained from `SharedFileChooser`, allowing several files and folders
   * at once. The field shows the text that `TransferLauncher.describeFiles` builds for the
   * selection.
   */
  void onBrowseSource(ActionEvent e){
    if (fileChooser == null){
      fileChooser = SharedFileChooser.getChooser();
    }
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setMultiSelectionEnabled(true);

    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      selectedFiles = fileChooser.getSelectedFiles();
      String path=TransferLauncher.describeFiles(selectedFiles);
      sourcePathField.setText(path);
    }
  }

  void onScheduleToggled(ActionEvent e) {
    updateScheduleVisibility();
  }

  /**
   * Shows or hides the whole schedule block together. When shown, the time spinner's visibility is
   * left to `updateTimeEditor`, which depends on the unit.
   */
  private void updateScheduleVisibility() {
    if (isScheduled()) {
      remove.setVisible(true);
      moveTo.setVisible(true);
      moveTxt.setVisible(true);
      moveBrowser.setVisible(true);
      interval.setVisible(true);
      intervalUnit.setVisible(true);
      every.setVisible(true);
      updateTimeEditor();
    } else {
      remove.setVisible(false);
      moveTo.setVisible(false);
      moveTxt.setVisible(false);
      moveBrowser.setVisible(false);
      interval.setVisible(false);
      intervalUnit.setVisible(false);
      every.setVisible(false);
      timeOfDay.setVisible(false);
    }
  }

  void onIntervalUnitChanged(ActionEvent e) {
    updateTimeEditor();
  }

  /**
   * For units of days and above, each case widens the spinner and switches to a date format that
   * fits the unit: time only for days, weekday plus time for weeks, day of month plus time for
   * months, and month and day plus time for years. Smaller units hide the spinner.
   */
  private void updateTimeEditor() {
    int index = intervalUnit.getSelectedIndex();
    if (index > 2) {
      switch (index) {
        case 3: //day
          timeOfDay.setBounds(new Rectangle(255, 350 + 43, 90, 20));
          timeOfDay.setEditor(new JSpinner.DateEditor(timeOfDay,"hh:mm:ss a"));
          break;
        case 4: //week
          timeOfDay.setBounds(new Rectangle(255, 350 + 43, 120, 20));
          timeOfDay.setEditor(new JSpinner.DateEditor(timeOfDay, "E, hh:mm:ss a"));
          break;
        case 5:
          timeOfDay.setBounds(new Rectangle(255, 350 + 43, 110, 20));
          timeOfDay.setEditor(new JSpinner.DateEditor(timeOfDay, "dd, hh:mm:ss a"));
          break;
        case 6: //year
          timeOfDay.setBounds(new Rectangle(255, 350 + 43, 132, 20));
          timeOfDay.setEditor(new JSpinner.DateEditor(timeOfDay, "MMM dd, hh:mm:ss a"));
          break;
        default:
          break;
      }
      timeOfDay.setVisible(true);
    } else {
      timeOfDay.setVisible(false);
    }
  }

  /**
   * Checks only that the trimmed text is four characters long, warning the user otherwise.
   */
  private boolean validateYear(String year){
    boolean ret=false;
    if(year==null){
      JOptionPane.showMessageDialog(this, "Please input a valid year in YYYY format", "Info", JOptionPane.WARNING_MESSAGE);
    }else{
      if(year.trim().length()!=4){
        JOptionPane.showMessageDialog(this, "Please input a valid year in YYYY format", "Info", JOptionPane.WARNING_MESSAGE);
      }else{
        ret=true;
      }
    }
    return ret;
  }

  private boolean validateMonth(String month){
    boolean ret=false;
    if(month==null){
      JOptionPane.showMessageDialog(this, "Please input a valid month in MM format", "Info", JOptionPane.WARNING_MESSAGE);
    }else{
      // Empty or non-numeric text is treated as an out-of-range month, so the warning below is
      // shown.
      int mth;
      try{
        mth=Integer.parseInt(month.trim());
      }catch(NumberFormatException nfe){
        mth=0;
      }
      // For example, " 7" trims and parses to 7 and passes, while "13" or an empty field shows the
      // warning.
      if(mth>12 || mth<1){
        JOptionPane.showMessageDialog(this, "Please input a valid month from 1 to 12", "Info", JOptionPane.WARNING_MESSAGE);
      }else{
        ret=true;
      }
    }
    return ret;
  }

  /**
   * Accepts any day from 1 to 31 whatever the month; the month length is not checked here.
   */
  private boolean validateDay(String day){
    boolean ret=false;
    if(day==null){
      JOptionPane.showMessageDialog(this, "Please input a valid day for the month", "Info", JOptionPane.WARNING_MESSAGE);
    }else{
      int d=Integer.parseInt(day.trim());
      if(d>31 || d<1){
        JOptionPane.showMessageDialog(this, "Please input a valid day fro the month", "Info", JOptionPane.WARNING_MESSAGE);
      }else{
        ret=true;
      }
    }
    return ret;
  }

  /**
   * Builds the timestamp from a calendar set to the given year, month and day. The calendar's
   * time-of-day fields keep the current clock time. Calendar is lenient by default, so day 31 in
   * month 4 rolls over to the first of month 5. Parse errors are printed and reported, and null is
   * returned.
   */
  private Timestamp parseDate(String yearStr, String monthStr, String dayStr){
    Timestamp cal=null;
    try{
      Calendar c=Calendar.getInstance();
      int year=Integer.parseInt(yearStr);
      int mth=Integer.parseInt(monthStr);
      int day=Integer.parseInt(dayStr);
      // Calendar months are zero-based
      c.set(year,mth - 1,day);
      long mili=c.getTimeInMillis();
      cal=new Timestamp(mili);
    }catch(Exception e){
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Calender parsing error, pleae check input YYYY-MM-DD", "Info", JOptionPane.WARNING_MESSAGE);
    }
    return cal;
  }

  /**
   * Clears `dateval` first so that a failed check cannot leave an older date behind. The checks
   * run year, then month, then day, each only if the previous one passed, so at most one warning
   * appears, and only a fully valid date is parsed.
   */
  private boolean validateDate(){
    dateval=null;
    boolean valid=true;
    String yearstr=yearField.getText();
    String monthstr=monthField.getText();
    String daystr=dayField.getText();
    if(yearstr==null && monthstr==null && daystr==null){
      valid=true;
    }

    valid=validateYear(yearstr);
    if(valid){
      valid=validateMonth(monthstr);
    }
    if(valid){
      valid=validateDay(daystr);
    }
    if(valid){
      dateval=parseDate(yearstr,monthstr,daystr);
    }
    return valid;
  }

  /**
   * The source text must be non-empty and the destination valid; the date is checked only when
   * before or after is selected.
   */
  public boolean validateForm(){
    boolean ret=true;
    if(sourcePathField.getText().length()==0){
      JOptionPane.showMessageDialog(this, "Please select source folder or file.", "Info", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    if(!validateDestination()){
      return false;
    }

    int flag=getDateRangeOption();
    if(flag!=0){
      ret = validateDate();
    }
    return ret;
  }


  /**
   * Besides validating, this stores the destination used for the upload in `destinationPath`,
   * falling back to a backslash when the field is blank.
   */
  public boolean validateDestination(){
    boolean ret=true;
    int flag=0;
    if (destinationField.getText().trim().length()==0) {
      ret=false;
      destinationPath="\\";
      JOptionPane.showMessageDialog(this, "Destination folder is not allowed to upload files.", "Info", JOptionPane.WARNING_MESSAGE);
    } else {
      ret=true;
      destinationPath = destinationField.getText();
      if(!destinationPath.substring(destinationPath.length()-1).equals("\\"))
        destinationPath=destinationPath;
    }

    return ret;
  }


  /**
   * Reuses the folder selection dialog instance when one exists and points it at this panel's
   * destination and id fields. After the modal dialog closes, the id text is parsed into
   * `targetFolderId` and published to `GuiState`. Any failure, including unparsable id text, is
   * shown as a warning.
   */
  void onBrowseDestination(ActionEvent e){
    try{
      FolderSelectionDialog fsDialog = FolderSelectionDialog.getInstance();
      if (fsDialog == null) {
        fsDialog = new FolderSelectionDialog(destinationField, targetIdField);
      }else{
        fsDialog.setTargetFields(destinationField,targetIdField);
      }

      // show() on a modal dialog blocks until it closes, so the target id field read below already
      // holds the dialog's result.
      fsDialog.setModal(true);
      fsDialog.show();
      String folderIdText = targetIdField.getText();
      if(folderIdText!=null)
        targetFolderId=Integer.parseInt(folderIdText);
      GuiState.selectedFolderId = targetFolderId;
    }catch(Exception ex){
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Info", JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Uses a fresh directories-only chooser starting at the working directory, rather than the
   * shared source chooser.
   */
  void onBrowseMoveTo(ActionEvent e) {
    final JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File("."));
    chooser.setDialogTitle("Select Directory");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      moveTxt.setText(chooser.getSelectedFile().toString());
    }
  }

  void onShowMetadata(ActionEvent e){
    try{
      MetadataDialog mdDialog = MetadataDialog.create(this);
      mdDialog.show();
    }catch(Exception ex){
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Info", JOptionPane.WARNING_MESSAGE);
    }

  }

  /**
   * The owning dialog is hidden before the upload starts, and only when the form validates.
   */
  void onConfirm(ActionEvent e){
    if(validateForm()){
      if(dialog!=null)
        dialog.hide();
      runUpload();
    }
  }

  public boolean isConfirmed(){
    return isConfirm;
  }

  /**
   * `isConfirm` is reset before the dialog opens, so an exception leaves it false. Afterwards it
   * holds `ResultItem.isCompleted()`. `ResultItem` receives the owning dialog, this panel, the
   * scan flag and the current bar code options.
   */
  public void runUpload(){
    try{
      isConfirm=false;
      ResultItem mdDialog = new ResultItem(dialog, this, this.isBarCodeScan(), settings);
      mdDialog.show();
      isConfirm=mdDialog.isCompleted();

    }catch(Exception ex){
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Info", JOptionPane.WARNING_MESSAGE);
    }
  }

  public void setMetadataStatus(String text) {
    metadataFileValue.setText(text);
  }

  /**
   * Stores the shown class name together with its index for `getDocumentClassIndex`.
   */
  public void setDocumentClass(String text, int selectedView) {
    documentClassValue.setText(text);
    documentClassIndex = selectedView;
  }

  public int getDocumentClassIndex(){
    return documentClassIndex;
  }

  /**
   * Required unless Optional is selected.
   */
  public boolean isRequiredMode(){
    boolean ret=true;
    if (optional.isSelected()) {
      ret=false;
    }
    return ret;
  }

  public boolean isPreviewBarCode(){
    return previewBarcode.isSelected();
  }

  public boolean isPdfConverted() {
    boolean ret=false;
    if (convertToPDF.isSelected()) {
      ret=true;
    }
    return ret;
  }

  public boolean isBarCodeScan() {
    return scanBarcode.isSelected();
  }

  public boolean isScheduled() {
    boolean ret = false;
    if (schedule.isSelected()) {
      ret = true;
    }
    return ret;
  }

  /**
   * The spinner value is read as an `Integer`, the type set in `buildLayout` and `loadSettings`.
   */
  public int getInterval() {
    return ( (Integer) interval.getValue()).intValue();
  }

  public boolean usesTimeOfDay() {
    return intervalUnit.getSelectedIndex() > 2;
  }

  // Today at the chosen time of day, or tomorrow if that time has already passed
  public Date getNextRunDate() {
    // Only hour, minute and second are copied from the spinner onto today, so any weekday, day or
    // month shown by the wider formats does not affect the result. For example, 08:30:00 chosen at
    // 14:00 gives tomorrow at 08:30:00.
    Calendar today = Calendar.getInstance(TimeZone.getDefault());

    Calendar selected = Calendar.getInstance();
    selected.setTime( (Date) timeOfDay.getValue());
    today.set(Calendar.HOUR_OF_DAY, selected.get(Calendar.HOUR_OF_DAY));
    today.set(Calendar.MINUTE, selected.get(Calendar.MINUTE));
    today.set(Calendar.SECOND, selected.get(Calendar.SECOND));
    Calendar current = Calendar.getInstance(TimeZone.getDefault());

    if (today.before(current)) {
      today.add(Calendar.DAY_OF_YEAR, 1);
    }
    return today.getTime();
  }

  // A month counts as 30 days and a year as 365 days
  public long getIntervalSeconds() {
    // The period is multiplied as a long. For example, 10 with unit minutes gives 10 × 60 = 600
    // seconds, and 2 with unit weeks gives 2 × 604800 = 1209600.
    Integer period = ( (Integer) interval.getValue());
    long unit = 1;
    switch (intervalUnit.getSelectedIndex()) {
      case 0://second
        unit = 1;
        break;
      case 1://minute
        unit = 60;
        break;
      case 2://hour
        unit = 3600;
        break;
      case 3://day
        unit = 3600 * 24;
        break;
      case 4://week
        unit = 3600 * 24 * 7;
        break;
      case 5://month
        unit = 3600 * 24 * 30;
        break;
      case 6://year
        unit = 3600 * 24 * 365;
        break;
    }
    return period.longValue() * unit;
  }

  /**
   * Expects at least two entries: index 0 replaces the label text and index 1 the value text.
   */
  public void setSubfolder(String[] subFolder) {
    subfolderLabel.setText(subFolder[0]);
    subfolderValue.setText(subFolder[1]);
  }

  /**
   * A null font is ignored; only the source and destination path fields change.
   */
  public void applyFont(Font f) {
    if(f!=null){
      sourcePathField.setFont(f);
      destinationField.setFont(f);
    }

  }

  public boolean isMoveSelected() {
    boolean ret = false;
    if(moveTo.isSelected()){
      ret = true;
    }
    return ret;
  }

  public String getMoveToPath() {
    return moveTxt.getText();
  }

  /**
   * The model runs from midnight to 23:59:59 of the day it is first built, starts at the current
   * time and steps by the hour field. Because it is cached, later calls return the same model.
   */
  public SpinnerModel getTimeModel() {
    if (spInnerModel == null) {
      Calendar rightNow = Calendar.getInstance(TimeZone.getDefault());
      Date today = rightNow.getTime();
      rightNow.set(Calendar.HOUR_OF_DAY, 0);
      rightNow.set(Calendar.MINUTE, 0);
      rightNow.set(Calendar.SECOND, 0);
      Date startDate = rightNow.getTime();
      rightNow.set(Calendar.HOUR_OF_DAY, 23);
      rightNow.set(Calendar.MINUTE, 59);
      rightNow.set(Calendar.SECOND, 59);
      Date endDate = rightNow.getTime();
      spInnerModel = new SpinnerDateModel(today, startDate, endDate,Calendar.HOUR);
    }
    return spInnerModel;
  }

  public int getTargetId() {
    return targetFolderId;
  }

  /**
   * Returns null whenever scanning is off, even if options were configured.
   */
  public ReadOptions getBarCodeOptions(){
    if(scanBarcode.isSelected())
      return settings;
    else
      return null;
  }
}
