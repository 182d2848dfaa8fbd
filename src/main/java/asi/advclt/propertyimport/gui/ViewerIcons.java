/*
 * Shared static Icon instances, each created once when the class is first initialized.
 */
package asi.advclt.propertyimport.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Paths are relative file names, so ImageIcon resolves them against the process working directory
 * rather than the classpath.
 */
public class ViewerIcons
{

	// for image viewer
	public static Icon zoomInIcon = new ImageIcon("res/zoomin_icon.gif");
	public static Icon zoomOutIcon = new ImageIcon("res/zoomout_icon.gif");
	public static Icon rotateLeftIcon = new ImageIcon("res/rotateleft_icon.gif");
	public static Icon rotateRightIcon = new ImageIcon("res/rotateright_icon.gif");
	public static Icon fitWidthIcon = new ImageIcon("res/fitwidth_icon.gif");
	public static Icon fitHeightIcon = new ImageIcon("res/fitheight_icon.gif");
	public static Icon stretchIcon = new ImageIcon("res/stretch_icon.gif");
	public static Icon actualSizeIcon = new ImageIcon("res/actualsize_icon.gif");
  /**
   * The print, save, upload and cancel icons load the same way from the res directory.
   */
  public static Icon printIcon = new ImageIcon("res/print_icon.gif");
  public static Icon saveIcon = new ImageIcon("res/save_icon.gif");
  public static Icon uploadIcon = new ImageIcon("res/upload_icon.gif");
  public static Icon cancelIcon = new ImageIcon("res/cancel_icon.gif");
}
