/*
 * Supplies an advertisement image together with its click link. getNewPublicity returns the cached
 * ad from the "MyCellarPublicity" preferences and the private file pub.png while the stored end
 * date has not passed. Otherwise, when online, it asks the server for ads matching the country and
 * screen size. It then downloads the first ad's image into pub.png, saves its date and links, and
 * returns it from the cache. resetLastDate empties the date, which forces a server fetch on the
 * next call.
 */
package com.solritro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Time;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class PublicityManager
{
	/**
	 * An inner, non-static class, so each instance needs an enclosing PublicityManager;
	 * getClassPublicity and getPubFromPreference create one.
	 */
	public class Publicity
	{
		public String url;
		public Bitmap bitmap;
		public String onClickUrl;
		/**
		 * RFC 3339 text that parse3339 reads as the end of the ad's validity.
		 */
		public String lastDate;
	}

	/**
	 * Lets code outside this class, such as the XML parser, create empty Publicity objects.
	 */
	public static Publicity getClassPublicity()
	{
		PublicityManager publicityManager = new PublicityManager();
		return publicityManager.new Publicity();
	}

	public static Publicity getNewPublicity(Context context)
	{
		Publicity res=null;
		SharedPreferences pref = context.getSharedPreferences("MyCellarPublicity", Context.MODE_PRIVATE);
		final String dateString = pref.getString("LastDate", "");

		// An empty date, as left by resetLastDate, skips the cache check; a date that fails to
		// parse is caught and also falls through to a fetch.
		if (!dateString.equalsIgnoreCase(""))
		{
			Time dateDeFinPublicity = new Time();
			Time now = new Time();
			try
			{
				dateDeFinPublicity.parse3339(dateString);
				now.setToNow();

				// The stored publicity is still valid: no need to fetch a new one
				if (Time.compare(dateDeFinPublicity, now) >= 0)
					return getPubFromPreference(context);
			}
			catch (Exception e)
			{
			}
		}

		// When offline with no valid cache, the method returns null.
		if (RestClient.isOnline(context))
		{
			final String pays = Locale.getDefault().getCountry();
			final String size = getScreenSize(context);
			// Sends GET GetPublicity.php with parameters pays set to the device country and size
			// set to the screen size name.
			RestClient adressSite = new RestClient(Utils.getBaseAdresse() + "/GetPublicity.php");
			adressSite.AddParam("pays", pays);
			adressSite.AddParam("size", size);

			List<Publicity> listePub = null;
			// Any failure in the request or the parsing leaves listePub null, which is handled the
			// same as an empty answer.
			try
			{
				adressSite.Execute(RestClient.RequestMethod.GET);
				PublicityXmlParser publicityXmlParser = new PublicityXmlParser(adressSite.getResponse());
				listePub = publicityXmlParser.getPublicity();
			}
			catch (Exception e)
			{

			}
			if (listePub != null && listePub.isEmpty() == false)
			{
				Publicity firstPub = listePub.get(0);
				// A failed download keeps the stored dates and links, which match the image kept.
				if (!downloadFile(firstPub.url, context))
					return res;
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("LastDate", firstPub.lastDate);
				editor.putString("onClickUrl", firstPub.onClickUrl);
				editor.putString("url", firstPub.url);

				editor.commit();
				// The returned ad is read back from preferences, including the pub.png just
				// written.
				res = getPubFromPreference(context);
			}
			else
			{
				// Emptying the date makes the next call try the server again instead of the cache;
				// this call returns null.
				resetLastDate(context);
			}
		}
		return res; 
	}

	public static void resetLastDate(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("MyCellarPublicity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LastDate", "");
		editor.commit();
	}

	/**
	 * Maps the device's screen size bucket to the name sent to the server.
	 */
	private static String getScreenSize(Context context)
	{
		String size = "small";
		
		Configuration sysConfig = context.getResources().getConfiguration();
		
		try
		{
			// Any size not listed, including an undefined one, keeps the default "small".
			switch (sysConfig.screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK)
			{
		    	case Configuration.SCREENLAYOUT_SIZE_XLARGE :
		    		size = "xlarge";
		    		break;
		        case Configuration.SCREENLAYOUT_SIZE_SMALL:
		        	size = "small";
		            break;
		        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		        	size = "normal";
		            break;
		        case Configuration.SCREENLAYOUT_SIZE_LARGE:
		        	size = "large";
		            break;
		    }
			}
			catch (Exception e)
			{
				size = "normal";
			}
		
		return size;
	}

	private static Publicity getPubFromPreference(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("MyCellarPublicity", Context.MODE_PRIVATE);
		final PublicityManager publicityManager = new PublicityManager();
		Publicity pub = publicityManager.new Publicity();
		pub.url = pref.getString("url", "");
		pub.onClickUrl = pref.getString("onClickUrl", "");
		pub.lastDate = pref.getString("LastDate", "");
		FileInputStream fis = null;
		try
		{
			fis = context.openFileInput("pub.png");
		}
		catch (FileNotFoundException e)
		{
			// A missing pub.png empties the date, so the next getNewPublicity call fetches again.
			resetLastDate(context);
		}
		pub.bitmap = BitmapFactory.decodeStream(fis);
		try
		{
			if (fis != null)
				fis.close();
		}
		catch (IOException e)
		{
		}
		return pub;
	}

	/**
	 * Fetches the URL, decodes the response as a bitmap and re-encodes it as PNG into the private
	 * file pub.png. Returns false if any exception occurs along the way.
	 */
	private static boolean downloadFile(String fileUrl, Context context)
	{
		boolean downloaded = true;
		URL myFileUrl = null;
		try
		{
			myFileUrl = new URL(fileUrl);
		}
		catch (MalformedURLException e)
		{
			// A malformed URL leaves myFileUrl null; openConnection then throws inside the next
			// try, so the method returns false.
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream outputStream = null;
		try
		{
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);

			outputStream = context.openFileOutput("pub.png", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
		}
		catch (Exception e)
		{
			downloaded = false;
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
				if (outputStream != null)
					outputStream.close();
			}
			catch (IOException e)
			{
			}
			if (conn != null)
				conn.disconnect();
		}
		return downloaded;
	}
}
