package asi.advclt.propertyimport.gui;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

/**
 * Viewer behind the result dialog's preview; loadFile must run before getImage or printImage give
 * meaningful results.
 */
public interface ContentViewer {

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract void fitWidth();

    public abstract void fitHeight();

    public abstract void actualSize();

    public abstract void stretch();

    public abstract void rotateLeft();

    public abstract Component getViewComponent();

    public abstract void loadFile(File file)
        throws Exception;

    public abstract void rotateRight();

    public abstract void printImage();

    public abstract Image getImage();
}
