/*
 * Drives the app on Robolectric's main looper. start builds the launcher activity, lets looper
 * time pass, calls startNext, and then prints each screen it reaches with show. The screen is
 * chosen by the string in G.currentFragmentTag, which must not be null, since isEmpty and equals
 * are called on it. settle follows each click so that work posted to the main looper, including
 * replies posted from other threads, runs before the screen is read. show gathers texts through
 * collect and numbers its screenshots with shots.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import activities.ActivitySplashScreen;

import application.G;

import base.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app here: the shop server stand-in on 127.0.0.1, then the app under Robolectric from
 * its launcher activity (through application.G). It follows the screens the app opens, prints
 * each screen reached with the texts it shows, and saves a screenshot of each under target/.
 * On the walk-through it signs a new user up through the sign-up screen and goes on to the home
 * screen. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    /**
     * Counts the screenshots saved. show increments it before use, so the first file is
     * target/start-1-ActivitySplashScreen.png, the next start-2-..., and so on.
     */
    public int shots;

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        show(activity);
        // Advances the main looper's clock by one second before startNext is called, which runs
        // the tasks posted with delays of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity = startNext();
        waitFor(() -> !G.currentFragmentTag.isEmpty());
        settle();
        show(activity);

        if (G.currentFragmentTag.equals("FRAGMENT_WALK_THROUGH")) {
            activity.findViewById(com.axprint.app.R.id.btnRegister).performClick();
            settle();
            show(activity);
            // The register form is found by its fragment tag. The activity must therefore be a
            // support FragmentActivity, and FRAGMENT_REGISTER must already be added with a view;
            // otherwise the cast throws or getView is called on null.
            View form = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FRAGMENT_REGISTER").getView();
            type(form, com.axprint.app.R.id.edtName, "سارا");
            type(form, com.axprint.app.R.id.edtFamily, "رضایی");
            // Appending the current time in milliseconds makes the address differ on every run, so
            // a later run never reuses an earlier run's email.
            type(form, com.axprint.app.R.id.edtEmail, "sara" + System.currentTimeMillis() + "@example.com");
            type(form, com.axprint.app.R.id.edtPassword, "secret123");
            form.findViewById(com.axprint.app.R.id.btnRegister).performClick();
            waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
            settle();
            show(activity);
        }
    }

    /**
     * Idles the main looper every 50 ms for two seconds of wall-clock time, rather than once. Work
     * posted from background threads, such as the replies ANRequest posts to the main handler,
     * arrives later and is run only by a later idle. An interrupt is rethrown unchecked.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Prints the screen: its activity, fragment, texts, any dialog and toast; saves a screenshot. */
    public void show(Activity activity) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== Screen: " + activity.getClass().getSimpleName()
                + (G.currentFragmentTag.isEmpty() ? "" : " / " + G.currentFragmentTag));
        System.out.println("   texts: " + texts);
        // Only the newest dialog is printed, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // Each side is raised to at least 1 because Bitmap.createBitmap throws for a zero size,
        // which a decor view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * Walks the tree depth first, so texts come out in child order joined by " | "; a title above
     * a button gives "Title | Next". A view that is not shown is skipped along with all its
     * children, since isShown is false when it or any ancestor is hidden.
     */
    public static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append(texts.length() > 0 ? " | " : "").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
