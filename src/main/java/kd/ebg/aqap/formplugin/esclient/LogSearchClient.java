/*
 * Runs an exact-term query on the log index, orders the hits by their "time" field and turns each
 * hit into a LogInfo of its opdesc and message as text.
 */
package kd.ebg.aqap.formplugin.esclient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import logindex.LogIndex;

/** Queries the log search index. */
public final class LogSearchClient {

    private LogSearchClient() {
    }

    /** The messages of the log documents whose fields equal all the terms, oldest (by "time") first. */
    public static List<LogInfo> termQuery(Map<String, String> terms) {
        List<Map<String, Object>> hits = LogIndex.termQuery(terms);
        // Sorts the returned list in place, so it must be modifiable; the sort is stable, so hits
        // with equal keys keep the index's order.
        hits.sort(Comparator.comparing(doc -> sortKey(doc.get("time"))));
        List<LogInfo> logs = new ArrayList<>(hits.size());
        for (Map<String, Object> doc : hits) {
            logs.add(new LogInfo(text(doc.get("opdesc")), text(doc.get("message"))));
        }
        return logs;
    }

    /**
     * Dates become epoch milliseconds, and numbers are zero-padded to 20 digits so text order
     * matches numeric order, e.g. 999 sorts before 1000. Null becomes "" and sorts first, and
     * anything else sorts by its text.
     */
    private static String sortKey(Object time) {
        if (time instanceof Date d) {
            time = d.getTime();
        }
        return time instanceof Number n ? String.format("%020d", n.longValue()) : time == null ? "" : time.toString();
    }

    /**
     * Null stays null instead of becoming "null".
     */
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
