/*
 * Exercises the two SinkProtocols sinks on Robolectric: where each keeps its tmp file, when
 * pickFile reuses the tmp file or turns it into a bullet file, and how rotateFile and
 * listBulletFiles order the results. The sinks live in static state, so create runs once and each
 * later step depends on what the earlier ones left on disk.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinkProtocolsTest {

    // SinkProtocols keeps its sinks in a static field for the whole class loader: the checks that
    // need them stay in one method.
    @Test
    public void sinksPickRotateAndListFiles() throws Exception {
        // The default config is used; the rotation checks below assume its size limit lies between
        // six bytes and 3000.
        SinkProtocols.create(RuntimeEnvironment.getApplication(), () -> new AnalyticsConfig.Builder().build());

        assertEquals(2, SinkProtocols.getAll().size());
        assertTrue(SinkProtocols.isPrioritized(SinkProtocols.Priority.PRIORITIZED));
        assertFalse(SinkProtocols.isPrioritized(SinkProtocols.Priority.NORMAL));
        SinkProtocols.Sink sink = SinkProtocols.getSink(SinkProtocols.Priority.NORMAL);
        assertEquals(SinkProtocols.Priority.NORMAL, sink.getPriority());
        File tmp = sink.pickFile();
        // under the files dir of the app that created them (an earlier test's, when one ran first)
        assertTrue(tmp.getParent().endsWith("/files/zyanalytics/10"));
        // The PRIORITIZED sink keeps its tmp file in a directory named 0, apart from NORMAL's 10.
        assertEquals("0", SinkProtocols.getSink(SinkProtocols.Priority.PRIORITIZED).pickFile().getParentFile().getName());

        // a tmp file under the size limit is reused
        FileUtils.writeStringToFile(tmp, "small\n", StandardCharsets.UTF_8);
        assertEquals(tmp, sink.pickFile());

        // an oversized one becomes a bullet file, and a new tmp path is given
        FileUtils.writeStringToFile(tmp, "x".repeat(3000), StandardCharsets.UTF_8);
        File next = sink.pickFile();
        assertNotEquals(tmp, next);
        assertFalse(tmp.exists());
        // The new tmp path is only a path: nothing exists there until something is written to it.
        assertFalse(next.exists());

        // rotateFile moves the tmp file; listBulletFiles gives the newest first
        FileUtils.writeStringToFile(next, "newest\n", StandardCharsets.UTF_8);
        // The pause keeps the rotated file's creation apart in time from the oversized bullet's,
        // so the newest-first order checked below is well defined.
        Thread.sleep(5);
        File afterRotate = sink.rotateFile(next);
        assertFalse(next.exists());
        assertNotEquals(next, afterRotate);
        List<String> contents = new ArrayList<>();
        for (File bullet : sink.listBulletFiles()) {
            contents.add(FileUtils.readFileToString(bullet, StandardCharsets.UTF_8));
        }
        // The just-rotated file comes first, then the 3000-character bullet made earlier by
        // pickFile.
        assertEquals(List.of("newest\n", "x".repeat(3000)), contents);
    }
}
