/*
 * Shows numbered help pages in a WebView, loaded from a fixed base address plus a page number, and
 * uses a Gallery of icons to pick the page. The first touch on the page slides both control
 * layouts away and sets top_down. A later touch on the bottom band of the gallery slides them back
 * and clears it. The two touch listeners share top_down and toUp, so the slide back reverses the
 * exact offset of the slide down.
 */
package com.solritro.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Help extends Activity {
	/**
	 * Built once when the class loads; pages are fetched as this prefix plus a number from 1 and
	 * ".html".
	 */
	private static final String baseUrl = Utils.getBaseAdresse() + "/Aide/Page";
	private static int animDuration = 200;
	private ProgressDialog progressDialog;
	/**
	 * True while the menu is lowered; each touch listener acts in only one state, so repeated
	 * touches do not restart an animation.
	 */
	private Boolean top_down = false;
	/**
	 * Computed when the menu is lowered and reused by menuUp so that it rises from the same
	 * offset.
	 */
	private float toUp = 0;
	private WebView w = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);

		w = (WebView) this.findViewById(R.id.webview);
		
		final WebSettings settings = w.getSettings();
		settings.setJavaScriptEnabled(true);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
		
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		w.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// show is called once below, before the first load, and the dialog is dismissed
				// when a load reaches 100.
				progressDialog.setProgress(progress);
	    			// show is called only once, so later page loads run without the dialog.
	    			if (progress == 100)
	    				progressDialog.dismiss();
	    		}
		});	
		
		progressDialog.show();
		
		// The first help page, Page1.html, is loaded at start.
		w.loadUrl(baseUrl + "1.html");
		
		w.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if( top_down == false )
				{
					//rabaisser le menu
					LinearLayout l = (LinearLayout)findViewById(R.id.controlLayout);
	        			TextView t = (TextView)findViewById(R.id.title);
	        			// The fraction of its own height by which the layout moves down, leaving a
	        			// strip as tall as the title: for a 40 px title in a 200 px layout it
	        			// gives 1 - 0.2 = 0.8, a 160 px drop that leaves 40 px visible.
	        			toUp = (float) ( 1.0 - t.getHeight() / (float)l.getHeight());
	        			Animation animation2 = new TranslateAnimation(
		    				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,toUp );
	        			animation2.setDuration(animDuration);
	        			// Keeps the layout at the end position; without it the view would jump
	        			// back when the animation ends.
	        			animation2.setFillAfter(true);
	 
         
	        			LayoutAnimationController controller = new LayoutAnimationController(animation2,0);
	        			l.setLayoutAnimation(controller);
					
					
					LinearLayout l2 = (LinearLayout)findViewById(R.id.controlLayout2);
					// The second layout moves up by its full height, out of view.
					Animation animation3 = new TranslateAnimation(
		    				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,-1 );
					animation3.setDuration(animDuration);
					animation3.setFillAfter(true);
	        			LayoutAnimationController controller2 = new LayoutAnimationController(animation3,0);
	        			l2.setLayoutAnimation(controller2);
        			
        			controller2.start();
        			controller.start();
        			
        			top_down  = true;
				}
				
				// Returning false leaves the touch to the WebView, so scrolling and links keep
				// working.
				return false;
			}
				
			
		});	
		
		TextView t = (TextView)findViewById(R.id.title);
		Display display = getWindowManager().getDefaultDisplay(); 

		// A third of the screen width plus 6 px; in portrait this matches the item width that
		// HelpAdapter computes.
		t.setWidth(display.getWidth() / 3 + 6 );
		
		Gallery g = (Gallery)findViewById(R.id.gallery);
        g.setAdapter(new HelpAdapter(this));
        g.setPadding(0,6,0,2);
        
        g.setHorizontalFadingEdgeEnabled(false);
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView parent, View v, int position, long id) {
        			// Positions start at 0 and pages at 1: position 2 loads Page3.html.
        			String url = String.format("%s%d.html", baseUrl, position+1);
        			
        			w.loadUrl(url);
	  			  }
        });
        g.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( top_down  == true)
				{
					Gallery g = (Gallery)findViewById(R.id.gallery);
	        			TextView t = (TextView)findViewById(R.id.title);
			        // touch on the title strip brings the menu back up
			        if(event.getY() > g.getHeight() - t.getHeight() )
			        		menuUp();
				}
			        // Returning false lets the gallery still scroll and receive item clicks.
			        return false;
			}

        		// Plays the lowering animations in reverse, from toUp to 0 and from -1 to 0; no
        		// fill is needed because the end offset is the normal position.
        		private void menuUp()
        		{
				LinearLayout l = (LinearLayout)findViewById(R.id.controlLayout);
			        
				Animation animation2 = new TranslateAnimation(
       				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF,toUp, Animation.RELATIVE_TO_SELF,0 );
			        animation2.setDuration(animDuration);
			        LayoutAnimationController controller = new LayoutAnimationController(animation2,0);
	    				l.setLayoutAnimation(controller);
	    				

	    				LinearLayout l2 = (LinearLayout)findViewById(R.id.controlLayout2);
	    				Animation animation3 = new TranslateAnimation(
		    				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					        Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0 );
					animation3.setDuration(animDuration);
	        			LayoutAnimationController controller2 = new LayoutAnimationController(animation3,0);
	        			l2.setLayoutAnimation(controller2);
	        			
					controller2.start();
					controller.start();
					
				top_down  = false;
        		}
       });
        // Centres the second icon; the page shown stays Page1, since setSelection does not trigger
        // the item click listener.
        g.setSelection(1);
     
	}
    
}
