/*
 * Checks AnalyticsConfig.Builder: set values come through, unset ones fall back to defaults (15
 * max events, 3000 retry delay, debug off), and once build has run the builder refuses further
 * setters and builds.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnalyticsConfigTest {

    @Test
    public void builderSetsHostAndDebugModeAndFallsBackToDefaults() {
        AnalyticsConfig config = new AnalyticsConfig.Builder().setHost("events.test").setDebugMode(true).build();
        assertEquals("events.test", config.getHost());
        assertTrue(config.isDebugMode());
        assertEquals(15L, config.getMaxEvents());
        assertEquals(3000L, config.getRetryDelay());

        // A whitespace-only host counts as unset, so the default collector.example host is used.
        AnalyticsConfig blank = new AnalyticsConfig.Builder().setHost("  ").build();
        assertEquals("collector.example", blank.getHost());
        assertFalse(blank.isDebugMode());
    }

    @Test
    public void builderThatHasBuiltRefuses() {
        AnalyticsConfig.Builder builder = new AnalyticsConfig.Builder();
        // This first build succeeds; only calls after it must throw IllegalStateException.
        builder.build();
        assertThrows(IllegalStateException.class, () -> builder.setDebugMode(true));
        assertThrows(IllegalStateException.class, builder::build);
    }
}
