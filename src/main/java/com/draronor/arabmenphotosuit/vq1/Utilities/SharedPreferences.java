/*
 * Stores settings as strings in the private preference file "MyPref", using the key constants
 * declared here. The class shares its name with android.content.SharedPreferences, so the platform
 * types are written fully qualified.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.content.Context;

public class SharedPreferences {
  public static final String MyPref = "MyPref";
  public static final String FirstLaunch = "FirstLaunch";
  public static final String securityQue = "securityQue";
  public static final String securityAns = "securityAns";
  public static final String pinLock = "pinLock";

  public static final String privatesortType = "privatesortType";
  public static final String privatesortOrder= "privatesortOrder";

  public static final String albumsortType = "albumsortType";
  public static final String albumsortOrder = "albumsortOrder";
  /**
   * The key text begins with a space, so it names a different entry from "momentsortType" without
   * the space. The same holds for the next key.
   */
  public static final String momentsortType=" momentsortType";
  public static final String momentsortOrder=" momentsortOrder";
  public static final String oneTime="oneTime";
  public static final String sortType = "sortType";
  public static final String sortOrder = "sortOrder";

  public static final String slideintervalTime = "slideintervalTime";
  public static final String Multiple = "Multiple";
  public static final String gridColumn = "gridColumn";
  public static final String vibrate = "vibrate";
  public static final String brightness = "brightness";
  public static final String PlayVideoImd = "PlayVideoImd";

  public static final String FLAG="flag";

  /**
   * Returns "0" when the key is missing, so a caller cannot tell an absent key from a stored "0".
   */
  public static String getSharedPrefData(Context context, String key){
    android.content.SharedPreferences sharedpreferences = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
    return sharedpreferences.getString(key, "0");
  }

  public static void setSharedPrefData(Context context, String key, String value){
    android.content.SharedPreferences sharedpreferences = context.getSharedPreferences(MyPref, Context.MODE_PRIVATE);
    android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
    editor.putString(key, value);
    // commit writes to storage synchronously on the calling thread. Its boolean success result is
    // ignored here.
    editor.commit();
  }
}
