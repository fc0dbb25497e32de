/*
 * A singleton Comparator that orders Priority values by ascending weight through
 * SinkProtocols.comparePriority, so PRIORITIZED (0) sorts before NORMAL (10).
 */
package analytics;

import java.util.Comparator;

final class PriorityComparator implements Comparator<SinkProtocols.Priority> {

    private static final PriorityComparator INSTANCE = new PriorityComparator();

    private PriorityComparator() {
    }

    public static Comparator<SinkProtocols.Priority> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(SinkProtocols.Priority lhs, SinkProtocols.Priority rhs) {
        return SinkProtocols.comparePriority(lhs, rhs);
    }
}
