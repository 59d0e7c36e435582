package com.solritro.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the fiche layout and holds no state of its own.
 */
public class Fiche extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiche);
    }
    
}
