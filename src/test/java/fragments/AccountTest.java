package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.ActivityMain;
import activities.ActivitySplashScreen;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import base.AppTest;

import com.axprint.app.R;

import controllers.CustomEditText;
import controllers.CustomNavigationBar;

import dialogs.DialogLoading;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import models.Profile;
import models.SignupResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, walk-through, sign up / sign in, forgotten password, and the account screen behind the
 * navigation bar's profile tab, against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * launchSignedOut asserts that the latest toast is not this text, so a launch with no session
     * must not show it.
     */
    static final String SESSION_EXPIRED = "نشست شما به پایان رسیده است. دوباره وارد شوید.";

    /**
     * Set by launch, and replaced through startNext each time the app finishes the current
     * activity and asks for a new one; screen reads fragments from it.
     */
    public ActivityMain activity;

    /**
     * Clears statics an earlier test may have left set. The waits compare G.currentFragmentTag and
     * read DialogLoading's fields, so a stale tag or dialog could satisfy a wait before this
     * test's own screen appears.
     */
    @Before
    public void freshState() {
        G.currentFragmentTag = "";
        DialogLoading.isUpdated = false;
        DialogLoading.dialogLoading = null;
        DialogLoading.txtDialogLoading = null;
    }

    @Test
    public void newUserSignsUpFromWalkThroughAndReachesHome() throws IOException {
        launchSignedOut();
        String email = "new" + System.nanoTime() + "@example.com";
        signUpThroughForm(email, "secret123");
        // The sign-up answer comes back on another thread, so the test runs the looper until the
        // main screen's tag is set rather than checking it at once.
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));

        assertEquals(1, G.preferences.getInt("register_level", 0));
        // Reads the profile with the session the app stored, which shows that the form's name
        // reached the server and that the session is live.
        assertEquals("سارا", service().getProfile(session()).execute().body().getName());
        assertEquals(1, signIn(email, "secret123"));
    }

    @Test
    public void userSignsInFromWalkThroughAndReachesHome() throws IOException {
        SignupResponse.SignupDetails user = signedIn();
        String email = G.preferences.getString("email", "");
        // signedIn stored a session and register_level; clearing preferences makes the next launch
        // a signed-out one, and the test keeps only the email read just before.
        G.preferences.edit().clear().commit();
        launchSignedOut();
        signInThroughForm(email, "secret123");
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));

        // The user id the form sign-in stored must be that of the account signedIn created.
        assertEquals(user.getUser().getUserId(), G.preferences.getInt("user_id", 0));
        assertEquals(1, service().checkToken(session()).execute().body().getStatus());
    }

    @Test
    public void forgottenPasswordIsSentFromSignIn() throws IOException {
        signedIn();
        String email = G.preferences.getString("email", "");
        G.preferences.edit().clear().commit();
        launchSignedOut();
        click(screen("FRAGMENT_WALK_THROUGH"), R.id.btnLogin);
        View form = screen("FRAGMENT_LOGIN");
        type(form, R.id.edtEmail, email);
        click(form, R.id.btnForgetPassword);
        waitFor(() -> DialogLoading.txtDialogLoading != null
                && G.context.getString(R.string.password_sent).equals(DialogLoading.txtDialogLoading.getText().toString()));
        // Advances the looper clock by two seconds so delayed work, such as closing the loading
        // dialog, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(DialogLoading.dialogLoading.isShowing());
        // After the request, signing in with the old password answers 0 rather than 1.
        assertEquals(0, signIn(email, "secret123"));
    }

    @Test
    public void expiredSessionIsDroppedSoSignInWorksAgain() {
        signedIn();
        String email = G.preferences.getString("email", "");
        // An auth id the server does not know, while register_level stays 1, so the token check at
        // launch fails for a user the app believes is signed in.
        AppConfig.setAuthId("forgotten");
        launch();
        // The app may finish ActivityMain and start another after the failed check. Each round
        // starts the next activity if the current one is finishing, then waits for its calls.
        // Round 0 always runs, and there are at most three rounds before the checks.
        for (int round = 0; round < 3 && (activity.isFinishing() || round == 0); round++) {
            if (activity.isFinishing()) {
                activity = (ActivityMain) startNext();
            }
            answered();
        }
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(0, G.preferences.getInt("register_level", 0));
        assertEquals("", AppConfig.getAuthId());

        signInThroughForm(email, "secret123");
        waitFor(() -> G.currentFragmentTag.equals("FRAGMENT_MAIN"));
    }

    @Test
    public void signUpTakesTheSignInPasswordRule() throws IOException {
        launchSignedOut();
        String email = "short" + System.nanoTime() + "@example.com";
        // "ab12" is the four-character password that the change-password form also refuses; the
        // sign-up must stay on the register screen.
        signUpThroughForm(email, "ab12");
        answered();

        assertEquals("FRAGMENT_REGISTER", G.currentFragmentTag);
        // signIn with that password answers 0, so no usable account was made with it.
        assertEquals(0, signIn(email, "ab12"));
    }

    @Test
    public void signInMistakesAreCaughtOnScreen() {
        launchSignedOut();
        click(screen("FRAGMENT_WALK_THROUGH"), R.id.btnLogin);
        View login = screen("FRAGMENT_LOGIN");
        TextView error = login.findViewById(R.id.txtError);
        // Both mistakes are caught before any request: the error text is asserted right after the
        // click, with no wait. First a malformed email gives login_error_1, then a three-character
        // password gives login_error_2.
        type(login, R.id.edtEmail, "sara@example");
        type(login, R.id.edtPassword, "secret123");
        click(login, R.id.btnLogin);
        assertEquals(G.context.getString(R.string.login_error_1), error.getText().toString());
        type(login, R.id.edtEmail, "sara@example.com");
        type(login, R.id.edtPassword, "abc");
        click(login, R.id.btnLogin);
        assertEquals(G.context.getString(R.string.login_error_2), error.getText().toString());
        assertEquals("FRAGMENT_LOGIN", G.currentFragmentTag);
    }

    @Test
    public void serverRefusalsShowTheMessageAndFreeTheScreen() {
        launchSignedOut();
        click(screen("FRAGMENT_WALK_THROUGH"), R.id.btnLogin);
        View login = screen("FRAGMENT_LOGIN");
        // A fresh address that no account uses, so the server refuses the sign-in and its message
        // appears as a toast.
        type(login, R.id.edtEmail, "nobody" + System.nanoTime() + "@example.com");
        type(login, R.id.edtPassword, "secret123");
        click(login, R.id.btnLogin);
        waitFor(() -> "ایمیل یا رمز عبور اشتباه است.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogLoading.dialogLoading.isShowing());
        assertEquals("FRAGMENT_LOGIN", G.currentFragmentTag);

        // The forgotten-password request for the same unknown address gets the server's own
        // refusal; the loading dialog must be hidden again each time.
        click(login, R.id.btnForgetPassword);
        waitFor(() -> "حسابی با این ایمیل پیدا نشد.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DialogLoading.dialogLoading.isShowing());
    }

    @Test
    public void profileTabShowsAndEditsTheProfile() throws IOException {
        openAccount();
        click(screen("FRAGMENT_USER_ACCOUNT"), R.id.btnProfile);
        View profile = screen("FRAGMENT_PROFILE");
        // The profile's full name is shown in this view; it fills only once the profile load
        // answers.
        TextView name = profile.findViewById(R.id.txtDate);
        waitFor(() -> name.getText().toString().equals("سارا رضایی"));
        assertFalse(DialogLoading.dialogLoading.isShowing());

        click(profile, R.id.btnEdit);
        // An empty name is refused on screen with error_invalid_name, without a request.
        field(profile, R.id.edtName).setText("");
        click(profile, R.id.btnSave);
        assertEquals(G.context.getString(R.string.error_invalid_name), ((TextView) profile.findViewById(R.id.txtError)).getText().toString());

        // an empty day is refused, not saved as day 0
        field(profile, R.id.edtName).setText("مریم");
        field(profile, R.id.edtY).setText("1370");
        field(profile, R.id.edtM).setText("5");
        field(profile, R.id.edtD).setText("");
        click(profile, R.id.btnSave);
        assertEquals(G.context.getString(R.string.error_invalid), ((TextView) profile.findViewById(R.id.txtError)).getText().toString());

        // A blank name gets past the screen's check, so the save is sent and ends with the
        // edit-profile error text. The shown name stays as loaded and the edit layout stays open.
        field(profile, R.id.edtName).setText("  ");
        field(profile, R.id.edtY).setText("1370");
        field(profile, R.id.edtM).setText("5");
        field(profile, R.id.edtD).setText("12");
        field(profile, R.id.edtMobile).setText("09121234567");
        field(profile, R.id.edtPhone).setText("02112345678");
        field(profile, R.id.edtNationalCode).setText("1234567891");
        click(profile, R.id.btnSave);
        waitFor(() -> G.context.getString(R.string.dialog_loading_error_edit_profile).equals(DialogLoading.txtDialogLoading.getText().toString()));
        assertEquals("سارا رضایی", name.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layEdit).getVisibility());

        field(profile, R.id.edtName).setText("مریم");
        click(profile, R.id.btnSave);
        // The new name shows with the unchanged family name, for example "مریم" + "رضایی".
        waitFor(() -> name.getText().toString().equals("مریم رضایی"));

        // The server holds the saved name, mobile and birth year, read back with the session.
        Profile held = service().getProfile(session()).execute().body();
        assertEquals("مریم", held.getName());
        assertEquals("09121234567", held.getMobile());
        assertEquals(1370, held.getbDateYear());
    }

    @Test
    public void profileThatFailsToLoadFreesTheScreen() throws IOException {
        openAccount();
        View account = screen("FRAGMENT_USER_ACCOUNT");
        // A path the server does not serve, so the profile load fails with an HTTP error; the wait
        // needs the dialog to exist and to be hidden.
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + server.getPort() + "/missing/");
        click(account, R.id.btnProfile);
        waitFor(() -> DialogLoading.dialogLoading != null && !DialogLoading.dialogLoading.isShowing());

        // Leaves the profile screen and nulls the dialog, so the next wait cannot be satisfied by
        // the old, already hidden dialog.
        G.currentActivity.onBackPressed();
        settle();
        DialogLoading.dialogLoading = null;
        // Binding port 0 and closing the socket gives a port with nothing listening, so the second
        // load fails to connect instead of getting an HTTP error.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiClient.changeApiBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        click(account, R.id.btnProfile);
        waitFor(() -> DialogLoading.dialogLoading != null && !DialogLoading.dialogLoading.isShowing());
    }

    @Test
    public void changePasswordFromAccount() throws IOException {
        openAccount();
        String email = G.preferences.getString("email", "");
        click(screen("FRAGMENT_USER_ACCOUNT"), R.id.btnChangePassword);
        View form = screen("FRAGMENT_CHANGE_PASSWORD");
        assertTrue(field(form, R.id.edtOldPassword).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(field(form, R.id.edtNewPassword).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(field(form, R.id.edtRetryNewPassword).getTransformationMethod() instanceof PasswordTransformationMethod);

        field(form, R.id.edtOldPassword).setText("secret123");
        // A four-character new password is refused on screen with error_public_edit_text before
        // any request.
        field(form, R.id.edtNewPassword).setText("ab12");
        field(form, R.id.edtRetryNewPassword).setText("ab12");
        click(form, R.id.btnSave);
        assertEquals(G.context.getString(R.string.error_public_edit_text), ((TextView) form.findViewById(R.id.txtError)).getText().toString());

        field(form, R.id.edtOldPassword).setText("wrong12");
        field(form, R.id.edtNewPassword).setText("newpass1");
        field(form, R.id.edtRetryNewPassword).setText("newpass1");
        click(form, R.id.btnSave);
        // With a wrong current password the server refuses, and its message shows as a toast.
        waitFor(() -> "رمز عبور فعلی درست نیست.".equals(ShadowToast.getTextOfLatestToast()));

        field(form, R.id.edtOldPassword).setText("secret123");
        click(form, R.id.btnSave);
        // Success shows a dialog whose txtCount view holds the done text; the wait needs both the
        // dialog and that view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtCount) != null);
        assertEquals(G.context.getString(R.string.done),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtCount)).getText().toString());
        assertEquals(1, signIn(email, "newpass1"));

        // the screen left before the server answers: the change is made, and nothing is shown
        ShadowDialog.getLatestDialog().dismiss();
        // Holds the next change-password request until the latch opens. sending ensures it is on
        // the wire before back leaves the screen; the answer is then released and answered waits
        // for it. No dialog may show, and the server must still have applied the change.
        CountDownLatch answer = holdNext("changepassword", false);
        field(form, R.id.edtOldPassword).setText("newpass1");
        field(form, R.id.edtNewPassword).setText("newpass2");
        field(form, R.id.edtRetryNewPassword).setText("newpass2");
        click(form, R.id.btnSave);
        sending("changepassword");
        activity.onBackPressed();
        settle();
        answer.countDown();
        answered();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, signIn(email, "newpass2"));
    }

    @Test
    public void logOutReturnsToWalkThrough() {
        openAccount();
        click(screen("FRAGMENT_USER_ACCOUNT"), R.id.btnLogOut);
        // Logging out finishes the activity; the one the app asks for next is started and its
        // token check is awaited.
        assertTrue(activity.isFinishing());
        activity = (ActivityMain) startNext();
        answered();

        assertEquals("FRAGMENT_WALK_THROUGH", G.currentFragmentTag);
        assertEquals("", AppConfig.getAuthId());
        assertEquals(0, G.preferences.getInt("register_level", 0));
    }

    /** Opens the app from its launcher as a new user: one walk-through and no session message, once the token check answered. */
    public void launchSignedOut() {
        // answered also waits for the launch's token check, so its toast and fragment changes have
        // run before the asserts.
        launch();
        answered();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("FRAGMENT_WALK_THROUGH", G.currentFragmentTag);
        assertNotEquals(SESSION_EXPIRED, ShadowToast.getTextOfLatestToast());
    }

    /** Fills the walk-through's sign-up form and sends it. */
    public void signUpThroughForm(String email, String password) {
        click(screen("FRAGMENT_WALK_THROUGH"), R.id.btnRegister);
        View form = screen("FRAGMENT_REGISTER");
        type(form, R.id.edtName, "سارا");
        type(form, R.id.edtFamily, "رضایی");
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtPassword, password);
        click(form, R.id.btnRegister);
    }

    /** Fills the walk-through's sign-in form and sends it. */
    public void signInThroughForm(String email, String password) {
        click(screen("FRAGMENT_WALK_THROUGH"), R.id.btnLogin);
        View form = screen("FRAGMENT_LOGIN");
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtPassword, password);
        click(form, R.id.btnLogin);
    }

    /** A signed-in user opens the app and taps the navigation bar's profile tab. */
    public void openAccount() {
        signedIn();
        launch();
        assertEquals("FRAGMENT_MAIN", G.currentFragmentTag);
        // The navigation bar's profile button is reached through a static field, then the looper
        // runs the fragment change it posts.
        CustomNavigationBar.profileButton.performClick();
        settle();
        assertEquals("FRAGMENT_USER_ACCOUNT", G.currentFragmentTag);
    }

    public void launch() {
        // The splash screen is set up, and the looper clock moves one second so the splash's timed
        // work runs. Then the activity the app asked for is started; the cast fails if that
        // activity is not ActivityMain.
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity = (ActivityMain) startNext();
        settle();
    }

    public View screen(String tag) {
        // findFragmentByTag returns null when no fragment has the tag, so asking for a screen that
        // is not shown fails with a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    public static void settle() {
        // idle runs only the main-looper tasks already due; delayed ones need idleFor, as in
        // launch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settles after the click so the work it posts, such as fragment changes, has run before the
     * caller reads the screen.
     */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /**
     * Casts the view itself to EditText, unlike field, and does not settle; it suits forms whose
     * fields are plain EditTexts.
     */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static EditText field(View root, int id) {
        // Fields wrapped in CustomEditText need their inner EditText for setText and for the
        // transformation-method checks.
        return ((CustomEditText) root.findViewById(id)).getEditText();
    }

    public static ApiNewWebService service() {
        return ApiClient.createService(ApiNewWebService.class);
    }


    /** The status the server answers to a sign-in with these credentials (1: accepted). */
    public static int signIn(String email, String password) throws IOException {
        // Blocking call on the test thread with the form keys userName and password; it needs no
        // looper run, and it throws if the answer has no body.
        Map<String, String> form = new HashMap<>();
        form.put("userName", email);
        form.put("password", password);
        return service().signIn("user/signIn", form).execute().body().getStatus();
    }
}
