/*
 * Sends a daily evening notification about new bon plans and coups de coeur. startAlarme sets a
 * repeating RTC_WAKEUP alarm for 20:50 that broadcasts CUSTOM_INTENT back to this receiver, and
 * stopAlarme cancels it with an equal PendingIntent held in a shared static field. On each
 * broadcast, onReceive reads the last update times from the "MyCellarService" preferences, which
 * MyCellar's count task also reads. It then counts the new items of both kinds and posts one
 * notification when either count is above 0.
 */
package com.solritro.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Calendar;

public class MyCellarService extends BroadcastReceiver 
{
	public static final String CUSTOM_INTENT = "com.solritro.android.MyCellarService";
    /**
     * One fixed id, so each new notification replaces the one already shown instead of adding
     * another.
     */
    final static int notifId = 1;
    private GoogleAnalyticsTracker tracker; 
    /**
     * Shared by both static methods for the life of the process, so stopAlarme cancels the same
     * alarm that startAlarme set.
     */
    static PendingIntent pendingIntent = null;
    
	static void startAlarme(Context context)
    {
    	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	// Create an Intent to broadcast to this receiver
    	Intent intent = new Intent(context, MyCellarService.class);
         
    	
    	// The action must equal CUSTOM_INTENT, since onReceive ignores any other action.
    	intent.setAction(MyCellarService.CUSTOM_INTENT);
    	
        // Built once per process; FLAG_UPDATE_CURRENT makes a matching PendingIntent that already
        // exists take on this intent's extras.
        if(MyCellarService.pendingIntent==null)
        {
	    	// Create a PendingIntent that holds the broadcast Intent
	    	MyCellarService.pendingIntent = PendingIntent.getBroadcast(context, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
    	// Set the alarm to start at 20:50
    	Calendar calendar = Calendar.getInstance();
    	// Today's date at 20:50:00; the milliseconds keep the current value, because set leaves
    	// MILLISECOND unchanged.
    	calendar.set(Calendar.HOUR_OF_DAY, 20);
    	calendar.set(Calendar.MINUTE, 50);
    	calendar.set(Calendar.SECOND, 0);
    	// Set repeating every day
    	am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, MyCellarService.pendingIntent);
    	
    	
    }
	
	
    static void stopAlarme(Context context)
    {
       	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
       	// A restarted process has no pending intent yet; the same one as startAlarme's matches
       	// the alarm set before.
       	if(MyCellarService.pendingIntent==null)
       		MyCellarService.pendingIntent = PendingIntent.getBroadcast(context, 192837, new Intent(context, MyCellarService.class).setAction(MyCellarService.CUSTOM_INTENT), PendingIntent.FLAG_UPDATE_CURRENT);
    	// Cancels any alarm whose PendingIntent matches in request code, component and action.
    	am.cancel(MyCellarService.pendingIntent);
    }
    
    
    public void notifyUser(Context context , int nbBonPlan, int nbCoupDeCoeur)
    {
    	Intent i = null;
    	// Opens the bon plan screen when there are new bon plans, and otherwise the coup de coeur
    	// screen; onReceive calls this only when at least one count is above 0.
    	if(nbBonPlan>0)
    	{        		
    		i = new Intent(context, ShowBonPlan.class);
    	}
    	else
    	{
    		i = new Intent(context, ShowCoupDeCoeur.class);
    	}
		
		
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		Notification notification = new Notification(
			R.drawable.wineicon,
			null,
			System.currentTimeMillis()
		);
		
        // For example, 2 bon plans and 1 coup de coeur give "2 : " plus the goodplan text, a line
        // break, then "1 : " plus the coupdecoeur text.
        CharSequence contentText = nbBonPlan+" : "+context.getString(R.string.goodplan)+"\n"+nbCoupDeCoeur+" : "+context.getString(R.string.coupdecoeur);

    	notification.setLatestEventInfo(context,
    			context.getString(R.string.nofication_desc),
    			contentText,
                pi);
    	
    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	
        nm.notify(notifId, notification);
    }
	public void onReceive(Context context, Intent intent) 
	{
	    
		// A broadcast without an action, or with a different one, is ignored.
		if(intent.getAction()!=null)
		{
			if (intent.getAction().equals(CUSTOM_INTENT))
			{
		        tracker = GoogleAnalyticsTracker.getInstance();
		        tracker.start("UA-00000000-0",context);
			    
				Log.d(getClass().getName(), "onReceive");
				Time lastUpdateBonPlan = new Time();
				Time lastUpdateCoupDeCoeur = new Time();    		        	
		    	int nbBonPlan = 0;
		    	int nbCoupDeCoeur = 0;
		    	
		    	
		    	SharedPreferences pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		    	String lastUpdateBonPlanString =  pref.getString("LAST_UPDATE_BONPLAN", "");
		    	String lastUpdateCoupDeCoeurString =  pref.getString("LAST_UPDATE_COUPDECOEUR", "");		    			
		    	Utils.getTimeFromString(lastUpdateBonPlan,lastUpdateBonPlanString);		        	
		    	Utils.getTimeFromString(lastUpdateCoupDeCoeur,lastUpdateCoupDeCoeurString);
		    	
		    	
		    	// Both counts run synchronously inside onReceive; each wrapper below creates a new
		    	// manager for its call.
		    	nbBonPlan = this.getNbNewBonPlan(context, lastUpdateBonPlan);    
		    	nbCoupDeCoeur = this.getNbNewCoupDeCoeur(context, lastUpdateCoupDeCoeur);   
		    	
		    	if(nbBonPlan>0||nbCoupDeCoeur>0)
		    	{
		    		this.notifyUser(context,nbBonPlan, nbCoupDeCoeur);
		    	}	
			}	
		}
	}
	
	private int getNbNewBonPlan(Context context ,Time date)
	{
    	BonPlanManager bonPlanManager = new BonPlanManager();
    	return bonPlanManager.getNbNewBonPlan(context, date);
	}
	
	private int getNbNewCoupDeCoeur(Context context ,Time date)
	{
    	CoupDeCoeurManager coupDeCoeurManager = new CoupDeCoeurManager();
    	return coupDeCoeurManager.getNbNewCoupDeCoeur(context, date);
	}	
}
