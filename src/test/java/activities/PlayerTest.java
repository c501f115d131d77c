/*
 * Opens the home screen, taps the banner with the given title and checks that it starts the player
 * activity with that title and video address. It then checks that playback reaches the ready state
 * with play-when-ready set and the progress bar hidden. Next it runs the activity through pause
 * and stop, then start and resume, to check that the player reference is dropped and later built
 * again. Last, it checks that the back button finishes the activity.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import application.G;

import base.AppTest;

import com.axprint.app.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import fragments.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A "player" banner on the home screen plays its video in ActivityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {

    @Test
    public void playerBannerPlaysItsVideo() {
        signedIn();
        // The current fragment tag is a static field, so it is reset here rather than left with
        // whatever an earlier test in the same run set.
        G.currentFragmentTag = "";
        ActivityMain main = HomeTest.openHome();
        HomeTest.clickBanner(main.findViewById(R.id.slider), "راهنمای سفارش");
        // getNextStartedActivity takes the intent that the banner click recorded, and the same
        // intent builds the player below, so the player gets exactly the extras the banner sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPlayer.class.getName(), intent.getComponent().getClassName());

        ActivityController<ActivityPlayer> controller = Robolectric.buildActivity(ActivityPlayer.class, intent).setup();
        ActivityPlayer player = controller.get();
        assertEquals("راهنمای سفارش", ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("http://video.exampleapp.com/intro.mp4", player.videoUrl);
        // The playback state changes asynchronously, so the test waits for STATE_READY before it
        // reads play-when-ready and the progress bar.
        waitFor(() -> player.player.getPlaybackState() == Player.STATE_READY);
        SimpleExoPlayer exo = player.playerView.getPlayer();
        assertTrue(exo.getPlayWhenReady());
        assertEquals(View.GONE, player.progressBar.getVisibility());

        // leaving the screen releases the player; coming back plays on
        controller.pause().stop();
        assertNull(player.player);
        controller.start().resume();
        // The field was null after stop, so a ready state here means a player was assigned again
        // on start or resume.
        waitFor(() -> player.player.getPlaybackState() == Player.STATE_READY);

        player.backButton.performClick();
        // performClick on back has to finish the activity, not just hide it.
        assertTrue(player.isFinishing());
    }
}
