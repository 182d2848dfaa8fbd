/*
 * Serves the program's GIF icons from files under the res folder, each through a static getter.
 * All getters but getForumFolderInactiveIcon load their file on the first call and keep the
 * ImageIcon in a private static field, so every later caller gets that same shared instance.
 * getForumFolderInactiveIcon builds a new icon on each call. Nothing has to be called first, and
 * no file is read until its icon is asked for.
 */
package asi.advclt.propertyimport.gui;

import java.net.URL;

import javax.swing.ImageIcon;

public class Icons {

  private static URL urlUnused = null;
  private static ImageIcon unusedIcon1  = null;
  private static ImageIcon unusedIcon2  = null;
  private static ImageIcon unusedIcon3  = null;
  private static ImageIcon unusedIcon4  = null;
  private static ImageIcon unusedIcon5  = null;
  private static ImageIcon unusedIcon6  = null;
  private static ImageIcon unusedIcon7  = null;
  private static ImageIcon unusedIcon8  = null;
  private static ImageIcon unusedIcon9  = null;
  private static ImageIcon unusedIcon10 = null;
  private static ImageIcon unusedIcon11  = null;
  private static ImageIcon unusedIcon12  = null;
  private static ImageIcon unusedIcon13  = null;
  private static ImageIcon unusedIcon14  = null;
  private static ImageIcon unusedIcon15  = null;
  private static ImageIcon unusedIcon16 = null;
  private static ImageIcon unusedIcon17 = null;
  private static ImageIcon unusedIcon18 = null;
  /**
   * The navigation icons below start null; each is filled by its getter on first request and never
   * reset, so the cache lasts as long as the class is loaded.
   */
  private static ImageIcon navFirstIcon = null;
  private static ImageIcon unusedIcon19  = null;
  private static ImageIcon navPrevIcon  = null;
  private static ImageIcon unusedIcon20  = null;
  private static ImageIcon navNextIcon = null;
  private static ImageIcon unusedIcon21 = null;
  private static ImageIcon navLastIcon = null;
  private static ImageIcon unusedIcon22 = null;
  private static ImageIcon retryIcon = null;
  private static ImageIcon stopIcon = null;
  private static ImageIcon searchUserIcon = null;
  private static ImageIcon unusedIcon23 = null;
  private static ImageIcon unusedIcon24 = null;
  private static ImageIcon userIcon = null;
  private static ImageIcon groupIcon = null;
  private static ImageIcon sequenceIcon = null;
  private static ImageIcon branchIcon = null;
  private static ImageIcon loopIcon = null;
  private static ImageIcon gotoIcon = null;
  private static ImageIcon stopSignIcon = null;
  private static ImageIcon backToSubmitterIcon = null;
  private static ImageIcon lockIcon = null;

  /**
   * Get the "first" navigation image icon.
   */
  public static ImageIcon getNavFirstIcon() {
    // Check-then-load: only a call that finds the field null reads the file, and every later call
    // returns the stored object.
    if (navFirstIcon == null) {
      // The path is relative, so it resolves against the working directory the program was started
      // in, not against the classpath or this class's package.
      navFirstIcon = new ImageIcon("res/nav_first.gif");
    }
    return navFirstIcon;
  }

  /**
   * Get the "previous" navigation image icon.
   */
  public static ImageIcon getNavPrevIcon() {
    if (navPrevIcon == null) {
      // ImageIcon does not throw when the file is missing; the icon is created with an errored
      // load status, cached like any other, and not retried on later calls.
      navPrevIcon = new ImageIcon("res/nav_prev.gif");
    }
    return navPrevIcon;
  }

  /**
   * Get the retry image icon.
   */
  public static ImageIcon getRetryIcon() {
    if (retryIcon == null) {
      // Because callers share this one instance, changing it, for example with setImage, would
      // change it for every component showing the retry icon.
      retryIcon = new ImageIcon("res/retry.gif");
    }
    return retryIcon;
  }

  /**
   * Get the stop image icon.
   */
  public static ImageIcon getStopIcon() {
    if (stopIcon == null) {
      stopIcon = new ImageIcon("res/stop.gif");
    }
    return stopIcon;
  }

  /**
   * Get the user search image icon.
   */
  public static ImageIcon getSearchUserIcon() {
    if (searchUserIcon == null) {
      searchUserIcon = new ImageIcon("res/search_user.gif");
    }
    return searchUserIcon;
  }

  /**
   * Get the "next" navigation image icon.
   */
  public static ImageIcon getNavNextIcon() {
    if (navNextIcon == null) {
      // The first, previous, next and last navigation icons are separate files with separate cache
      // fields, so each is loaded on its own when first asked for.
      navNextIcon = new ImageIcon("res/nav_next.gif");
    }
    return navNextIcon;
  }

  /**
   * Get the "last" navigation image icon.
   */
  public static ImageIcon getNavLastIcon() {
    if (navLastIcon == null) {
      navLastIcon = new ImageIcon("res/nav_last.gif");
    }
    return navLastIcon;
  }

  private static ImageIcon logIcon = null;
  public static ImageIcon getLogIcon() {
    if (logIcon == null) {
      logIcon = new ImageIcon("res/log.gif");
    }
    return logIcon;
  }

