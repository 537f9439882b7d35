/*
 * Feeds a ConnectionClassManager samples at one steady rate and checks that its listener hears of
 * a quality change only at the sixth sample, and only once. It then checks that a much slower
 * sample is dropped and leaves the current quality as it was.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionClassManagerTest {
    @Test
    public void qualityChangesOnlyAfterSixSteadySamples() {
        ConnectionClassManager manager = new ConnectionClassManager();
        List<ConnectionQuality> changes = new ArrayList<>();
        manager.addListener(changes::add);
        // 35000 bytes a second is 280 kbit/s: GOOD
        for (int i = 0; i < 5; i++) manager.addSample(35000, 1000);
        assertTrue(changes.isEmpty());
        manager.addSample(35000, 1000);
        // The one-item list shows that the listener fired exactly once, on the sixth sample, and
        // not on any of the first five.
        assertEquals(Collections.singletonList(ConnectionQuality.GOOD), changes);
        // samples under 3 kbit/s are dropped
        manager.addSample(100, 1000);
        assertEquals(ConnectionQuality.GOOD, manager.getCurrentQuality());
    }
}
