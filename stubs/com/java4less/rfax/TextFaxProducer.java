/*
 * Stand-in for com.java4less.rfax.TextFaxProducer (a commercial fax-modem library, served by no
 * registry): draws plain text onto pages the size of pageImage, wrapping long lines and starting
 * a new page when one is full.
 */
package com.java4less.rfax;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TextFaxProducer extends FaxProducer {
    private static final int MARGIN = 40;

    public String text;
    public BufferedImage pageImage;

    public void prepare() {
        pages.clear();
        BufferedImage page = pageImage;
        Graphics2D g = startPage(page);
        pages.add(page);
        FontMetrics fm = g.getFontMetrics();
        int width = page.getWidth() - 2 * MARGIN;
        int y = MARGIN + fm.getAscent();
        for (String line : (text == null ? "" : text).replace("\t", "    ").split("\r?\n", -1)) {
            do {
                int n = line.length();
                while (n > 1 && fm.stringWidth(line.substring(0, n)) > width)
                    n--;
                if (y > page.getHeight() - MARGIN) {
                    g.dispose();
                    page = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
                    g = startPage(page);
                    pages.add(page);
                    y = MARGIN + fm.getAscent();
                }
                g.drawString(line.substring(0, n), MARGIN, y);
                y += fm.getHeight();
                line = line.substring(n);
            } while (line.length() > 0);
        }
        g.dispose();
    }

    void layout() {
        prepare();
    }
}
