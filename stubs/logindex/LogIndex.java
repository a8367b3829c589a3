// Stand-in for the log search index: holds bank interaction log documents and answers term queries.
package logindex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Log documents are maps of fields such as logger_batch_no, logger_detail_no, logger_bank_no, bussiness_type,
 * business_type, opdesc, message and time.
 */
public final class LogIndex {

    private static final List<Map<String, Object>> DOCS = new ArrayList<>();

    private LogIndex() {
    }

    public static synchronized void clear() {
        DOCS.clear();
    }

    /** Indexes a copy of the document. */
    public static synchronized void add(Map<String, ?> doc) {
        DOCS.add(new HashMap<>(doc));
    }

    /**
     * Copies of all documents whose fields equal every given term, in the order indexed. Values are compared as
     * text; a null term matches a missing or null field.
     */
    public static synchronized List<Map<String, Object>> termQuery(Map<String, ?> terms) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> doc : DOCS) {
            if (terms.entrySet().stream().allMatch(term ->
                    Objects.equals(Objects.toString(doc.get(term.getKey()), null), Objects.toString(term.getValue(), null)))) {
                hits.add(new HashMap<>(doc));
            }
        }
        return hits;
    }
}
