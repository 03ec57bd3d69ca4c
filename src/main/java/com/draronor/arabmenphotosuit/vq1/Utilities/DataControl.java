/*
 * Builds the fixed menu data for the photo editor and turns a filter position into a GPUImage
 * filter. Every fetch method returns a new list filled in a fixed order, so the position of an
 * entry is set by the order of the add calls. fetchFilterData has 21 entries and applyFilter has
 * one case for each index from 0 to 20, so a position from that list selects one filter. No state
 * is shared between calls.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.draronor.arabmenphotosuit.vq1.Models.Control;
import com.draronor.arabmenphotosuit.vq1.Models.Crop;
import com.draronor.arabmenphotosuit.vq1.Models.Filter;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.filters.IF1977Filter;
import com.draronor.arabmenphotosuit.vq1.filters.IFBrannanFilter;
import com.draronor.arabmenphotosuit.vq1.filters.IFEarlybirdFilter;
import com.draronor.arabmenphotosuit.vq1.filters.IFInkwellFilter;
import com.draronor.arabmenphotosuit.vq1.filters.IFSierraFilter;
import com.draronor.arabmenphotosuit.vq1.filters.IFToasterFilter;
import com.draronor.arabmenphotosuit.vq1.filters.IFXprollFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class DataControl {

    /**
     * Returns the five security questions in insertion order, positions 0 to 4. A new list is
     * built on each call, so a caller can change its copy without affecting later calls.
     */
    public static ArrayList<String> fetchQue(){
        ArrayList<String> que = new ArrayList<>();

        que.add("What was your childhood nickname?");
        que.add("What is your favorite color?");
        que.add("In which city were you born?");
        que.add("What is your dream job?");
        que.add("What is your favorite movie?");

        return que;
    }

    /**
     * Seven editing controls, each pairing an icon drawable with its label, from "Filter" at
     * position 0 to "Hue" at position 6.
     */
    public static ArrayList<Control> fetchControl(){
        ArrayList<Control> mData  = new ArrayList<>();
        mData.clear();
        mData.add(new Control(R.drawable.btn_filter,"Filter"));
        mData.add(new Control(R.drawable.btn_crop,"Crop"));
        mData.add(new Control(R.drawable.btn_brightness,"Brightness"));
        mData.add(new Control(R.drawable.btn_contrast,"Contrast"));
        mData.add(new Control(R.drawable.btn_blur,"Blur"));
        mData.add(new Control(R.drawable.btn_saturation,"Saturation"));
        mData.add(new Control(R.drawable.btn_hue,"Hue"));
        return mData;
    }

    /**
     * Twenty-one filter thumbnails with labels, with "Original" at position 0. The index of each
     * entry is the id that applyFilter expects.
     */
    public static ArrayList<Filter> fetchFilterData(){
        ArrayList<Filter> mData = new ArrayList<>();
        mData.add(new Filter(R.drawable.filter_thumb_1,"Original"));
        mData.add(new Filter(R.drawable.filter_thumb_2,"Tropic"));
        mData.add(new Filter(R.drawable.filter_thumb_3,"Valencia"));
        mData.add(new Filter(R.drawable.filter_thumb_4,"Nashville"));
        mData.add(new Filter(R.drawable.filter_thumb_5,"B&W"));
        mData.add(new Filter(R.drawable.filter_thumb_6,"Lomo"));
        mData.add(new Filter(R.drawable.filter_thumb_7,"Autumn"));
        mData.add(new Filter(R.drawable.filter_thumb_8,"Fresh"));
        mData.add(new Filter(R.drawable.filter_thumb_9,"Elegance"));
        mData.add(new Filter(R.drawable.filter_thumb_10,"Mellow"));
        mData.add(new Filter(R.drawable.filter_thumb_11,"Time"));
        mData.add(new Filter(R.drawable.filter_thumb_12,"Earlybird"));
        mData.add(new Filter(R.drawable.filter_thumb_13,"Dark"));
        mData.add(new Filter(R.drawable.filter_thumb_14,"Retro"));
        mData.add(new Filter(R.drawable.filter_thumb_15,"Twilight"));
        mData.add(new Filter(R.drawable.filter_thumb_16,"Inkwell"));
        mData.add(new Filter(R.drawable.filter_thumb_17,"Rise"));
        mData.add(new Filter(R.drawable.filter_thumb_18,"Myth"));
        mData.add(new Filter(R.drawable.filter_thumb_19,"Soft"));
        mData.add(new Filter(R.drawable.filter_thumb_20,"Sweet"));
        mData.add(new Filter(R.drawable.filter_thumb_21,"Forest"));
        return mData;
    }
    /**
     * Ids 0 to 7 construct a dedicated filter object; 0 is the plain GPUImageFilter, which leaves
     * the image unchanged. Ids 8 to 20 configure the single lookup filter with a table bitmap and
     * return from inside the switch. Any other id falls to default and yields null. For example,
     * id 9 decodes pf3 into the lookup filter, while id 21 or -1 returns null.
     */
    public static GPUImageFilter applyFilter(Activity activity, int id){
        GPUImageFilter filter ;
        // Created before the switch so that each lookup case only has to attach its table. It is
        // discarded when id is 0 to 7 or out of range.
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        switch (id){
            case 0:
                filter = new GPUImageFilter();
                break;
            case 1:
                // The activity is passed in so these filters can load their own resources.
                filter = new IF1977Filter(activity);
                break;
            case 2:
                filter = new IFBrannanFilter(activity);
                break;
            case 3:
                filter = new IFEarlybirdFilter(activity);
                break;
            case 4:
                filter = new IFInkwellFilter(activity);
                break;
            case 5:
                filter = new IFSierraFilter(activity);
                break;
            case 6:
                filter = new IFToasterFilter(activity);
                break;
            case 7:
                filter = new IFXprollFilter(activity);
                break;
            case 8:
                // Decodes a new bitmap from the drawable on every call, and nothing here caches
                // it. decodeResource returns null when the resource cannot be decoded.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf2));
                return lookupFilter;
            case 9:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf3));
                return lookupFilter;
            case 10:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf6));
                return lookupFilter;
            case 11:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf8));
                return lookupFilter;
            case 12:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf10));
                return lookupFilter;
            case 13:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf11));
                return lookupFilter;
            case 14:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf12));
                return lookupFilter;
            case 15:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf14));
                return lookupFilter;
            case 16:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf17));
                return lookupFilter;
            case 17:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf18));
                return lookupFilter;
            case 18:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf24));
                return lookupFilter;
            case 19:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf28));
                return lookupFilter;
            case 20:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.pf32));
                return lookupFilter;
            // Ids outside 0 to 20 reach this branch, so callers must handle a null filter.
            default:
                filter = null;
                break;
        }


        return filter;
    }



    /**
     * Ten crop presets. The two ints after each label repeat the ratio in label order, for example
     * 16 and 9 for "16:9". The "Original" entry carries 10 and 10 instead.
     */
    public static ArrayList<Crop> fetchCrop(){
        ArrayList<Crop> mData = new ArrayList<>();
        mData.add(new Crop(R.drawable.crop_original_btn,"Original",10,10));
        mData.add(new Crop(R.drawable.crop_1_1_btn,"1:1",1,1));
        mData.add(new Crop(R.drawable.crop_5_4_btn,"5:4",5,4));
        mData.add(new Crop(R.drawable.crop_4_5_btn,"4:5",4,5));
        mData.add(new Crop(R.drawable.crop_4_3_btn,"4:3",4,3));
        mData.add(new Crop(R.drawable.crop_3_4_btn,"3:4",3,4));
        mData.add(new Crop(R.drawable.crop_3_2_btn,"3:2",3,2));
        mData.add(new Crop(R.drawable.crop_2_3_btn,"2:3",2,3));
        mData.add(new Crop(R.drawable.crop_16_9_btn,"16:9",16,9));
        mData.add(new Crop(R.drawable.crop_9_16_btn,"9:16",9,16));
        return mData;
    }
}
