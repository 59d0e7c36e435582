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
import java.util.List;

/**
 * An {@link ItemizedOverlay} showing, for each country of the cellar, a marker
 * labelled with the number of bottles stored from that country.
 */
public class StatOverlay extends ItemizedOverlay<OverlayItem> implements Runnable
{

    /**
     * Label text size in pixels, also used as the line spacing between label lines.
     */
    private final static int FontSize = 30;
    
	/** The handler used to generate a message into the UI */
	private Handler handler = new Handler();
    
    /** Indicates if the array of items has been set. */
	private Boolean populated = false;

    private MapView map = null;
    
    /** Indicates if the overlay is visible or not. */
    private Boolean visible = true;
    
    /**
     * The array used to generate the type of item's representation we want to
     * draw.
     */
    private ArrayList<OverlayItem> points = null;

    /**
     * Contains the item that the user has selected by tapping on the map.
     */
    private OverlayItem selectedPoint = null;

    private Context context;
    
    private Rect iconSize;

    /**
     * Shows a loading dialog and starts building the items in a background
     * thread.
     * 
     * @param ctx
     *            the context.
     * @param defaultMarker
     *            the default marker displayed to represent items on the map.
     * @param mapView
     *            the map the overlay is drawn on.
     */
    public StatOverlay(Context ctx, Drawable defaultMarker, MapView mapView) {
        // boundCenterBottom places the bottom centre of the marker on the item's point.
        super(boundCenterBottom(defaultMarker));
        
        context = ctx;
        // Read after boundCenterBottom, so the height is the marker's height, used to put labels
        // below it.
        iconSize = defaultMarker.getBounds();
        map = mapView;
        
    	// Dismissed from draw once the items are populated.
    	dialog = ProgressDialog.show(this.context, context.getString(R.string.Chargement), 
    			context.getString(R.string.Chargement), true);
    	
		// Counting and geocoding run on this thread instead of the UI thread.
		new Thread(this).start();
    }

