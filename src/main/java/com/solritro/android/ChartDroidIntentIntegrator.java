/*
 * Opens a pie chart in an external chart app through an implicit Intent and, when no activity on
 * the device accepts that Intent, shows a dialog offering to install it. showGraph is the entry
 * point; showDownloadDialog runs only from its failure path.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class ChartDroidIntentIntegrator {

  public static int INTENT_RESULT = 1;
  
  private static final String DEFAULT_TITLE = "Install Chartdroid?";
  private static final String DEFAULT_MESSAGE =
      "This application requires Chartdroid. Would you like to install it?";
  private static final String DEFAULT_YES = "Yes";
  private static final String DEFAULT_NO = "No";

  /**
   * Yes starts a market search Intent for the chart app's package; No has an empty listener, so it
   * only closes the dialog. activity is final because both listeners capture it.
   */
  private static void showDownloadDialog(final Activity activity, String stringTitle,
      String stringMessage, String stringButtonYes, String stringButtonNo) {
    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
    downloadDialog.setTitle(stringTitle);
    downloadDialog.setMessage(stringMessage);
    downloadDialog.setPositiveButton(stringButtonYes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        Uri uri = Uri.parse("market://search?q=pname:com.googlecode.chartdroid");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
      }
    });
    downloadDialog.setNegativeButton(stringButtonNo, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {}
    });
    downloadDialog.show();
  }
  
  /**
   * Uses the built-in English dialog texts.
   */
  public static void showGraph(final Activity activity,int[] data,String[] label,String title) {
	  showGraph(activity, DEFAULT_TITLE, DEFAULT_MESSAGE, DEFAULT_YES, DEFAULT_NO, data,label,title);
  }

  public static void showGraph(final Activity activity, String stringTitle, String stringMessage,
      String stringButtonYes, String stringButtonNo,int[] data,String[] label,String title) {
    // startActivity throws ActivityNotFoundException when nothing handles the PLOT action with the
    // pie-chart category; that case is caught below and becomes the install prompt instead of a
    // crash. data and label go as separate int and String array extras, title as the standard
    // EXTRA_TITLE.
    try {
      Intent intent = new Intent("com.googlecode.chartdroid.intent.action.PLOT");
      intent.addCategory("com.googlecode.chartdroid.intent.category.PIE_CHART");
      intent.putExtra("com.googlecode.chartdroid.intent.extra.DATA",data);
      intent.putExtra("com.googlecode.chartdroid.intent.extra.LABELS", label);
      intent.putExtra(Intent.EXTRA_TITLE, title);
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      showDownloadDialog(activity, stringTitle, stringMessage, stringButtonYes, stringButtonNo);
    }
  }

}
