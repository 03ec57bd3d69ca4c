/*
 * Stand-in for the phone: runs the app in Robolectric as a phone would. It puts pictures on the
 * phone's external storage (those of the folder named on the command line, or a few it makes in
 * two folders), registers the media-store stand-in over them, grants the storage permission as the
 * user would, launches the manifest's LAUNCHER activity, lets the 3 s splash pass, then prints the
 * main screen's title and each album with its count and saves a screenshot of it.
 *
 *   mvn -B -q test-compile exec:java -Dexec.args="[pictures folder] [screenshot.png]"
 */
package phone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a Robolectric test so the app gets an emulated Android runtime; the qualifiers give a
 * 480 by 800 dp screen, and native graphics mode makes Bitmap drawing and compression produce real
 * pixels for both the sample pictures and the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class PhoneStart {

    /**
     * Arguments reach the test through system properties because JUnitCore creates the test class
     * itself and passes it nothing; an empty pictures property means sample pictures are made
     * instead. The exit status is 0 only when the test passed, after each failure's trace has gone
     * to stderr.
     */
    public static void main(String[] args) {
        System.setProperty("phone.pictures", args.length > 0 ? args[0] : "");
        System.setProperty("phone.screenshot", args.length > 1 ? args[1] : "target/main-screen.png");
        Result result = JUnitCore.runClasses(PhoneStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        String pictures = System.getProperty("phone.pictures", "");
        if (pictures.isEmpty()) {
            // Three 64x64 solid-colour JPEGs in two folders give the media store two buckets,
            // named after their parent folders: Camera with two files and Holiday with one.
            makePicture(new File(storage, "DCIM/Camera/IMG_1.jpg"), Color.RED);
            makePicture(new File(storage, "DCIM/Camera/IMG_2.jpg"), Color.GREEN);
            makePicture(new File(storage, "Pictures/Holiday/beach.jpg"), Color.BLUE);
        } else {
            // The folder's tree is copied under Pictures with its subfolders kept, so each
            // subfolder becomes a bucket of its own, and files directly in the folder land in the
            // Pictures bucket.
            copy(new File(pictures), new File(storage, "Pictures"));
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity comes from the manifest's intent filters, not from a fixed class
        // name; the first match is used.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        // Robolectric shows no permission dialog, so the permissions are granted directly and the
        // splash's result callback is then called by hand, as if the user had accepted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(257, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = null;
        // Polls for up to 10 s of wall-clock time, in 100 ms steps, until the splash starts an
        // activity with an explicit component.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
            // the permission request goes to the system, not to this app
            if (next != null && next.getComponent() == null) next = null;
        }
        // Robolectric does not start the activity named in the intent, so it is built here from
        // that intent; visible() attaches its window so its views are laid out and can be drawn.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        AdapterView<?> albums = null;
        // Each pass idles the main looper so that posted work runs; the wait ends once the album
        // grid has an adapter with at least one item, or after 10 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            albums = main.findViewById(id(main, "gvAlbumName"));
            if (albums != null && albums.getAdapter() != null && albums.getAdapter().getCount() > 0) break;
        }
        System.out.println("Title: " + ((TextView) main.findViewById(id(main, "txtToolbarTitle"))).getText());
        View screen = main.getWindow().getDecorView();
        // Glide decodes the covers on its own threads; give them a moment to arrive
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !coversShown(albums, id(main, "imgAlbum")); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the rows the grid has laid out as children are printed, not every adapter item.
        for (int i = 0; albums != null && i < albums.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts((ViewGroup) albums.getChildAt(i), texts);
            System.out.println("Album: " + String.join("  ", texts));
        }
        // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
        // window, toolbar included.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("phone.screenshot", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void makePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Recurses through directories; Files.copy throws if a target file already exists.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath());
        }
    }

    /**
     * Also true when there is no grid or it has no rows, which ends the cover wait at once.
     */
    private static boolean coversShown(AdapterView<?> albums, int cover) {
        for (int i = 0; albums != null && i < albums.getChildCount(); i++) {
            if (((ImageView) albums.getChildAt(i).findViewById(cover)).getDrawable() == null) return false;
        }
        return true;
    }

    /**
     * getIdentifier gives 0 when no id of that name exists in the app's package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Depth-first, so texts come in layout order; only visible TextViews are collected, though
     * hidden groups are still searched.
     */
    private static void texts(ViewGroup group, List<String> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) out.add(((TextView) child).getText().toString());
            else if (child instanceof ViewGroup) texts((ViewGroup) child, out);
        }
    }
}
