/*
 * Keeps one file-backed Sink per Priority in a process-wide map ordered by weight; create() fills
 * it once, and getSink() and getAll() read it. Each FileSink owns a directory under the app files
 * dir named after its priority weight. Its file names carry a tmp or bullet prefix with the
 * priority and the current pid. Writers get a tmp file from pickFile(), which also rotates surplus
 * tmp files, and rotateFile() moves a tmp file into a fresh bullet file and returns a new tmp
 * path. create() must run before getSink() or getAll(), since both read the map directly.
 */
package analytics;

import android.content.Context;
import android.os.Process;

import app.util.Logger;
import app.util.Provider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SinkProtocols {


    /**
     * Null until create() runs; volatile, so a map assigned on one thread is visible to others.
     */
    private static volatile TreeMap<SinkProtocols.Priority, SinkProtocols.Sink> sinks;

    /**
     * 优先级
     * 正常队列、优先队列
     */
    public enum Priority {
        /**
         * The weight sets both the ordering (lower first, so PRIORITIZED leads) and the directory
         * name; for example, NORMAL stores under zyanalytics/10.
         */
        NORMAL(10), PRIORITIZED(0);

        private int weight;

        Priority(int weight) {
            this.weight = weight;
        }
    }

    /**
     * 创建各优先级的 Sink
     *
     * @param context 其 files 目录作为文件保存的基础
     * @param config  配置
     */
    public static void create(Context context, Provider<AnalyticsConfig> config) {
        Logger.error("SinkProtocols", "SinkProtocols.create() on pid " + Process.myPid());
        // A second call only logs and keeps the existing sinks, so the context and config provider
        // from the first call stay in effect.
        if (sinks != null) {
            Logger.warn("SinkProtocols", "SinkProtocols have already been created");
        } else {
            // Ordered by PriorityComparator, so iterating this map or the view from getAll()
            // visits PRIORITIZED before NORMAL.
            sinks = new TreeMap(PriorityComparator.getInstance());
            sinks.put(SinkProtocols.Priority.NORMAL, new FileSink(context, config, SinkProtocols.Priority.NORMAL));
            sinks.put(SinkProtocols.Priority.PRIORITIZED, new FileSink(context, config, SinkProtocols.Priority.PRIORITIZED));
        }
    }

    /**
     * 是否是优先
     */
    public static boolean isPrioritized(SinkProtocols.Priority priority) {
        // Compares weights rather than identity; with the two constants, the result equals
        // priority == PRIORITIZED.
        return priority.weight == SinkProtocols.Priority.PRIORITIZED.weight;
    }

    static int comparePriority(SinkProtocols.Priority lhs, SinkProtocols.Priority rhs) {
        // Plain subtraction of the small fixed weights: comparing NORMAL with PRIORITIZED gives 10
        // - 0 = 10, which is positive and places NORMAL after.
        return lhs.weight - rhs.weight;
    }

    public static SinkProtocols.Sink getSink(SinkProtocols.Priority priority) {
        Logger.debug("SinkProtocols", "SinkProtocols.get() on pid " + Process.myPid());
        return sinks.get(priority);
    }

    public static Map<SinkProtocols.Priority, SinkProtocols.Sink> getAll() {
        Logger.debug("SinkProtocols", "SinkProtocols.get() on pid " + Process.myPid());
        // Collections.unmodifiableMap gives a read-only view over the live map, so callers cannot
        // add or replace sinks.
        return Collections.unmodifiableMap(sinks);
    }

    public interface Sink {

        /**
         * 获取对应的优先级
         * @return 优先级
         */
        Priority getPriority();

        /**
         * 返回一个尚不存在的 _tmp_ 文件路径
         * @return tmp file
         */
        File newTmpFile();

        /**
         * 在 tmp 文件中挑选一个大小未超过配置上限的文件，
         * 其余 tmp 文件转为 bullet 文件
         * 没有可用的 tmp 文件时返回新的 tmp 文件
         * @return 文件
         */
        File pickFile();

        /**
         * 将 tmp 文件转为新的 bullet 文件，并返回新的 tmp 文件路径
         */
        File rotateFile(File file) throws IOException;

        Collection<File> listBulletFiles();
    }

    private static class FileSink implements Sink {

        /**
         * The directory for this priority's files, such as <filesDir>/zyanalytics/0 for
         * PRIORITIZED.
         */
        private final File directory;
        private Provider<AnalyticsConfig> configProvider;
        private final Priority priority;
        /**
         * Both prefixes are built on first use and then cached, so the pid inside them is the one
         * current at that first call.
         */
        private String tmpPrefix;
        private String bulletPrefix;

        FileSink(Context context, Provider<AnalyticsConfig> config, Priority priority) {
            this.priority = priority;
            this.configProvider = config;
            this.directory = new File(new File(context.getFilesDir(), "zyanalytics"), String.valueOf(priority.weight));
            // If mkdirs fails, one more attempt is made and its result is ignored.
            if (!this.directory.exists() && !this.directory.mkdirs()) {
                this.directory.mkdirs();
            }

        }

        /**
         * 创建新的文件，用于保存新的数据
         * @return File
         */
        private File newBulletFile() {
            String prefix = this.getBulletPrefix();
            // A name is the prefix plus the current millisecond time. On a clash, a counter from 2
            // up is appended, as in bullet_NORMAL_1234_1700000000000_2. Each retry reads the clock
            // again.
            File result = new File(this.directory, prefix + System.currentTimeMillis());

            for (int i = 2; result.exists(); ++i) {
                result = new File(this.directory, prefix + System.currentTimeMillis() + "_" + i);
            }

            return result;
        }

        /**
         * bullet_${priority}_${pid}_
         * @return String
         */
        private String getBulletPrefix() {
            if (this.bulletPrefix == null) {
                // The enum's toString gives the constant name, so the prefix looks like
                // bullet_NORMAL_<pid>_.
                this.bulletPrefix = "bullet_" + this.priority + "_" + Process.myPid() + "_";
            }

            return this.bulletPrefix;
        }

        private String getTmpPrefix() {
            if (this.tmpPrefix == null) {
                this.tmpPrefix = "_tmp_" + this.priority + "_" + Process.myPid() + "_";
            }
            return this.tmpPrefix;
        }

        /**
         * 这个方法，是对当前文件夹下面的
         * _tmp_ 文件进行操作：
         * 当发现文件存在的时候
         * step1:
         * a. 选择大小小于配置上限的文件
         * b. 除去第一个选择的文件信息， 其他的文件执行：
         *    将tmp 文件转为 bullet 文件
         *
         * 当没有可用的 tmp 文件时，返回新的 tmp 文件
         */
        @Override
        public File pickFile() {

            File[] files = this.directory.listFiles();
            List<File> tmps = new ArrayList<>();
            for (File file : files) {
                String name = file.getName();
                // Only regular files whose first five characters are _tmp_ count, so tmp files
                // named with another pid in the same directory are also picked up here.
                if (file.isFile() && name.substring(0, 5).equals("_tmp_")) {
                    tmps.add(file);
                }
            }

            File f = null;
            for (File file : tmps) {
                // Keeps the first tmp file whose byte length is below getRetryDelay() (default
                // 3000). Every other tmp file, including later small ones, is rotated into a
                // bullet file.
                if (f == null && file.length() < configProvider.get().getRetryDelay()) {
                    f = file;
                } else {
                    try {
                        // The new tmp path that rotateFile returns is discarded here.
                        rotateFile(file);
                    } catch (IOException ex) {
                        // A failure is only logged, and the loop goes on with the remaining files.
                        Logger.error("SinkProtocols", "rotateTmp() failed, has to give up the tmp file: " + file.getPath(), ex);
                    }
                }
            }

            if (f != null) {
                return f;
            } else {
                // Only a name is chosen here; the file is not created on disk.
                return newTmpFile();
            }
        }

        /**
         * 返回 priority (Priority)
         */
        @Override
        public Priority getPriority() {
            return priority;
        }

        /**
         * 返回新的 tmp 文件路径
         */
        @Override
        public File newTmpFile() {
            String prefix = this.getTmpPrefix();
            // Nothing is created, and the clash check only sees files already on disk, so two
            // calls within the same millisecond can return the same path.
            File result = new File(this.directory, prefix + System.currentTimeMillis());

            for (int i = 2; result.exists(); ++i) {
                result = new File(this.directory, prefix + System.currentTimeMillis() + "_" + i);
            }

            return result;
        }

        @Override
        public Collection<File> listBulletFiles() {
            File[] files = this.directory.listFiles();
            List<File> bullets = new ArrayList<>();

            for (File file : files) {
                if (file.isFile()) {
                    String name = file.getName();
                    // Requires more than seven characters, so something follows the bullet_
                    // prefix.
                    if (7 < name.length() && name.substring(0, 7).equals("bullet_")) {
                        bullets.add(file);
                    }
                }
            }

            // newest timestamp first
            Collections.sort(bullets, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    try {
                        // Splitting on underscores puts the timestamp at index 3:
                        // bullet_NORMAL_1234_1700000000000 gives bullet, NORMAL, 1234,
                        // 1700000000000. A counter suffix lands at index 4 and does not affect the
                        // order.
                        long t1 = Long.parseLong(f1.getName().split("_")[3]);
                        long t2 = Long.parseLong(f2.getName().split("_")[3]);
                        // When t1 is larger, the method returns -1, which puts f1 first, so newer
                        // files lead.
                        if (t1 < t2) return 1;
                        if (t1 == t2) return 0;
                        return -1;
                    } catch (Exception e) {
                        Logger.error("SinkProtocols", "file sort fail");
                        return -1;
                    }
                }
            });
            return bullets;
        }

        @Override
        public File rotateFile(File f) throws IOException {
            // A missing file is not moved, but a fresh tmp path is still returned.
            if (f.exists()) {
                // The bullet name takes the current time, so bullet files sort by when they were
                // rotated, not by when their tmp file was started.
                FileUtils.moveFile(f, this.newBulletFile());
            }

            return this.newTmpFile();
        }
    }
}
