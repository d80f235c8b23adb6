/*
 * The README's start command (mvn -B test -Dtest=StartApp), not a test of the app: starts the stand-in
 * server, launches the manifest's launcher activity under Robolectric, waits until the home screen
 * shows the latest reports, prints the texts on screen and saves a screenshot to
 * target/screenshots/home.png.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrolio.economics.R;
import com.dorrolio.economics.navdrawer.LatestReportsFragment;
import com.dorrolio.economics.navdrawer.TopFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + AppRouting.routeApp());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("launched " + splash.getClass().getSimpleName());

        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println("home screen " + home.getClass().getSimpleName());

        RecyclerView latest = waitFor(() -> {
            TopFragment top = (TopFragment) home.getSupportFragmentManager().findFragmentByTag(TopFragment.TAG);
            if (top == null) return null;
            for (Fragment f : top.getChildFragmentManager().getFragments()) {
                if (f instanceof LatestReportsFragment && f.getView() != null) {
                    RecyclerView rv = f.getView().findViewById(R.id.content_rv);
                    if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0) return rv;
                }
            }
            return null;
        });
        System.out.println("latest reports: " + latest.getAdapter().getItemCount());

        System.out.println("---- texts on screen ----");
        printTexts(home.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("---- dialog ----");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        screenshot(home.getWindow().getDecorView(), new File("target/screenshots/home.png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the main looper's clock run (animations, delayed posts) until the supplier gives a value. */
    private static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = supplier.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there within 60 s");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, File out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out.getAbsolutePath());
    }
}
