/*
 * Stand-in for com.java4less.rfax.FaxProducer (a commercial fax-modem library, served by no
 * registry): the source of the page images that FaxModem sends.
 */
package com.java4less.rfax;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public abstract class FaxProducer {
    List<BufferedImage> pages = new ArrayList<BufferedImage>();

    /** Lays out the pages; FaxModem.open calls it when the caller has not. */
    abstract void layout();

    /** A blank page like the given one, ready to draw on in black. */
    static Graphics2D startPage(BufferedImage page) {
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        return g;
    }
}
