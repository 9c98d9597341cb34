/*
 * Host stand-in: the phone's audio-effect service as the Visualizer's two static queries see it.
 * Under Robolectric Visualizer.getCaptureSizeRange() answers null and getMaxCaptureRate() 0 (their
 * native side is missing), where a phone answers with its capture-size range and its highest
 * capture rate; this shadow answers as a phone does ({128, 1024} bytes, 20000 mHz). Everything
 * else stays Robolectric's ShadowVisualizer (setSource, triggerDataCapture).
 * Use: @Config(shadows = PhoneVisualizer.class).
 */
package stubs.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class PhoneVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
