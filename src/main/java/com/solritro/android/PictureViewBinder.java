/*
 * Lets a SimpleAdapter put a Bitmap into an ImageView and a Double into a read-only RatingBar. Any
 * other pairing returns false, so the adapter falls back to its default binding.
 */
package com.solritro.android;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;

public class PictureViewBinder implements SimpleAdapter.ViewBinder {  
	  
    public boolean setViewValue(View view, Object data, String textRepresentation)  {  
    	boolean res=true;
           // The assignment in each condition sets res; the non-short-circuit & evaluates both
           // instanceof checks.
           if (res=(view instanceof ImageView & data instanceof Bitmap))
           {  
               ImageView iv = (ImageView) view; 
               Bitmap bm = (Bitmap) data; 
               iv.setImageBitmap(bm);
           }
           else if (res=(view instanceof RatingBar & data instanceof Double))
           {
        	   RatingBar rb=(RatingBar)view;
        	   // Indicator mode keeps the user from changing the displayed rating.
        	   rb.setIsIndicator(true);
               Double rating = (Double) data;             	   
        	   rb.setRating(rating.floatValue());
           }
                 return res;  
    }  
}
