/*
 * Stand-in for com.sun.jimi.core.Jimi (the Jimi image library, served by no registry): decodes an
 * image file with javax.imageio and hands back its producer; a file that cannot be decoded gives
 * an ErrorImageProducer instead of an exception.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.util.ErrorImageProducer;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;

import javax.imageio.ImageIO;

public class Jimi {

    /** flags selects Jimi's loading mode; images are always decoded in full here. */
    public static ImageProducer getImageProducer(String path, int flags) {
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image != null)
                return image.getSource();
        } catch (Exception e) {
            // an unreadable or undecodable file gives the error producer below
        }
        return new ErrorImageProducer();
    }
}
