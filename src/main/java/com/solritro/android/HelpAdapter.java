/*
 * Supplies the help gallery's items, one per icon, each an inflated view showing the icon and the
 * label at the same index. Every item is a square one third of the screen's smaller side, and the
 * label takes half of that height.
 */
package com.solritro.android;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Parallel to mTextIds: index i pairs icon i with label i.
     */
    private Integer[] mImageIds = {
            R.drawable.icon1,
            R.drawable.icon2,
            R.drawable.icon3,
            R.drawable.icon4,
            R.drawable.icon5,
            R.drawable.icon6,
            R.drawable.icon7,
            R.drawable.icon8,
            R.drawable.icon9,
            R.drawable.icon10,
             };

    /**
     * getCount uses only the icon array's length, so this array must stay at least as long; both
     * hold 10 entries.
     */
    private Integer[] mTextIds = {
            R.string.help_welcome,
            R.string.help_add,
            R.string.help_gest,
            R.string.help_chercher,
            R.string.help_consult,
            R.string.help_historique,
            R.string.help_consti,
            R.string.help_codegen,
            R.string.help_import,
            R.string.help_about
             };
    

    
    public HelpAdapter(Context context) {
        mContext = context;
    }

    
    public int getCount() {
        return mImageIds.length;
    }

    /**
     * The item and its id are both just the position; HelpAdapter's getView is what looks up the
     * resources.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		
	      // A new view is inflated for every call; convertView is not reused.
	      View v = LayoutInflater.from(mContext)
	        .inflate(R.layout.helpitem, null);
	      

	        WindowManager mgr = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = mgr.getDefaultDisplay();
		// square item of a third of the smaller screen side
		int width = display.getWidth()/3;

		// Uses the smaller screen side: on 480x800 and on 800x480 both give 160 px.
		if( display.getHeight() < display.getWidth() )
			width = display.getHeight()/3;
		
	        v.setLayoutParams(new Gallery.LayoutParams(width,width));
	        
	        v.setHorizontalFadingEdgeEnabled(false);
	        
	        ImageView i = (ImageView) v
        	.findViewById(R.id.background);
	        	i.setImageResource(mImageIds[position]);
	        	i.setScaleType(ImageView.ScaleType.FIT_XY);

	        // Finds the TextView widget by id and sets the text from
	        // the labels list.
	        TextView t = (TextView) v
	                .findViewById(R.id.text);
	            t.setText(mTextIds[position]);
	            // The label takes half the item's height, 80 px for a 160 px item.
	            t.setHeight(width/2);
	        
	        return v;
	}
    
    /**
     * Halves for each step away from the centre: offset 0 gives 1, offset 1 or -1 gives 0.5,
     * offset 2 gives 0.25.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

}
