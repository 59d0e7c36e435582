/*
 * Shows one entry from each of two lists on a home-screen widget and pages through them with next
 * and prev buttons. onUpdate loads both lists into static fields, resets each widget's cursor to 0
 * and redraws it. Button taps come back as broadcasts to onReceive. It reloads the lists if
 * needed, moves the cursor stored in the "MyCellarService" preferences under "CURSOR_<widget id>",
 * and redraws through updateDisplayState. The lists must be loaded before updateDisplayState runs,
 * because getBonPlan and getCoupDeCoeur read them directly.
 */
package com.solritro.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

public final class MyCellarWidgetProvider extends AppWidgetProvider
{
	/**
	 * The same constant tags the button broadcasts in updateDisplayState and is matched in
	 * onReceive, so the two sides stay in step.
	 */
	public static String	ACTION_WIDGET_NEXT	= "ActionReceiveNext";
	public static String	ACTION_WIDGET_PREV	= "ActionReceivePrev";

	/**
	 * Static, so lists loaded during one broadcast remain available to later provider instances in
	 * the same process; null until first loaded.
	 */
	private static List<CoupDeCoeurManager.CoupDeCoeur> coupDeCoeurList = null;
	private static List<BonPlanManager.BonPlan> bonPlanList = null;
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Log.e("Widget", "UPDATE");
		// Loaded before the loop because updateDisplayState reads both lists for every widget.
		updateCoupDeCoeurAndBonPlan(context);
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++)
		{
			// Every full update puts each widget back on the first entry of each list.
			setCursor(context, appWidgetIds[i], 0);
			updateDisplayState(context, appWidgetIds[i]);
		}
	}
	
	private void updateCoupDeCoeurAndBonPlan(Context context)
    {
		CoupDeCoeurManager coupDeCoeurManager = new CoupDeCoeurManager();
		coupDeCoeurList = coupDeCoeurManager.getCoupDecoeur(context);
		BonPlanManager bonPlanManager = new BonPlanManager();
		bonPlanList = bonPlanManager.getBonPlan(context);
    }
	
	public void onReceive(Context context, Intent intent)
	{
		// Reloads when either list was never loaded in this process or came back empty, since
		// upAndDownCursor and the redraw both read the list sizes.
		if(coupDeCoeurList == null || bonPlanList == null || bonPlanList.isEmpty() || coupDeCoeurList.isEmpty())
			updateCoupDeCoeurAndBonPlan(context);
		// updateDisplayState puts this extra on the button intents.
		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Only next and prev are handled here; any other action, including the system's widget
		// update, goes to super, which dispatches to onUpdate.
		if (intent.getAction().equals(ACTION_WIDGET_NEXT) == true)
		{
			// A tap whose intent lacks the widget id is ignored, as there is no cursor to move.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				// The cursor is committed first, and the redraw then reads it back from
				// preferences.
				upAndDownCursor(context, appWidgetId, 1);
				onHandleAction(context, appWidgetId, intent.getData());

			}
		}
		else if (intent.getAction().equals(ACTION_WIDGET_PREV) == true)
		{
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				upAndDownCursor(context, appWidgetId, -1);
				onHandleAction(context, appWidgetId, intent.getData());
			}
		}
		else
			super.onReceive(context, intent);
	}

	/**
	 * Keeps the cursor between 0 and the last entry of the longer list, so next and prev step one
	 * entry at a time through each list.
	 */
	private void upAndDownCursor(Context context, int appWidgetId, int count)
	{
		// A widget with no stored cursor starts at 0. Example with lists of 3 and 5: at 4, next
		// gives min(5, 4) = 4 and stays; at 0, prev gives max(0, -1) = 0. With both lists empty
		// the upper bound is -1 and the outer max yields 0.
		SharedPreferences pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		final int curseur = pref.getInt("CURSOR_" + appWidgetId, 0);
		pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("CURSOR_" + appWidgetId, Math.max(0, Math.min(curseur + count, Math.max(bonPlanList.size(), coupDeCoeurList.size()) - 1)));
		// commit writes synchronously, so updateDisplayState sees the new value right after.
		editor.commit();
	}

	/**
	 * Stores the value without clamping; onUpdate only passes 0.
	 */
	private static void setCursor(Context context, int appWidgetId, int value)
	{
		SharedPreferences pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("CURSOR_" + appWidgetId, value);
		editor.commit();
	}

	/**
	 * Returns 0 when this widget has no stored cursor.
	 */
	private static int getCursor(Context context, int appWidgetId)
	{
		SharedPreferences pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		final int curseur = pref.getInt("CURSOR_" + appWidgetId, 0);
		return curseur;
	}

	/**
	 * Rebuilds the whole view on each call, wiring every click handler and filling the texts, then
	 * hands it to AppWidgetManager for this single widget id.
	 */
	public static void updateDisplayState(Context context, int appWidgetId)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);

		Intent configIntent = new Intent(context, MyCellar.class);

		// Request code 0 and an identical intent make every widget share this one PendingIntent to
		// the main activity.
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.gotomycellar, configPendingIntent);
		views.setOnClickPendingIntent(R.id.bonplan_layout, configPendingIntent);

		Intent intentNext = new Intent(context, MyCellarWidgetProvider.class);
		intentNext.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intentNext.setAction(ACTION_WIDGET_NEXT);
		// The next and prev intents differ only by action, which keeps them as two PendingIntents.
		// The widget id as request code keeps each widget's pair apart, since extras do not.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.next, actionPendingIntent);

		Intent intentPrev = new Intent(context, MyCellarWidgetProvider.class);
		intentPrev.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intentPrev.setAction(ACTION_WIDGET_PREV);
		actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.prev, actionPendingIntent);

		// Both lists share one cursor per widget. The shorter list stays on its last entry.
		BonPlanManager.BonPlan bonPlan = getBonPlan(context, appWidgetId);
		if (bonPlan != null)
		{
			// Title and price are joined with " : " and passed through Html.fromHtml, so markup in
			// them is rendered.
			String titre_bonplan = bonPlan.titre + " : " + bonPlan.prix;
			views.setTextViewText(R.id.titre_bonplan, Html.fromHtml(titre_bonplan));
			Log.e("Widget", titre_bonplan);
			// An entry with a non-empty web address gets the address_blue icon; otherwise it gets
			// the shopping_cart icon.
			if( !bonPlan.adresseInternet.equalsIgnoreCase("") )
				views.setImageViewResource(R.id.img_bonplan, R.drawable.address_blue);
			else
				views.setImageViewResource(R.id.img_bonplan, R.drawable.shopping_cart);
		}

		CoupDeCoeurManager.CoupDeCoeur coupDeCoeur = getCoupDeCoeur(context, appWidgetId);
		if (coupDeCoeur != null)
		{
			views.setTextViewText(R.id.titre_coupdecoeur, Html.fromHtml(coupDeCoeur.titre));
			// Shown as "<note>/5 : <commentaire>".
			views.setTextViewText(R.id.commentaire_coupdecoeur, Html.fromHtml(coupDeCoeur.note + "/5 : " + coupDeCoeur.commentaire));
		}
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	/**
	 * Ignores the intent data and only redraws the widget.
	 */
	public void onHandleAction(Context context, int appWidgetId, Uri data)
	{
		updateDisplayState(context, appWidgetId);
	}
	
	/**
	 * Clamps the stored cursor into [0, size-1] for this list alone, without saving it. With an
	 * empty list the method returns null.
	 */
	private static BonPlanManager.BonPlan getBonPlan(Context context, int appWidgetId)
	{
		int cursor = getCursor(context, appWidgetId);
		if (cursor >= bonPlanList.size())
		{
			cursor = bonPlanList.size() - 1;
		}

		if (cursor < 0)
		{
			cursor = 0;
		}

		// The size check runs after clamping has turned -1 into 0, so get(0) is never reached on
		// an empty list.
		return bonPlanList.size() == 0 ? null : bonPlanList.get(cursor);
	}

	/**
	 * Applies the same clamping as getBonPlan to coupDeCoeurList. With the shared cursor at 4 and
	 * only 2 entries here, it shows index 1.
	 */
	private static CoupDeCoeurManager.CoupDeCoeur getCoupDeCoeur(Context context, int appWidgetId)
	{
		int cursor = getCursor(context, appWidgetId);
		if (cursor >= coupDeCoeurList.size())
		{
			cursor = coupDeCoeurList.size() - 1;
		}

		if (cursor < 0)
		{
			cursor = 0;
		}

		return coupDeCoeurList.size() == 0 ? null : coupDeCoeurList.get(cursor);
	}
}
