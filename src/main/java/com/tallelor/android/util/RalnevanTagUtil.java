/*
 * Tags the device in the Ralnevan service with its hardware traits and with its current city and
 * country. update does nothing unless RalnevanSDK.getXidKey returns a key. When it gets one, it
 * adds the tablet, Android version, model and brand tags right away, then asks RalnevanLocation
 * for a fix. The listener reverse-geocodes that fix and compares the city and country with the
 * values kept in the lastLocalityFile preferences. It untags the stored value and tags the new
 * one, so each device carries one city tag and one country tag from this code.
 */
package com.tallelor.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;

import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the device's Ralnevan tags in line with its current city, country and hardware, remembering
 * the last city and country in shared preferences so a move swaps the old tag for the new one.
 */
public class RalnevanTagUtil {
	/**
	 * Both stored keys live in this preference file, and what they hold decides whether a later
	 * fix changes any tag.
	 */
	private static final String PREFS_NAME = "lastLocalityFile";
	private static final String LAST_LOCALITY = "lastLocality";
	private static final String LAST_LOCALITY_COUNTRY = "lastLocalitycountry";
	
	/**
	 * The hardware tags are sent before the location request, so they go out even if the fix never
	 * completes. A second call adds them again rather than replacing them.
	 */
	public static void update(final Context context,final Boolean isTablet){
		Log.d("splashscreenactivity","updateLocForRalnevan:1.1");
		if(RalnevanSDK.getXidKey(context)!=null){
		Log.d("splashscreenactivity","updateLocForRalnevan:1.2");
		RalnevanLocation.LocationUpdateListener locationUpdateListener=new RalnevanLocation.LocationUpdateListener()
		{
			
			@Override
			public void onUpdateComplete(boolean success, Location location) {
				Log.d("splashscreenactivity","updateLocForRalnevan:1.3");
				// Locking on the class makes callbacks from separate update calls run one at a
				// time, so each one reads the preference the previous one wrote before it untags
				// or tags.
				synchronized(RalnevanTagUtil.class)	{
						Log.d("splashscreenactivity","updateLocForRalnevan:2 me success"+(success?"yes":"no"));
					if(success && context!=null){
						Log.d("splashscreenactivity","updateLocForRalnevan:3");
						// Locale.US fixes the language of the returned place names, so the same
						// place yields the same city tag whatever the device locale is.
						Geocoder gcd = new Geocoder(context, Locale.US);
						List<Address> addresses;
						try{
							Log.d("splashscreenactivity","updateLocForRalnevan:4");
							// At most one address is requested, and that first address supplies
							// both the city and the country.
							addresses = gcd.getFromLocation(location.getLatitude(), 
									location.getLongitude(), 1);
							if(addresses.size() >0)
								if(addresses.get(0).getLocality() != null){
									Log.d("splashscreenactivity","updateLocForRalnevan:5");
									
									String lastLocality=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_LOCALITY, null);
									
									String me_city=addresses.get(0).getLocality();
									Log.d("splashscreenactivity","updateLocForRalnevan:5.1 me city :"+me_city);
									// A tag is only changed when the city differs from the stored
									// one, so repeated fixes in the same city make no Ralnevan calls.
									if(lastLocality==null || !lastLocality.equals(me_city)){
										Log.d("splashscreenactivity","updateLocForRalnevan:6 me city :"+me_city);
										// The first named city has no stored value to untag. If
										// nocity was stored, it is untagged like any other value,
										// for example nocity then Paris removes city:nocity and
										// adds city:Paris.
										if(lastLocality!=null){
											Log.d("splashscreenactivity","updateLocForRalnevan:7");
											// remove the tag that was added for the previous city
											RalnevanSDK.unTag(context, "city:"+lastLocality);	
										}
										RalnevanSDK.addTag(context, "city:"+me_city);
										context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(LAST_LOCALITY, me_city).commit(); 
									}
							
								}
							
							
							// The country check runs separately from the city check, so an address
							// with a country code but no locality still updates the country tag.
							if(addresses.size() >0)
							if(addresses.get(0).getCountryCode() != null){
								Log.d("splashscreenactivity","updateLocForRalnevan:5");
								
								String lastLocalityCountry=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_LOCALITY_COUNTRY, null);
								
								// For example, a stored DE and a fix giving FR untags country:DE,
								// tags country:FR and stores FR. A second fix giving FR then makes
								// no SDK call.
								String me_country=addresses.get(0).getCountryCode();
								Log.d("splashscreenactivity","updateLocForRalnevan:5.1 me country :"+addresses.get(0).getCountryCode());
								 if(lastLocalityCountry==null || !lastLocalityCountry.equals(me_country)){
									Log.d("splashscreenactivity","updateLocForRalnevan:6 me city :"+me_country);
									if(lastLocalityCountry!=null){
										Log.d("splashscreenactivity","updateLocForRalnevan:7");
										// remove the tag that was added for the previous country
										RalnevanSDK.unTag(context, "country:"+lastLocalityCountry);	
									}
									RalnevanSDK.addTag(context, "country:"+me_country);
									context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(LAST_LOCALITY_COUNTRY, me_country).commit(); 
								}
						
							}
							
						}catch (IOException e){
							
						}
					}else{
						// A placeholder is written only when nothing is stored yet. A failed
						// update therefore never overwrites a real city or country, and a later
						// successful fix replaces the placeholder.
						if((context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_LOCALITY, null))==null){
									Log.d("splashscreenactivity","updateLocForRalnevan:vazi city:"+"nocity");
									RalnevanSDK.addTag(context, "city:"+"nocity");
									context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(LAST_LOCALITY, "nocity").commit();
						}
						if((context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_LOCALITY_COUNTRY, null))==null){
							Log.d("splashscreenactivity","updateLocForRalnevan:vazi country:"+"nocountry");
							RalnevanSDK.addTag(context, "country:"+"nocountry");
							context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(LAST_LOCALITY_COUNTRY, "nocountry").commit();
				}
						
						
					}
				}	
			}
		};
		Log.d("splashscreenactivity",	"updateIsTablet vazi : "+isTablet);
		Log.d("splashscreenactivity","updateAndroidVersion vazi : "+Build.VERSION.SDK_INT);
		Log.d("splashscreenactivity","update MODEL vazi : "+Build.MODEL);
		Log.d("splashscreenactivity","update BRAND vazi : "+Build.BRAND);

		RalnevanSDK.addTag(context, "tablet:"+(isTablet?"yes":"no"));
		RalnevanSDK.addTag(context, "androidversion:"+ Build.VERSION.SDK_INT);
		RalnevanSDK.addTag(context, "model:"+ Build.MODEL);
		RalnevanSDK.addTag(context, "brand:"+ Build.BRAND);
		
		// The timeout is in milliseconds: 2*60*1000 = 120000, or two minutes.
		int timeout=2*60*1000;
		RalnevanLocation xtl = new RalnevanLocation(context);
		xtl.updateLocation(timeout, locationUpdateListener);
		}
	
	}
}
