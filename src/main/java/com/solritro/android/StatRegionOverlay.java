/*
 * Builds a map overlay with one marker per country or country-plus-region key, and draws each
 * key's bottle count as text under its marker. The constructor shows a progress dialog and starts
 * a background thread. That thread's run() reads every wine, sums bottles per key, geocodes the
 * keys and calls populate, then sets populated. Once populated is set, draw dismisses the dialog
 * and paints the markers and counts. A tap posts a Toast through the handler listing that key's
 * bottles per appellation, and setVisible hides the drawing and disables taps.
 */
package com.solritro.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatRegionOverlay extends ItemizedOverlay<OverlayItem> implements Runnable {
	private Context context=null;
	/**
	 * Read after boundCenterBottom has set the marker's bounds, so height() is the full marker
	 * height; DrawText starts its text that far below the anchor point.
	 */
	private Rect iconSize; 
	/**
	 * Used both as the text size and as the vertical step between text lines.
	 */
	private final int FontSize = 30;
	/**
	 * The Handler is bound to the thread that builds the overlay, so the posted Toast runs there
	 * rather than on a binder or worker thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only by run() after InitItem returns; draw paints nothing until it is true.
	 */
	private Boolean populated = false;
	private MapView map = null;
	private ProgressDialog dialog = null;
	private Boolean visible=true;
	/**
	 * Stays null until InitItem reaches its list allocation; size() reports 0 while it is null.
	 */
	private ArrayList<OverlayItem> points = null;
	private OverlayItem selectedPoint=null;
	
	public StatRegionOverlay(Context in_context,Drawable defaultMarker, MapView in_map) {
		super(boundCenterBottom(defaultMarker));
		context = in_context;
		iconSize = defaultMarker.getBounds();
		map=in_map;
        // Indeterminate dialog that stays up until the first draw after populated becomes true.
        dialog=ProgressDialog.show(context,
                context.getString(R.string.Chargement),
                context.getString(R.string.Chargement),
                true);
		// Database reads and geocoder lookups happen in run() on this thread, not in the
		// constructor.
		new Thread(this).start();
	}
	
	/**
	 * Makes two passes over the cursor: the first collects distinct keys and the second sums
	 * bottles per key. Key example: country "France" with region "Sud-ouest" gives
	 * "France,Landes", and region "Sans" gives just "France".
	 */
	private void InitItem(Context context){
		VinDatabase db = null;
		WineCursor cur = null;
		//Some region names are replaced by a place name the geocoder can locate
		HashMap<String,String> replace= new HashMap<String,String>();
		replace.put("Champagne","Champagne-Ardenne");
		replace.put("Sud-ouest","Landes");
		replace.put("Beaujolais-Maconnais","Macon");
		   try
		   {
			  db = new VinDatabase(context);										
			  cur = db.getWines(WineCursor.SortBy.pays);
			  //Count the number of different label 
			  ArrayList<String> listOfLabel = new ArrayList<String>();
			  for(int i=0;i<cur.getCount();i++)
			  {
				  String pays;
				  if (!cur.getColRegion().equals("Sans")){
					  if (replace.containsKey(cur.getColRegion()))
					      pays = cur.getColPays()+","+replace.get(cur.getColRegion());
					  else
						  pays = cur.getColPays()+","+cur.getColRegion();
				  }
				  else
					  pays = cur.getColPays();
				  if (!listOfLabel.contains(pays))
					  listOfLabel.add(pays);
				  cur.moveToNext();
			  }
			  // nbBottle[j] holds the total for listOfLabel.get(j); Java already zero-fills the
			  // array.
			  int[] nbBottle=new int[listOfLabel.size()];
			  //initialize counter
			  for (int i=0;i<nbBottle.length;i++)
				  nbBottle[i]=0;
			  //Count the number of bottle for one label
			  cur.moveToFirst();
			  for(int i=0;i<cur.getCount();i++)
			  {
				  String pays;
				  if (!cur.getColRegion().equals("Sans")){
					  if (replace.containsKey(cur.getColRegion()))
						  pays = cur.getColPays()+","+replace.get(cur.getColRegion());
					  else
						  pays = cur.getColPays()+","+cur.getColRegion();
				  }
				  else
					  pays = cur.getColPays();
				  // The first pass added every key, so each row's key is found here and the loop
				  // stops at it.
				  for (int j=0;j<listOfLabel.size();j++){
					  if (pays.equals(listOfLabel.get(j))){
						  nbBottle[j]+=cur.getColNbEnCave();
						  break;
					  }
				  }
				  cur.moveToNext();
			  }
			  //add dynamically all points
			  Geocoder gc = new Geocoder(context);
		      points = new ArrayList<OverlayItem>(listOfLabel.size());
		      // i indexes nbBottle and advances for every key, including those skipped, so it
		      // stays aligned with listOfLabel.
		      int i=0;
		      for (String pays : listOfLabel){
		    	  // Keys totalling 0 bottles get no geocoder call and no marker.
		    	  if (nbBottle[i]!=0){
		    		  List<Address> addresses = gc.getFromLocationName(pays, 1);
		    		  // A key the geocoder cannot place returns an empty list and is dropped, so
		    		  // points can be shorter than listOfLabel.
		    		  if (addresses.size()==1){
		    			  Address addr = addresses.get(0);
		    			  String nb=""+nbBottle[i];
		    			  // GeoPoint takes microdegrees, e.g. latitude 44.5 becomes 44500000. The
		    			  // title carries the count drawn on the map; the snippet carries the key
		    			  // that FormatTapMessage matches.
		    			  OverlayItem p = new OverlayItem(new GeoPoint((int)(addr.getLatitude()*1E6), 
	    		          (int)(addr.getLongitude()*1E6)), nb,pays);
		    			  points.add(p);
		    		  }
		    	  }
		    	  i+=1;
		      }
		      points.trimToSize();
		   }
		   catch (Exception e)
		   {
			   // Markers built before the failure are kept; if the failure came before points was
			   // allocated, points stays null.
			   Log.e("InitItem exception",e.toString());
		   }
		   finally
		   {
			   if (cur != null)
			     cur.close();
			   if (db != null)
				 db.close();	
			   // Runs even after an exception, so the overlay's item list is always refreshed;
			   // with points null it has 0 items.
			   populate();
		   }
	}
  @Override
  protected boolean onTap(int index) {
	// Taps are ignored while hidden or before any items exist. Returning false reports the tap as
	// not handled.
	if (visible && (points != null)){
		// index matches points because createItem returns points.get(i).
		selectedPoint=points.get(index);
        handler.post(new Runnable(){
        	 public void run() {
                 showSelectedMessage();
        	 }

        });        	
	}
	return(false);
  }
  
  public synchronized void showSelectedMessage() {
	  // Reads selectedPoint, which onTap set just before posting this call.
	  String message = FormatTapMessage(selectedPoint);
	  Toast popup = Toast.makeText(context, message, Toast.LENGTH_SHORT);
	  popup.show();
  }
  
  /**
   * This rebuilds the key exactly as InitItem does, replacement table included, so the two must
   * change together. The result is the key line followed by one "appellation : count" line per
   * appellation. If an exception is thrown, whatever text was built by then is returned, followed
   * by the error.
   */
  private String FormatTapMessage(OverlayItem item)
  {
	  VinDatabase db = null;
	  WineCursor cur = null;
	  String pays=item.getSnippet();
	  String message = pays + "\n";
	  HashMap<String,String> replace= new HashMap<String,String>();
	  replace.put("Champagne","Champagne-Ardenne");
	  replace.put("Sud-ouest","Landes");
	  replace.put("Beaujolais-Maconnais","Macon");
	  try
	  {
	      db = new VinDatabase(context);
		  cur = db.getWines(WineCursor.SortBy.pays);
		  ArrayList<String> appellationList = new ArrayList<String>();
		  ArrayList<Integer> appellationCount = new ArrayList<Integer>();

		  for (int i=0;i<cur.getCount();i++)
		  {
			  String lpays;
			  if (!cur.getColRegion().equals("Sans")){
				  if (replace.containsKey(cur.getColRegion()))
					  lpays = cur.getColPays()+","+replace.get(cur.getColRegion());
				  else
					  lpays = cur.getColPays()+","+cur.getColRegion();
			  }
			  else
				  lpays = cur.getColPays();
			  if (lpays.equals(pays)){
				  if (!appellationList.contains(cur.getColAppellation())){
					  appellationList.add(cur.getColAppellation());
					  appellationCount.add((int)cur.getColNbEnCave());
				  }
				  else{
					  int index = appellationList.indexOf(cur.getColAppellation());
					  appellationCount.set(index, appellationCount.get(index)+(int)cur.getColNbEnCave());
				  }
			  }
	  	      cur.moveToNext();
		  }
		  for (int i=0;i<appellationList.size();i++){
			  message+=appellationList.get(i)+ " : "+appellationCount.get(i)+"\n"; 
		  }
		  //Remove last \n character
	      message=message.substring(0,message.length()-1);
	  }
	   catch (Exception e)
	   {
		   message += e.toString();
	   }
	   finally
	   {
		 if (cur != null)
		     cur.close();
		 if (db != null)
			 db.close();		   	   
	   }
	  return message;
  }
  
  @Override
  protected OverlayItem createItem(int i) {
    return(points.get(i));
  }

  @Override
  public int size() {
    return(points == null ? 0:points.size());
  }
  
  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	  // Dismissal waits for populated, so the dialog covers the whole background load.
	  if (populated && dialog.isShowing())
          dialog.dismiss();
	  if (populated && visible) {
	      if (points != null){
	    	  Projection projection = mapView.getProjection();
	    	  // Text is drawn before super.draw, so markers paint over any overlap.
	    	  for(OverlayItem item : points){
	    		  DrawText(canvas,projection,item); 
	    	  }
	      }
	      super.draw(canvas, mapView, shadow);
	  }
  }
  
  private void DrawText(Canvas canvas,Projection projection, OverlayItem item)
  {
	  // The black stroked paint draws an outline, then the orange fill paint draws over it at the
	  // same spot, giving outlined text.
	  Paint lp = new Paint();
      lp.setARGB(255, 0, 0, 0);
      lp.setTextAlign(Paint.Align.CENTER);
      lp.setTextSize(FontSize);
      lp.setTypeface(Typeface.DEFAULT_BOLD);
      lp.setStyle(Paint.Style.STROKE);
      lp.setStrokeWidth(2);
      
      Paint tp = new Paint();
      tp.setARGB(255, 255, 119, 73);
      tp.setTextAlign(Paint.Align.CENTER);
      tp.setTextSize(FontSize);
      tp.setTypeface(Typeface.DEFAULT_BOLD);
      
      
      GeoPoint gp = item.getPoint();
      Point p = projection.toPixels(gp, null);
      	  
	  
	  String[] items = item.getTitle().split("#");	  
	  
	  int count=0;
	  for(String str: items){
	      int X=p.x;
	      int Y=p.y+this.iconSize.height()+count*FontSize;
	      canvas.drawText(str, X, Y, lp);
	      canvas.drawText(str, X, Y, tp);	  
	      count+=1;
	  }
  }
  
  public void run(){
      // Runs on the background thread started by the constructor.
      InitItem(context);
      populated = true;
      // postInvalidate can be called off the UI thread and makes the map call draw again, which
      // then sees populated.
      map.postInvalidate();
  }
  
  public void setVisible(Boolean in_visible){
	  // Redraws only when the value changes.
	  if (visible != in_visible){
          visible=in_visible;
          map.postInvalidate();
	  }
  }
  
}
