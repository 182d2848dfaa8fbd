/*
 * Stand-in for com.java4less.rfax.HtmlFaxProducer (a commercial fax-modem library, served by no
 * registry): renders each HTML text with Swing's HTML view onto pages the size of pageImage.
 */
package com.java4less.rfax;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;

public class HtmlFaxProducer extends FaxProducer {
    public String[] text;
    public BufferedImage pageImage;

    void layout() {
        pages.clear();
        int w = pageImage.getWidth(), h = pageImage.getHeight();
        for (String html : text) {
            JEditorPane pane = new JEditorPane("text/html", html);
            pane.setSize(w, Short.MAX_VALUE);
            int total = Math.max(1, pane.getPreferredSize().height);
            pane.setSize(w, total);
            for (int top = 0; top < total; top += h) {
                BufferedImage page = pages.isEmpty() ? pageImage : new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = startPage(page);
                g.translate(0, -top);
                pane.paint(g);
                g.dispose();
                pages.add(page);
            }
        }
    }
}
