package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Picks a file through OI File Manager's intent; the picked file's Uri comes back to the
 * activity's onActivityResult under INTENT_RESULT. If no app handles it, the user is offered a
 * download.
 */
public final class OIFileManagerIntentIntegrator {

  /**
   * Must differ from EditPreference's row identifiers (1 to 12), which it also uses as request
   * codes.
   */
  public static final int INTENT_RESULT = 100;
  
  private static final String DEFAULT_TITLE = "Install OI File Manager?";
  private static final String DEFAULT_MESSAGE =
      "This application requires OI File Manager. Would you like to install it?";
  private static final String DEFAULT_YES = "Yes";
  private static final String DEFAULT_NO = "No";

  private static void showDownloadDialog(final Activity activity) {
    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
    downloadDialog.setTitle(DEFAULT_TITLE);
    downloadDialog.setMessage(DEFAULT_MESSAGE);
    downloadDialog.setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        // Opens a store search for the file manager's package.
        Uri uri = Uri.parse("market://search?q=pname:org.openintents.filemanager");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
      }
    });
    downloadDialog.setNegativeButton(DEFAULT_NO, new DialogInterface.OnClickListener() {
      // "No" only closes the dialog.
      public void onClick(DialogInterface dialogInterface, int i) {}
    });
    downloadDialog.show();
  }

  public static void openFile(final Activity activity) {
    try {
      Intent intent = new Intent("org.openintents.action.PICK_FILE");
      activity.startActivityForResult(intent, INTENT_RESULT);
    } catch (ActivityNotFoundException e) {
      showDownloadDialog(activity);
    }
  }

}
