/*
 * Stand-in for com.sun.jimi.core.util.ErrorImageProducer (the Jimi image library, served by no
 * registry): the producer Jimi returns for a file it could not decode; it reports an image error
 * to every consumer.
 */
package com.sun.jimi.core.util;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class ErrorImageProducer implements ImageProducer {

    public void addConsumer(ImageConsumer ic) {
        ic.imageComplete(ImageConsumer.IMAGEERROR);
    }

    public boolean isConsumer(ImageConsumer ic) {
        return false;
    }

    public void removeConsumer(ImageConsumer ic) {
    }

    public void startProduction(ImageConsumer ic) {
        addConsumer(ic);
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
    }
}
