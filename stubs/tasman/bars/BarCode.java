/*
 * Stand-in for tasman.bars.BarCode (a commercial bar code reader, served by no registry): one
 * code that BarReader found.
 */
package tasman.bars;

public class BarCode {
    private final String text;

    BarCode(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
