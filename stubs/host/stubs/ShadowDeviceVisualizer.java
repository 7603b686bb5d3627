// Stand-in for a phone's audio visualizer capture limits, which Robolectric's Visualizer leaves
// out: its getCaptureSizeRange() answers null and getMaxCaptureRate() 0. This shadow answers what
// a device reports, so that a Visualizer can be set up on a player's session. Capturing stays
// Robolectric's (ShadowVisualizer). Registered for the start and every test in
// robolectric.properties.
package stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    /** Capture sizes, in bytes, from the smallest to the largest. */
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    /** The highest capture rate, in milliHertz. */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
