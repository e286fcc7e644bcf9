/*
 * Robolectric tests of PushService start-up and of ServiceInterface's UDP reports, plus the await
 * and receiveReport helpers that the other push tests share. PushService keeps its registration in
 * static fields, so setUp clears them before every test, and tearDown clears any report host a
 * test set. The service tests follow connect, register and login, and a failed host lookup,
 * through reconnectCount, connHandle and the login count. The report tests read the wire format
 * off a local UDP socket, or find an unsent report kept in shared preferences.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jpush.android.util.PushStats;
import cn.jpush.android.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /** A host that fails to resolve without asking a name server. */
    private static final String UNRESOLVABLE = "[unresolvable";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static fields outlive one service instance, so without this a test could start already
        // registered, holding an earlier test's uid and password.
        PushService.registered = false;
        PushService.uid = 0;
        PushService.password = null;
        PushService.serverIp = null;
    }

    @After
    public void tearDown() {
        ServiceInterface.udpHost = null;
    }

    /** Waits up to 5 s for the condition, then asserts it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 50 checks 100 ms apart, about 5 s in all; the final assert checks once more, so
        // a condition that turns true during the last sleep still passes.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next report's target and payload, after checking its 2-byte length. */
    static String receiveReport(DatagramSocket socket) throws IOException {
        // A 2048-byte buffer: a longer datagram is cut to 2048 bytes by receive and then fails the
        // length check.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        byte[] data = packet.getData();
        // The first two bytes hold the length of the rest, high byte first; e.g. 0x01 0x2C means a
        // 300-byte payload in a 302-byte packet.
        assertEquals(packet.getLength() - 2, ((data[0] & 0xff) << 8) | (data[1] & 0xff));
        return new String(data, 2, packet.getLength() - 2);
    }

    @Test
    public void startConnectsRegistersAndTriesToLogIn() throws InterruptedException {
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
        // A login count of 1 shows that registration finished and one login was tried, so the uid
        // stored in shared preferences must by then be non-zero.
        await(() -> PushStats.getLoginCount(app) == 1);
        assertTrue(SharedPrefs.getBoolean(app, "push_registered", false));
        assertNotEquals(0, SharedPrefs.getLong(app, "push_uid", 0));
        // the login stops at the blank digest name: the connection is closed and a reconnect is due
        await(() -> service.reconnectCount == 1);
        assertEquals(0, service.connHandle);
    }

    @Test
    public void aServerHostThatDoesNotResolveEndsInAReconnect() throws InterruptedException {
        // Robolectric lets the test edit the app's manifest meta-data, here pointing the push
        // server host at a name that can't resolve.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PUSH_SERVER_HOST", UNRESOLVABLE);
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
        await(() -> service.reconnectCount == 1);
        // Advancing the main looper by 5 s lets the reconnect scheduled after the first failure
        // run; it fails again and raises the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> service.reconnectCount == 2);
        assertEquals(0, PushStats.getLoginCount(app));
    }

    @Test
    public void aReportArrivesWithItsLengthAndTarget() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(10_000);
            ServiceInterface.udpHost = "localhost";
            ServiceInterface.udpPort = socket.getLocalPort();
            ServiceInterface.reportAction("msg-9", 1001, app);
            String report = receiveReport(socket);
            assertTrue(report, report.startsWith("action{") && report.contains("\"msg_id\":\"msg-9\"")
                    && report.contains("\"result\":1001"));
        }
    }

    @Test
    public void aReportThatCannotBeSentIsKept() throws InterruptedException {
        Robolectric.buildService(PushService.class).create();
        // Set after the service is created, so that only this report's send meets the unresolvable
        // host.
        ServiceInterface.udpHost = UNRESOLVABLE;
        ServiceInterface.reportAction("msg-10", 1001, app);
        await(() -> app.getSharedPreferences("push_unsent_reports", 0).getAll().size() == 1);
        // Unsent reports are keyed by kind and index, so the first kept action is "action#0".
        String report = (String) app.getSharedPreferences("push_unsent_reports", 0).getAll().get("action#0");
        assertTrue(report, report.contains("\"msg_id\":\"msg-10\""));
    }
}
