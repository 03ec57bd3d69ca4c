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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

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
            makePicture(new File(storage, "DCIM/Camera/IMG_1.jpg"), Color.RED);
            makePicture(new File(storage, "DCIM/Camera/IMG_2.jpg"), Color.GREEN);
            makePicture(new File(storage, "Pictures/Holiday/beach.jpg"), Color.BLUE);
        } else {
            copy(new File(pictures), new File(storage, "Pictures"));
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(257, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        RecyclerView albums = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            albums = find(main.getWindow().getDecorView(), RecyclerView.class);
            if (albums != null && albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0) break;
        }
        System.out.println("Title: " + ((TextView) main.findViewById(main.getResources().getIdentifier("txtToolbarTitle", "id", app.getPackageName()))).getText());
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        for (int i = 0; albums != null && i < albums.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts((ViewGroup) albums.getChildAt(i), texts);
            System.out.println("Album: " + String.join("  ", texts));
        }
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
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

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(ViewGroup group, List<String> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) out.add(((TextView) child).getText().toString());
            else if (child instanceof ViewGroup) texts((ViewGroup) child, out);
        }
    }
}
