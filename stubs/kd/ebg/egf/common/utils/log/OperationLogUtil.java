// Stand-in for the framework library (kd.ebg.egf): the operation log, kept in memory.
package kd.ebg.egf.common.utils.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.OpLogAppInfo;

public final class OperationLogUtil {
    private static final List<OpLogAppInfo> RECORDS = new CopyOnWriteArrayList<>();

    private OperationLogUtil() {
    }

    /** An entry of the app with the description filled with descArgs. */
    public static OpLogAppInfo getOpLogAppInfo(String appId, String entityId, String operateKey, MultiLangEnumBridge opName,
                                               MultiLangEnumBridge desc, String... descArgs) {
        OpLogAppInfo info = new OpLogAppInfo();
        info.setBizAppID(appId);
        info.setOpDescription(String.format(desc.getDescription(), (Object[]) descArgs));
        return info;
    }

    public static void recordInvoke(OpLogAppInfo info) {
        RECORDS.add(info);
    }

    /** The entries recorded so far, oldest first. */
    public static List<OpLogAppInfo> getRecords() {
        return List.copyOf(RECORDS);
    }

    public static void clear() {
        RECORDS.clear();
    }
}
