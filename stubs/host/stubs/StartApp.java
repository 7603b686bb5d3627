/*
 * The start: runs the real app under Robolectric, on the stand-ins of this folder, as a phone
 * would run it. It fills the media library from the songs file (system property "songs"), starts
 * the web stand-in, launches the manifest's launcher activity, lets it bind and start its
 * services, then saves a screenshot to target/start-screen.png and prints the texts shown.
 *
 *     mvn -q test -Dtest=StartApp -Dsongs=stubs/songs.txt
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class, qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch(new File(System.getProperty("songs", "stubs/songs.txt")));
        File png = new File("target/start-screen.png");
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Texts on the screen:");
        printTexts(activity.getWindow().getDecorView());
    }

    /** The web stand-in of the last launch; stopping it takes the phone offline. */
    public static WebServices web;

    /**
     * Starts the stand-ins and the launcher activity, and waits until the screen has filled.
     */
    public static Activity launch(File songs) throws Exception {
        MediaLibrary.install(songs);
        web = WebServices.startForApp(new File("stubs/catalogue.json"));
        AndroidHost.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AndroidHost.settle(1500);
        return activity;
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
