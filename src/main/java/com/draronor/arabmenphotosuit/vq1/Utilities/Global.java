/*
 * Holds app-wide static values shared by all code in the process: the storage folder, request
 * codes, intent extra keys, color resource ids, and mutable lists, flags and a bitmap. None of the
 * mutable fields is synchronized, and any class can replace or modify them at any time.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.Models.ImageAlbum;
import com.draronor.arabmenphotosuit.vq1.Models.Section;
import com.draronor.arabmenphotosuit.vq1.R;

import java.util.ArrayList;

public class Global {

  /**
   * Computed once, when the class loads. DATABASE_PATH on the next line reads this value, so this
   * field must stay above it. If the order were swapped, DATABASE_PATH would be built while this
   * field is still null and would become "null/".
   */
  public static String EXTERNAL_DIRECTORY =  Environment.getExternalStorageDirectory().getAbsolutePath() +"/PhotoGallery";
  public static String DATABASE_PATH=Global.EXTERNAL_DIRECTORY+"/";
  public static final String GALLERY = "PhotoGallery";
  public static final String FAVORITE = "Favorite";
  /**
   * The four request codes, 0x101 to 0x104, are distinct so that a result callback can tell the
   * requests apart.
   */
  public static final int REQUEST_CODE_PERMISSION_WRITE = 0x101;
  public static final int REQUEST_CODE_CROP_IMAGE = 0x102;
  public static final int REQUEST_IMAGE_CAPTURE = 0x103;
  public static final int REQUEST_IMAGE_EDITING = 0x104;
  public static String FIRSTTIME="firsttime";

    public  static boolean flagForFavorite=false;

    public  static boolean flagFavoriteChange=false;
    public  static int visibleLayout= View.VISIBLE;
    public  static int goneLayout= View.GONE;

    public static ArrayList<ImageAlbum> ALBUM_LIST_NEW=new ArrayList();
    public  static ArrayList<CustomMedia> CUSTOM_MEDIA_ARRAY_LIST = new ArrayList<>();


    public  static String INT_albumPosition="INT_albumPosition";
    public  static String INT_position="INT_position";
    /**
     * Has the same value as INT_position, so an extra stored under one key is read back under the
     * other.
     */
    public  static String INT_moment_position="INT_position";
    public  static String INT_albumName="INT_albumName";
    public  static String INT_bucketId="INT_bucketId";
    public  static String INT_mediaID="INT_mediaID";
    public  static String INT_imgPath="INT_imgPath";
    public  static String TIMESTAMP="INT_Timestamp";
    public  static String FROM_FAVOURITE="FromFavourite";

    /**
     * These hold color resource ids, not color values, and must be resolved through resources
     * before use.
     */
    public  static int normalColor = R.color.Button_Normal_Color;
    public  static int selectedColor = R.color.Button_Selected_Color;

    public static ArrayList<CustomMedia> IMAGE_LIST =new ArrayList<>();
    public static ArrayList<Section> SECTION_LIST=new ArrayList<>();

    public static ArrayList<CustomMediaPrivate> PRIVATE_IMAGE_LIST=new ArrayList<>();

    /**
     * Null until some code stores a cropped image here. Only one bitmap is held at a time.
     */
    public static Bitmap cropBitmap = null;

    public static final int largeImageWH = 800;
    public static final int smallImageWH = 250;
    public static final int bitmapSize = 900;

}
