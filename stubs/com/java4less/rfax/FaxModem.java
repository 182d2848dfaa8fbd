/*
 * Stand-in for com.java4less.rfax.FaxModem (a commercial library that drives a fax modem on a
 * serial port, served by no registry). A modem is a device that is not here: this one "sends" a
 * fax by writing its pages, encoded as a fax would be (1728 dots a line, black and white, CCITT
 * T.4), as one TIFF file fax-<number>-<time>.tif in the outbox folder, the system property
 * fax.outbox (default: fax-outbox in java.io.tmpdir). The port, init string, class, timeout and
 * flow control settings are kept but drive nothing. The listener hears: 1 port opened, 2 dialling
 * (info: count of digits), 3 page sent (info: page number), 4 fax sent (info: pages), 5 failed,
 * 6 port closed.
 */
package com.java4less.rfax;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class FaxModem {
    private static final int FAX_WIDTH = 1728;

    public boolean directBitOrder;
    public boolean log;
    public boolean debug;
    public boolean dialTone;
    public boolean AtFBOR;
    public int faxClass;
    public int resolution;
    public int timeout;
    public int flowControl;
    public String ATFlowControlRTSCTS;
    public FaxStatusListener listener;

    private final Encoder encoder = new Encoder();
    private String portName;
    private String initString;
    private FaxProducer producer;
    private File outbox;

    /** How page images are fitted to the fax line: scaled by scaleFactor, centred if asked. */
    public static class Encoder {
        public int scaleFactor = 1;
        public boolean centerImage;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void setInitString(String initString) {
        this.initString = initString;
    }

    public boolean open(FaxProducer producer) {
        outbox = new File(System.getProperty("fax.outbox", new File(System.getProperty("java.io.tmpdir"), "fax-outbox").getPath()));
        outbox.mkdirs();
        if (!outbox.isDirectory()) {
            status(5, 0);
            return false;
        }
        if (producer.pages.isEmpty())
            producer.layout();
        this.producer = producer;
        status(1, 0);
        return true;
    }

    public boolean sendFax(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9*#]", "");
        if (producer == null || digits.length() == 0) {
            status(5, 0);
            return false;
        }
        status(2, digits.length());
        File file = new File(outbox, "fax-" + digits + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".tif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("CCITT T.4");
            writer.prepareWriteSequence(null);
            int n = 0;
            for (BufferedImage page : producer.pages) {
                writer.writeToSequence(new IIOImage(encode(page), null, null), param);
                status(3, ++n);
            }
            writer.endWriteSequence();
            status(4, n);
            return true;
        } catch (Exception e) {
            file.delete();
            status(5, 0);
            return false;
        } finally {
            writer.dispose();
        }
    }

    public void close() {
        producer = null;
        status(6, 0);
    }

    private BufferedImage encode(BufferedImage page) {
        int scale = Math.max(1, encoder.scaleFactor);
        int w = page.getWidth() * scale, h = page.getHeight() * scale;
        BufferedImage line = new BufferedImage(FAX_WIDTH, h, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = line.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, FAX_WIDTH, h);
        g.drawImage(page, encoder.centerImage ? (FAX_WIDTH - w) / 2 : 0, 0, w, h, null);
        g.dispose();
        return line;
    }

    private void status(int event, int info) {
        if (listener != null)
            listener.faxProgress(event, info);
    }
}
