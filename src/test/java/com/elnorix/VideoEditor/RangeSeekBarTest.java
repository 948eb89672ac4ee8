package com.elnorix.VideoEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.elnorix.VideoEditor.CrystalSeekBar.widgets.RangeSeekBar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    /** A dragged thumb stops at the other thumb and at the ends; only a drag reaches the listeners. */
    @Test
    public void thumbStopsAtOtherThumbAndAtEnds() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        float[] seen = new float[4];
        // thumb (0 min at 20, 1 max at 80), where it is dragged on the track, the range that results
        float[][] cases = { {0, -0.5f, 0, 80}, {1, 1.5f, 20, 100}, {0, 0.9f, 80, 80}, {1, 0.1f, 20, 20} };
        for (float[] c : cases) {
            Arrays.fill(seen, -1);
            bar.setOnRangeSeekbarChangeListener((min, max) -> { seen[0] = min; seen[1] = max; });
            bar.setOnRangeSeekbarFinalValueListener((min, max) -> { seen[2] = min; seen[3] = max; });
            bar.setMinValue(0).setMaxValue(100).setSelectedMin(20).setSelectedMax(80).apply();
            assertArrayEquals(new float[] {-1, -1, -1, -1}, seen, 0);
            drag(bar, 0.2f + 0.6f * c[0], c[1]);
            assertArrayEquals(new float[] {c[2], c[3], c[2], c[3]}, seen, 0.01f);
        }
    }

    /** Drags with real touch events between two fractions of the track; a thumb's radius is half the bar's height. */
    static void drag(View bar, float from, float to) {
        float r = bar.getHeight() / 2f, span = bar.getWidth() - 2 * r;
        float[] xs = { r + from * span, r + to * span, r + to * span };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], xs[i], r, 0);
            assertTrue(bar.dispatchTouchEvent(event));
            event.recycle();
        }
    }
}
