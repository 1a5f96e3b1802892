package br.com.peldafen.bibliasagrada.almeida.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.R;
import contentserver.ContentServer;
import contentserver.FixedHosts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as a user does: the content server (port 8080, or a free one) with the app's server_base_url
 * and fixed hosts pointed at it, the manifest's Application, then its launcher activity, then each screen that the
 * one before starts, by itself while the main looper's clock runs or when the user presses Continue on the first-run
 * acceptance. Every screen is written as a PNG and its visible texts, its dialogs' included, are printed.
 * Not a *Test class: surefire skips it; {@link StartApp} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppRun {
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        ContentServer server = startContentServer();
        FixedHosts.pointAt(server);
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(ContentServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Content server: " + server.getBaseUrl());
        new PreferenceStore(app).putString("server_base_url", server.getBaseUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("No launcher activity is in the build yet.");
            return;
        }
        File dir = new File(System.getProperty("app.screenshots", "target/screens")).getAbsoluteFile();
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> activityClass;
            try {
                activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException notBuilt) {
                System.out.println("Not in the build yet: " + intent.getComponent().getClassName());
                return;
            }
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // A moment for the screen to settle (the first-run acceptance shows after 2 s, the countdown runs 8 s)
            settle(app, 2500);
            System.out.println("Activity:    " + activityClass.getName());
            File png = new File(dir, String.format("%02d-%s.png", screen, activityClass.getSimpleName()));
            shoot(activity, png);
            settle(app, 15000);
            if (shadowOf(app).peekNextStartedActivity() == null) {
                View button = activity.findViewById(R.id.buttonContinue);
                if (button != null && button.isShown()) {
                    System.out.println("Click:       " + ((TextView) button).getText());
                    button.performClick();
                    settle(app, 3000);
                }
            }
            intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("Outside the app: " + intent.getAction());
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** Serves stubs/content-server at port 8080, or at a free port when 8080 is taken. */
    private static ContentServer startContentServer() throws IOException {
        File folder = new File(ContentServer.DEFAULT_FOLDER);
        ContentServer server;
        try {
            server = new ContentServer(folder, ContentServer.DEFAULT_PORT);
        } catch (IOException taken) {
            server = new ContentServer(folder, 0);
        }
        server.start();
        return server;
    }

    /** Runs the main looper's clock forward by up to the given time, stopping once another screen is started. */
    private static void settle(Application app, long millis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void shoot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        writePng(decor, png);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        for (String text : texts) {
            System.out.println("Text:        " + text);
        }
        System.out.println("Screenshot:  " + png);
    }

    private static void writePng(View decor, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new AssertionError("PNG encoding failed");
            }
        }
    }

    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
