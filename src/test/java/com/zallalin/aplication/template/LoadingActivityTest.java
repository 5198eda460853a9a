package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zallalin.aplication.template.Helpers.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void startLoadsSettingsAndHidesOverlayAfterTimer() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.loadingContainerR);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(3, Constants.getInstance().getFonts().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