    /**
     * Counts the bottles in the cellar per country, geocodes each country
     * holding bottles and generates the points to display on the map, then
     * calls {@link ItemizedOverlay#populate()}.
     */
    private void InitItem(Context context) {
    	VinDatabase vindb = null;
    	WineCursor cur = null;
    	
        try{
        	vindb = new VinDatabase(context);
        	cur = vindb.getWines(WineCursor.SortBy.pays);
        	
        	ArrayList<String> ListOfLabel = new ArrayList<String>();
        	// Distinct countries in first-seen order; the index of each one is also its slot in
        	// nbBottle.
        	for(int i = 0;i < cur.getCount(); i++)
        	{
        		if(!ListOfLabel.contains(cur.getColPays()))
        			ListOfLabel.add(cur.getColPays());
        		cur.moveToNext();
        	}
        	
        	
        	// nbBottle[i] totals the bottles for ListOfLabel.get(i). Rows France 2, Italy 3,
        	// France 4 give [France, Italy] and [6, 3].
        	int nbBottle[] = new int[ListOfLabel.size()];
        	int bottleCount = 0;
        	for(int i = 0;i < nbBottle.length;i++)
        		nbBottle[i] = 0;
        	
        	// Rewinds for the second pass over the same cursor.
        	cur.moveToFirst();
        	for(int i = 0;i < cur.getCount(); i++)
        	{
        		for(int i2 = 0;i2 < nbBottle.length;i2++)
        		{
            		if(cur.getColPays().equals(ListOfLabel.get(i2)))
            		{
            			nbBottle[i2] += cur.getColNbEnCave();
            			break;
            		}
        		}
        		cur.moveToNext();
        	}
        	
        	Geocoder gc = new Geocoder(context);
        	points = new ArrayList<OverlayItem>(ListOfLabel.size());
        	for(String s : ListOfLabel)
        	{
        		// Countries with no bottles are not geocoded. bottleCount still advances for every
        		// label so it stays aligned with nbBottle.
        		if(nbBottle[bottleCount] > 0)
        		{
        			// Only one result is asked for, and a country the geocoder can't find gets no
        			// marker.
        			List<Address> lsgeoPosLocation = gc.getFromLocationName(s, 1);
        			if(lsgeoPosLocation.size() == 1)
        			{
        				Address add = lsgeoPosLocation.get(0);
        				String info = nbBottle[bottleCount] + "";
        				// The title holds the count and the snippet the country, which
        				// FormatTapMessage looks up. GeoPoint takes microdegrees, so 48.85 becomes
        				// 48850000.
        				OverlayItem item = new OverlayItem(new GeoPoint((int) (add.getLatitude() * 1E6), (int) (add.getLongitude() * 1E6)), info, s);
        				points.add(item);
        			}
        		}
        		bottleCount++;
        	}
        	
        	points.trimToSize();
        }
        catch(Exception ex)
        {
        	// After a failure, points may be null or partly filled.
        	Log.e("InitItem exception" , ex.toString());
        	
        }
        finally
        {
        	if(cur != null)
        		cur.close();
        	if(vindb != null)
        		vindb.close();
        	// populate runs even after a failure; size() returns 0 while points is null.
        	populate();
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Remembers the tapped item and shows its details to the user.
     * </p>
     */
    @Override
    protected boolean onTap(int index) {
        if (visible && points != null) {
            selectedPoint = points.get(index);
        	// Show the message on the UI thread
            handler.post(new Runnable() {
                public void run() {
                    showSelectedMessage();
                }
            });

        }
        // Returning false leaves the tap unconsumed.
        return false;
    }

    /**
     * A handy method to output the message to the user.
     */
    synchronized public void showSelectedMessage() {
        
    	String message = FormatTapMessage(selectedPoint);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();    	

    }
    
    /**
     * Lists per-colour bottle totals for the tapped country, one "colour : count" line each.
     * nbBottle follows the order of ListOfCouleur.
     */
    private String FormatTapMessage(OverlayItem selectedPoint)
    {
        String ret = "";
    	
    	String Pays = selectedPoint.getSnippet();
    	
    	VinDatabase vindb = null;
    	WineCursor cur = null;
    	
    	try{
        	vindb = new VinDatabase(context);
        	cur = vindb.getWines(WineCursor.SortBy.pays);
        	
        	ArrayList<String> ListOfCouleur = Utils.getConcacPrefAndArray(context, R.array.couleur, Utils.RemoveSpaceFromString("Couleur")); 
        	int nbBottle[] = new int[ListOfCouleur.size()];
        	for(int i = 0;i < ListOfCouleur.size();i++)
        		nbBottle[i] = 0;
        	
        	for(int i = 0;i < cur.getCount(); i++)
        	{
        		// count is the index of the matching colour and restarts for every row.
        		int count = 0;
        		if(cur.getColPays().equals(Pays))
        		{
                	for(String s : ListOfCouleur)
                    {
                		if(cur.getColCouleur().equals(s))
                		{
                			nbBottle[count] += cur.getColNbEnCave();
                			break;
                		}
                		count++;
                    }
        		}
        		cur.moveToNext();
        	}
        	
        	for(int i = 0;i < ListOfCouleur.size();i++)
            {
        		if(nbBottle[i] > 0)
        			ret += ListOfCouleur.get(i) + " : " + nbBottle[i] + "\n";
            }
        	// Drops the last newline. When nothing matched, ret stays empty.
        	if(ret.length() > 0)
        		ret = ret.substring(0, ret.length() - 1 );
        	
    	}
        catch(Exception ex)
        {
        	// A failed read shows its error instead of an empty message.
        	ret = ex.toString();
        }
        finally
        {
        	if(cur != null)
        		cur.close();
        	if(vindb != null)
        		vindb.close();
        }
    	    	
    	return ret;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns the overlay item at the given index of the points array.
     * </p>
     */
    @Override
    protected OverlayItem createItem(int i) {
        return points.get(i);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns the size of the points array.
     * </p>
     */
    @Override
    public int size() {
        return (points == null) ? 0 : points.size();
    }

	@Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    	
    	// The first draw after population closes the loading dialog on the UI thread.
    	if(populated == true && dialog.isShowing())
    		dialog.dismiss();
    	
    	if(populated == true && visible == true)
        {
    		if(populated == true && points != null)
    		{	            
	            // Labels are drawn before super.draw, so markers sit on top of them.
	            for (OverlayItem item : points) {
	            	DrawText(canvas, mapView.getProjection(), item);
	            }
    		}
    		super.draw(canvas, mapView, shadow);
        }
    }
	
    private void DrawText(Canvas canvas, Projection projection, OverlayItem item)
    {
        // A black stroke is drawn first and the coloured fill over it, giving outlined text.
        Paint paintOutLine = new Paint();
        paintOutLine.setARGB(255, 0, 0, 0);//Black
        paintOutLine.setTextAlign(Paint.Align.CENTER);
        paintOutLine.setTextSize(FontSize);
        paintOutLine.setTypeface(Typeface.DEFAULT_BOLD);
        paintOutLine.setStyle(Paint.Style.STROKE);
        paintOutLine.setStrokeWidth(2);

        Paint paint = new Paint();
        paint.setARGB(255, 255, 119, 73);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(FontSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        
        GeoPoint location = item.getPoint();
        Point screenPts = projection.toPixels(location, null);
        
        String title = item.getTitle();
        // Each "#"-separated part gets its own line. With a y of 100 and a 40-pixel icon, the
        // second line lands at 100 + 40 + 30 = 170.
        String[] allTitle = title.split("#");
        
        int count = 0;        
        for(String s :  allTitle)
        {
            int PosX = screenPts.x;
            int PosY = screenPts.y + iconSize.height() + (count * FontSize); 
            
        	canvas.drawText(s, PosX, PosY, paintOutLine);
            canvas.drawText(s, PosX, PosY, paint);
            
            count++;
        }
    }
	
	@Override
	public void run() {
		InitItem(context);
		// Set only after InitItem so draw never dismisses the dialog early. postInvalidate is the
		// redraw call that works from a non-UI thread.
		populated = true;
		map.postInvalidate();
	}
	
	public void setVisible(Boolean shouldShow) {
        // Redraws only when visibility changes.
        if (visible != shouldShow) {
            visible = shouldShow;
            map.postInvalidate();
        }
    }

	private ProgressDialog dialog;
}
