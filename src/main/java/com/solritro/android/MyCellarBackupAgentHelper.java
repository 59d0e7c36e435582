package com.solritro.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

/**
 * Backup agent: includes the app's first database file in the platform backup.
 */
public class MyCellarBackupAgentHelper extends BackupAgentHelper {
	// The name of the SharedPreferences file
	static final String PREFS = "user_preferences";
	
    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "prefs";

    //Backup des doonnees de la base
    static final String DATABASE = "DATABASE";
    
    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {    	
    	String[] fileNames = databaseList();
    	
    	// With no database nothing is registered, and only the first name from databaseList() is
    	// backed up. FileBackupHelper reads names relative to getFilesDir(), so the name is given
    	// from there to the databases folder.
    	if(fileNames.length>=1)
    	{
    		FileBackupHelper helper = new FileBackupHelper(this, "../databases/" + fileNames[0]); 
    		addHelper(DATABASE, helper);
    	}
    }
    
}
