/*
 * Counts how often back is pressed on the home screen, starting from a cleared stored count, and
 * checks when a rating dialog appears. leaveHome opens a new home activity for each visit. It
 * spots a new dialog by comparing the latest dialog before and after onBackPressed. The test runs
 * three exits with no prompt, then a prompt dismissed with cancel, then a prompt accepted with OK
 * that starts a store intent, and finally an exit that no longer prompts.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import application.G;

import base.AppTest;

import com.axprint.app.R;

import fragments.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leaving the home screen a few times asks for a rating in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest extends AppTest {

    /** Opens home and presses back; returns the rating dialog if one was shown. */
    static Dialog leaveHome(ActivityMain[] main) {
        G.currentFragmentTag = "";
        main[0] = HomeTest.openHome();
        Dialog before = ShadowDialog.getLatestDialog();
        main[0].onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog survives across calls, so only a different instance that is still
        // showing counts as new; otherwise null is returned.
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void leavingHomeAFewTimesAsksForARating() {
        signedIn();
        // Removing the stored counter makes the count start from nothing, whatever earlier tests
        // left in preferences.
        G.preferences.edit().remove("rating_count").apply();
        // A one-element array lets leaveHome hand back the activity it created, since its return
        // value is already the dialog.
        ActivityMain[] main = new ActivityMain[1];
        for (int i = 0; i < 3; i++) {
            assertNull(leaveHome(main));
            assertTrue(main[0].isFinishing());
        }

        // the fourth time it asks; "later" leaves and asks again next time
        Dialog dialog = leaveHome(main);
        // While the prompt is up, back does not finish the activity; the button chosen in the
        // dialog does.
        assertFalse(main[0].isFinishing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(main[0].isFinishing());

        // After cancel, the very next exit prompts again instead of starting another run of three.
        dialog = leaveHome(main);
        dialog.findViewById(R.id.btnOk).performClick();
        Intent store = shadowOf(main[0]).getNextStartedActivity();
        assertEquals("http://cafebazaar.ir/app/?id=com.axprint.app", store.getDataString());
        assertTrue(main[0].isFinishing());

        // once rated it never asks again
        assertNull(leaveHome(main));
    }
}
