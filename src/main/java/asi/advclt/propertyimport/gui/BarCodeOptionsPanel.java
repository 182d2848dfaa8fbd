/*
 * Edits and stores barcode reading options, and reads barcodes from image files. The panel mirrors
 * the flags of one ReadOptions object in a grid of check boxes. applyOptions copies the flags into
 * the boxes at construction, and collectOptions writes the boxes back into that same object.
 * describeOptions and parseOptions convert between the flags and a comma-separated token string,
 * and describeOptions also saves that string through AppSettings. readFileBarCodes decodes an
 * image file through Jimi and the AWT toolkit, readImageBarCodes runs a BarReader over the image,
 * and formatBarCodeResult puts the decoded text in front of a caller string.
 */
package asi.advclt.propertyimport.gui;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.util.ErrorImageProducer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import tasman.bars.BarCode;
import tasman.bars.BarReader;
import tasman.bars.ReadOptions;

public class BarCodeOptionsPanel extends JPanel {
    /**
     * The ReadOptions given to the constructor; collectOptions updates this object in place, so
     * the caller's instance sees every change.
     */
    private ReadOptions options;

    JCheckBox code11Box = new JCheckBox("Code 11");
    JCheckBox code32Box = new JCheckBox("Code 32");
    JCheckBox code39Box = new JCheckBox("Code 39");
    JCheckBox code93Box = new JCheckBox("Code 93");
    JCheckBox code128Box = new JCheckBox("Code 128");
    JCheckBox codabarBox = new JCheckBox("Codabar");
    JCheckBox ean13Box = new JCheckBox("EAN13");
    JCheckBox ean8Box = new JCheckBox("EAN8");
    JCheckBox i2of5Box = new JCheckBox("I2of5");
    JCheckBox patchBox = new JCheckBox("Patch");
    JCheckBox telepenBox = new JCheckBox("Telepen");
    JCheckBox upcaBox = new JCheckBox("UPC A");
    JCheckBox upceBox = new JCheckBox("UPC E");
    JCheckBox plus2Box = new JCheckBox("+2");
    JCheckBox plus5Box = new JCheckBox("+5");
    JCheckBox checksumBox = new JCheckBox("check");
    JCheckBox dataMatrixBox = new JCheckBox("Data Matrix");
    JCheckBox pdf417Box = new JCheckBox("PDF 417");

    GridBagLayout layout = new GridBagLayout();

