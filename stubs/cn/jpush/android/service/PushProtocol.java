// Stand-in for the native push library and the push server behind it, neither of which can be had
// here: in-process, with no network. It accepts a connection to a host that resolves, registers
// devices, answers logins in the frame that PushConnectThread parses, and hands out the messages
// queued with queueMessage. See README.md.
package cn.jpush.android.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class PushProtocol {
    /** RecvPush found no message before its timeout. */
    public static final int TIMEOUT = -994;
    private static final int VERSION = 1;
    private static final int LOGIN_TIMEOUT_SECONDS = 300;
    private static final int HEARTBEAT_INTERVAL_SECONDS = 270;

    private static final AtomicLong handles = new AtomicLong();
    private static final AtomicLong uids = new AtomicLong();
    private static final Set<Long> connections = ConcurrentHashMap.newKeySet();
    private static final Map<Long, String> devices = new ConcurrentHashMap<>();
    private static final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();
    private static volatile String lastError = "";

    public static long InitConn() {
        return handles.incrementAndGet();
    }

    public static int InitPush(long handle, String ip, int port) {
        if (ip == null || ip.isEmpty()) {
            return fail(-1, "no server address");
        }
        try {
            InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            return fail(-2, "unknown host " + ip);
        }
        connections.add(handle);
        return 0;
    }

    /** Registers a device: its new uid and password, or null without a connection or client key. */
    public static String[] Register(long handle, String clientKey) {
        if (!connections.contains(handle) || clientKey == null || clientKey.isEmpty()) {
            fail(-3, "cannot register");
            return null;
        }
        long uid = uids.incrementAndGet();
        String password = UUID.randomUUID().toString();
        devices.put(uid, password);
        return new String[] {String.valueOf(uid), password};
    }

    /**
     * Logs a device in. The answer: length (0-1), version (2), code (6-7), timeout (8-11),
     * heartbeat interval (12-13), description length (14-15), the description, server time (4 bytes).
     */
    public static int LogPushWithBack(long handle, byte[] result, long uid, String hashId, String clientKey,
                                      int versionCode) {
        if (!connections.contains(handle)) {
            return fail(-4, "not connected");
        }
        if (!devices.containsKey(uid)) {
            return fail(1, "unknown device " + uid);
        }
        byte[] description = "login ok".getBytes();
        ByteBuffer frame = ByteBuffer.wrap(result);
        frame.putShort((short) (16 + description.length + 4)).put((byte) VERSION).put(new byte[3]);
        frame.putShort((short) 0).putInt(LOGIN_TIMEOUT_SECONDS).putShort((short) HEARTBEAT_INTERVAL_SECONDS);
        frame.putShort((short) description.length).put(description);
        frame.putInt((int) (System.currentTimeMillis() / 1000));
        return 0;
    }

    /** Waits up to timeoutSeconds for a message: its length, copied into buffer, or TIMEOUT. */
    public static int RecvPush(long handle, byte[] buffer, int timeoutSeconds) throws InterruptedException {
        if (!connections.contains(handle)) {
            return fail(-5, "not connected");
        }
        byte[] message = messages.poll(timeoutSeconds, TimeUnit.SECONDS);
        if (message == null) {
            return TIMEOUT;
        }
        System.arraycopy(message, 0, buffer, 0, message.length);
        return message.length;
    }

    public static long Close(long handle) {
        connections.remove(handle);
        return 0;
    }

    public static String GetEsg(long handle) {
        return lastError;
    }

    /** The server's side: queues a message for RecvPush. */
    public static void queueMessage(byte[] message) {
        messages.add(message);
    }

    private static int fail(int code, String error) {
        lastError = error;
        return code;
    }
}