  private static ImageIcon systemRootIcon = null;
  /**
   * Get image icon for system root.
   */
  public static ImageIcon getSystemRootIcon() {
    // The field is private, so only this getter ever sets it and the cached icon can't be swapped
    // from outside the class.
    if (systemRootIcon == null) {
      systemRootIcon = new ImageIcon("res/system_root.gif");
    }
    return systemRootIcon;
  }

  private static ImageIcon downloadIcon = null;
  /**
   * Get the download image icon.
   */
  public static ImageIcon getDownloadIcon() {
    if (downloadIcon == null) {
      downloadIcon = new ImageIcon("res/download.gif");
    }
    return downloadIcon;
  }

  private static ImageIcon uploadIcon = null;
//Get the upload image icon.
  public static ImageIcon getUploadIcon() {
    if (uploadIcon == null) {
      uploadIcon = new ImageIcon("res/upload.gif");
    }
    return uploadIcon;
  }

  private static ImageIcon importIcon = null;
 //Get the import image icon.
  public static ImageIcon getImportIcon() {
    if (importIcon == null) {
      importIcon = new ImageIcon("res/import.gif");
    }
    return importIcon;
  }

  private static ImageIcon folderCloseIcon = null;
  /**
   * Get image icon for closed folder.
   */
  public static ImageIcon getFolderCloseIcon() {
    // Closed and open folder icons are two distinct files; a caller picks between them, as nothing
    // here tracks a folder's state.
    if (folderCloseIcon == null) {
      folderCloseIcon = new ImageIcon("res/folder_close.gif");
    }
    return folderCloseIcon;
  }

  private static ImageIcon folderOpenIcon = null;
  /**
   * Get image icon for opened folder.
   */
  public static ImageIcon getFolderOpenIcon() {
    if (folderOpenIcon == null) {
      folderOpenIcon = new ImageIcon("res/folder_open.gif");
    }
    return folderOpenIcon;
  }

  private static ImageIcon folderShareCloseIcon = null;
  /**
   * Get image icon for closed shared folder.
   */
  public static ImageIcon getFolderShareCloseIcon() {
    // The shared-folder pair follows the same pattern as the plain folder icons, each cached in
    // its own field.
    if (folderShareCloseIcon == null) {
      folderShareCloseIcon = new ImageIcon("res/folder_share_close.gif");
    }
    return folderShareCloseIcon;
  }

  private static ImageIcon folderShareOpenIcon = null;
  /**
   * Get image icon for opened shared folder.
   */
  public static ImageIcon getFolderShareOpenIcon() {
    if (folderShareOpenIcon == null) {
      folderShareOpenIcon = new ImageIcon("res/folder_share_open.gif");
    }
    return folderShareOpenIcon;
  }

  private static ImageIcon refreshIcon = null;
  public static ImageIcon getRefreshIcon() {
    if (refreshIcon == null) {
      refreshIcon = new ImageIcon("res/refresh.gif");
    }
    return refreshIcon;
  }

  /**
   * Get image icon for inactive forum folder.
   */
  public static ImageIcon getForumFolderInactiveIcon() {
    // This getter alone has no cache field: every call constructs a new ImageIcon and reads the
    // file again, so callers never share an instance of it.
    return new ImageIcon("res/forum_folder_inactive.gif");
  }

  public static ImageIcon getUserIcon() {
  	if(userIcon == null) {
  		userIcon = new ImageIcon("res/user.gif");
  	}
  	return userIcon;
  }

  public static ImageIcon getGroupIcon() {
  	if(groupIcon == null) {
  		groupIcon = new ImageIcon("res/group.gif");
  	}
  	return groupIcon;
  }

  /**
   * From here on each getter follows the same lazy pattern, with its own file under res and its
   * own static field.
   */
  public static ImageIcon getSequenceIcon() {
    if(sequenceIcon == null) {
      sequenceIcon = new ImageIcon("res/sequence.gif");
    }
    return sequenceIcon;
  }

  public static ImageIcon getBranchIcon() {
    if(branchIcon == null) {
      branchIcon = new ImageIcon("res/branch.gif");
}
    return branchIcon;
  }

  public static ImageIcon getLoopIcon() {
    if(loopIcon == null) {
      loopIcon = new ImageIcon("res/loop.gif");
    }
    return loopIcon;
  }

  public static ImageIcon getGotoIcon() {
    if(gotoIcon == null) {
      gotoIcon = new ImageIcon("res/goto.gif");
    }
    return gotoIcon;
  }

  public static ImageIcon getStopSignIcon() {
    if(stopSignIcon == null) {
      stopSignIcon = new ImageIcon("res/stopsign.gif");
    }
    return stopSignIcon;
  }

  public static ImageIcon getBackToSubmitterIcon() {
    if(backToSubmitterIcon == null) {
      backToSubmitterIcon = new ImageIcon("res/backtosubmitter.gif");
    }
    return backToSubmitterIcon;
  }


  public static ImageIcon getLockIcon() {
    if(lockIcon == null) {
      lockIcon = new ImageIcon("res/lock.gif");
    }
    return lockIcon;
  }

}
