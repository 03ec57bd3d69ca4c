package com.draronor.arabmenphotosuit.vq1.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draronor.arabmenphotosuit.vq1.Models.Crop;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DataControl;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

/**
 * Crops the image at the path under Constants.INT_imgPath to one of the ratios of
 * DataControl.fetchCrop(): the largest centred rectangle of that ratio, or the whole image for
 * "Original". Done puts the result in Constants.cropBitmap and returns RESULT_OK.
 */
public class CropActivity extends AppCompatActivity {

    /** Longest side the image is decoded at, so large photos do not exhaust memory. */
    private static final int MAX_SIDE = 2048;

    private Activity activity = this;
    private ImageView imgCrop;
    private Bitmap original, cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        imgCrop = findViewById(R.id.imgCrop);

        original = decode(getIntent().getStringExtra(Constants.INT_imgPath));
        if (original == null) {
            Toast.makeText(activity, "Cannot open image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropped = original;
        imgCrop.setImageBitmap(cropped);

        LinearLayout llCropRatio = findViewById(R.id.llCropRatio);
        for (final Crop crop : DataControl.fetchCrop()) {
            Button button = new Button(activity);
            button.setText(crop.getName());
            button.setCompoundDrawablesWithIntrinsicBounds(0, crop.getImage(), 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Original" holds 10,10 like 1:1 holds 1,1, so it is told apart by its name.
                    cropped = crop.getName().equals("Original") ? original : cropCentre(original, crop.getX(), crop.getY());
                    imgCrop.setImageBitmap(cropped);
                }
            });
            llCropRatio.addView(button);
        }

        findViewById(R.id.btnCropDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.cropBitmap = cropped;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Decodes the file, halving its size until the longest side fits MAX_SIDE. Null if the file
     * is missing or not an image.
     */
    private static Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest x:y rectangle centred in the bitmap.
     */
    private static Bitmap cropCentre(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Compared as products, so no rounding decides which side is kept whole.
        if ((long) width * y > (long) height * x) {
            width = Math.max(1, height * x / y);
        } else {
            height = Math.max(1, width * y / x);
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }
}
