/*
 * Starts LoadingActivity and checks that settings parsing filled the Constants singleton with
 * three fonts and two links. It also checks that the overlay stays up until a timer runs out, then
 * shows full progress and reveals the root view.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.zallalin.aplication.template.Helpers.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void startParsesSettingsFillsProgressAndHidesOverlayAfterTimer() {
        // The parsed lists are checked right after setup, so parsing happens during activity
        // start, not on the timer.
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.loadingContainerR);
        ProgressBar progress = activity.findViewById(R.id.progressBarLoading);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(3, Constants.getInstance().getFonts().size());
        assertEquals("Mono", Constants.getInstance().getFonts().get(1).getName());
        assertEquals("DejaVuSansMono.ttf", Constants.getInstance().getFonts().get(1).getFile());
        assertEquals(2, Constants.getInstance().getLinks().size());
        assertEquals("website.png", Constants.getInstance().getLinks().get(1).getFile());

        // The clock is moved forward 5 s with the overlay still shown, then a further 5.5 s, 10.5
        // s in all, by which time it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootView).getVisibility());
    }
}
