package kd.ebg.aqap.formplugin.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.testnet.Response;

/** Tests the TCP connections of a bank login (front machine). */
public final class TestConnect {
    private static final TestConnect INSTANCE = new TestConnect();
    private static final int TIMEOUT_MILLIS = 3000;

    private TestConnect() {
    }

    public static TestConnect getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to ip:port, to ip at every other port of portMap, and to the proxy address front_proxy_ip of ipMap at
     * the frontProxy_Port of portMap. Fails with the first address and port that cannot be reached.
     */
    public Response test(String customID, String bankLoginID, String ip, Integer port, Map<String, Integer> portMap,
                         Map<String, String> ipMap) {
        Map<String, String[]> targets = new LinkedHashMap<>();
        targets.put("exchangePort", new String[]{ip, String.valueOf(port)});
        portMap.forEach((key, p) -> {
            String host = "frontProxy_Port".equals(key) ? ipMap.get("front_proxy_ip") : ip;
            if (host != null) {
                targets.put(key, new String[]{host, String.valueOf(p)});
            }
        });
        for (String[] target : targets.values()) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(target[0], Integer.parseInt(target[1])), TIMEOUT_MILLIS);
            } catch (IOException | IllegalArgumentException e) {
                return new Response(false, String.format(ResManager.loadKDString("%1$s连接%2$s:%3$s失败：%4$s",
                        "TestConnect_0", "ebg-aqap-formplugin"), bankLoginID, target[0], target[1], e.getMessage()));
            }
        }
        return new Response(true, null);
    }
}