    /**
     * Any exception from building or filling the panel is printed and swallowed, so construction
     * itself never fails; this includes the NullPointerException that a null options causes in
     * applyOptions.
     */
    public BarCodeOptionsPanel(ReadOptions options) {
        try {
            initLayout();
            applyOptions(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception {
        setLayout(layout);
        Insets insets = new Insets(0, 0, 0, 0);
        // One constraints object is reused for every box, and GridBagLayout copies the constraints
        // on each add, so changing gridx and gridy afterwards affects only later boxes. The boxes
        // fill a three-column grid of seven rows anchored west, and rows 2, 4 and 6 hold only two
        // boxes each.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        add(code11Box, constraints);
        constraints.gridx = 1;
        add(code32Box, constraints);
        constraints.gridx = 2;
        add(code39Box, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        add(code93Box, constraints);
        constraints.gridx = 1;
        add(code128Box, constraints);
        constraints.gridx = 2;
        add(codabarBox, constraints);
        constraints.gridx = 0;
        constraints.gridy = 2;
        add(ean13Box, constraints);
        constraints.gridx = 1;
        add(ean8Box, constraints);
        constraints.gridx = 0;
        constraints.gridy = 3;
        add(i2of5Box, constraints);
        constraints.gridx = 1;
        add(patchBox, constraints);
        constraints.gridx = 2;
        add(telepenBox, constraints);
        constraints.gridx = 0;
        constraints.gridy = 4;
        add(upcaBox, constraints);
        constraints.gridx = 1;
        add(upceBox, constraints);
        constraints.gridx = 0;
        constraints.gridy = 5;
        add(plus2Box, constraints);
        constraints.gridx = 1;
        add(plus5Box, constraints);
        constraints.gridx = 2;
        add(checksumBox, constraints);
        constraints.gridx = 0;
        constraints.gridy = 6;
        add(dataMatrixBox, constraints);
        constraints.gridx = 1;
        add(pdf417Box, constraints);
    }

    /**
     * Keeps the reference for collectOptions and sets each box from its matching flag; the
     * checksum box maps to enforceChecksum.
     */
    private void applyOptions(ReadOptions options) {
        this.options = options;
        code11Box.setSelected(options.code11);
        code32Box.setSelected(options.code32);
        code39Box.setSelected(options.code39);
        code93Box.setSelected(options.code93);
        code128Box.setSelected(options.code128);
        codabarBox.setSelected(options.codeCodabar);
        ean13Box.setSelected(options.codeEAN13);
        ean8Box.setSelected(options.codeEAN8);
        i2of5Box.setSelected(options.codeI2of5);
        patchBox.setSelected(options.codePatch);
        telepenBox.setSelected(options.codeTelepen);
        upcaBox.setSelected(options.codeUPCa);
        upceBox.setSelected(options.codeUPCe);
        plus2Box.setSelected(options.plus2);
        plus5Box.setSelected(options.plus5);
        checksumBox.setSelected(options.enforceChecksum);
        dataMatrixBox.setSelected(options.codeDataMatrix);
        pdf417Box.setSelected(options.codePDF417);
    }

    /**
     * Writes every box state back into the stored object and returns that same object, not a copy.
     */
    public ReadOptions collectOptions() {
        options.code11 = code11Box.isSelected();
        options.code32 = code32Box.isSelected();
        options.code39 = code39Box.isSelected();
        options.code93 = code93Box.isSelected();
        options.code128 = code128Box.isSelected();
        options.codeCodabar = codabarBox.isSelected();
        options.codeEAN13 = ean13Box.isSelected();
        options.codeEAN8 = ean8Box.isSelected();
        options.codeI2of5 = i2of5Box.isSelected();
        options.codePatch = patchBox.isSelected();
        options.codeTelepen = telepenBox.isSelected();
        options.codeUPCa = upcaBox.isSelected();
        options.codeUPCe = upceBox.isSelected();
        options.plus2 = plus2Box.isSelected();
        options.plus5 = plus5Box.isSelected();
        options.enforceChecksum = checksumBox.isSelected();
        options.codeDataMatrix = dataMatrixBox.isSelected();
        options.codePDF417 = pdf417Box.isSelected();
        return options;
    }

    /**
     * Appends one fixed token per set flag, in field order, each followed by a comma, then strips
     * the final comma. Example: with only code39 and code128 set the result is "Code39,Code128";
     * with no flags set it is the empty string. The result is also stored through AppSettings as
     * the saved barcode options before it is returned.
     */
    public static String describeOptions(ReadOptions options) {
        StringBuffer output = new StringBuffer();
        int count = 1;
        if (options.code11)
            output.append("Code11").append(",");
        if (options.code32)
            output.append("Code32").append(",");
        if (options.code39)
            output.append("Code39").append(",");
        if (options.code93)
            output.append("Code93").append(",");
        if (options.code128)
            output.append("Code128").append(",");
        if (options.codeCodabar)
            output.append("Codabar").append(",");
        if (options.codeEAN13)
            output.append("EAN13").append(",");
        if (options.codeEAN8)
            output.append("EAN8").append(",");
        if (options.codeI2of5)
            output.append("I2of5").append(",");
        if (options.codePatch)
            output.append("Patch").append(",");
        if (options.codeTelepen)
            output.append("Telepen").append(",");
        if (options.codeUPCa)
            output.append("UPCa").append(",");
        if (options.codeUPCe)
            output.append("UPCe").append(",");
        if (options.plus2)
            output.append("+2").append(",");
        if (options.plus5)
            output.append("+5").append(",");
        if (options.enforceChecksum)
            output.append("Check").append(",");
        if (options.codeDataMatrix)
            output.append("DataMatrix").append(",");
        if (options.codePDF417)
            output.append("PDF417").append(",");
        String out = output.toString();
        if (out != null && out.endsWith(",")) {
            out = out.substring(0, out.length() - 1);

        }
        AppSettings.getInstance().setBarCodeOptions(out);
        return out;
    }

    /**
     * Sets each flag when its token occurs anywhere in the string, so order and separators do not
     * matter, and the tokens written by describeOptions read back to the same flags. A null string
     * instead turns on code128 and code39 and leaves every other field as a new ReadOptions has
     * it. An empty string sets all eighteen flags false.
     */
    public static ReadOptions parseOptions(String str) {
        ReadOptions bopt = new ReadOptions();
        if (str != null) {
            bopt.code11 = str.indexOf("Code11") >= 0;
            bopt.code32 = str.indexOf("Code32") >= 0;
            bopt.code39 = str.indexOf("Code39") >= 0;
            bopt.code93 = str.indexOf("Code93") >= 0;
            bopt.code128 = str.indexOf("Code128") >= 0;
            bopt.codeCodabar = str.indexOf("Codabar") >= 0;
            bopt.codeEAN13 = str.indexOf("EAN13") >= 0;
            bopt.codeEAN8 = str.indexOf("EAN8") >= 0;
            bopt.codeI2of5 = str.indexOf("I2of5") >= 0;
            bopt.codePatch = str.indexOf("Patch") >= 0;
            bopt.codeTelepen = str.indexOf("Telepen") >= 0;
            bopt.codeUPCa = str.indexOf("UPCa") >= 0;
            bopt.codeUPCe = str.indexOf("UPCe") >= 0;
            bopt.plus2 = str.indexOf("+2") >= 0;
            bopt.plus5 = str.indexOf("+5") >= 0;
            bopt.enforceChecksum = str.indexOf("Check") >= 0;
            bopt.codeDataMatrix = str.indexOf("DataMatrix") >= 0;
            bopt.codePDF417 = str.indexOf("PDF417") >= 0;
        } else {
            bopt.code128 = true;
            bopt.code39 = true;
        }
        return bopt;
    }

    /**
     * Returns temp unchanged when readFileBarCodes gives null. Otherwise it returns "barCode#",
     * the decoded text, another "#" and then temp. Example: codes "123;456" and temp "scan.tif"
     * give "barCode#123;456#scan.tif". A readable image with no codes still gets the prefix,
     * giving "barCode##" plus temp.
     */
    public static String formatBarCodeResult(File imgFile, ReadOptions bopt,
                                             String temp) {
        String out = temp;
        if (readFileBarCodes(imgFile, bopt) == null)
            return out;
        out = new StringBuffer().append("barCode#").append(
                readFileBarCodes(imgFile, bopt)).append("#").append(temp)
                .toString();
        return out;
    }

    /**
     * Returns null for a null file or null options, and also when Jimi hands back its
     * ErrorImageProducer because the file could not be loaded. Otherwise it builds an AWT Image
     * from the producer and reads that image.
     */
    public static String readFileBarCodes(File imgFile, ReadOptions bopt) {
        if (imgFile == null || bopt == null)
            return null;
        ImageProducer producer = Jimi.getImageProducer(imgFile.getPath(), 6);
        if (producer instanceof ErrorImageProducer)
            return null;
        Image img = Toolkit.getDefaultToolkit().createImage(producer);
        return readImageBarCodes(img, bopt);
    }

    public static String readImageBarCodes(Image img, ReadOptions bopt) {
        StringBuffer out = new StringBuffer();
        try {
            // Codes are joined with ";" in the order BarReader returns them. For a colour image
            // the first result is discarded, and the image is read again after setting separator
            // intensity 128, flank 100 and delta 10 on bopt. These values stay on the caller's
            // options object afterwards.
            BarReader barReader = new BarReader(img);
            BarCode[] codes = barReader.readBars(bopt);
            if (!barReader.reportIfColorImage()) {
                for (int i = 0; i < codes.length; i++) {
                    if (i == 0) {
                        out.append(codes[i].getString());
                    } else {
                        out.append(";").append(codes[i].getString());
                    }
                }
            } else if (barReader.reportIfColorImage()) {
                // colour images are read again with adjusted separator settings
                bopt.separatorIntensity = 128;
                bopt.separatorFlank = 100;
                bopt.separatorDelta = 10;
                codes = barReader.readBars(bopt);

                for (int i = 0; i < codes.length; i++) {
                    if (i == 0) {
                        out.append(codes[i].getString());
                    } else {
                        out.append(";").append(codes[i].getString());
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // ignored; whatever was read so far is returned
        }
        return out.toString();
    }
}
