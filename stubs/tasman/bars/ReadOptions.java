/*
 * Stand-in for tasman.bars.ReadOptions (a commercial bar code reader, served by no registry): the
 * symbologies and settings BarReader.readBars uses. All are off until set.
 */
package tasman.bars;

public class ReadOptions {
    public boolean code11;
    public boolean code32;
    public boolean code39;
    public boolean code93;
    public boolean code128;
    public boolean codeCodabar;
    public boolean codeEAN13;
    public boolean codeEAN8;
    public boolean codeI2of5;
    public boolean codePatch;
    public boolean codeTelepen;
    public boolean codeUPCa;
    public boolean codeUPCe;
    public boolean plus2;
    public boolean plus5;
    public boolean enforceChecksum;
    public boolean codeDataMatrix;
    public boolean codePDF417;
    /** Grey level (1-255) that splits bars from spaces; 0 lets the reader choose. */
    public int separatorIntensity;
    public int separatorFlank;
    public int separatorDelta;
}
