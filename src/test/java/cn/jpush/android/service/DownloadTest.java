/*
 * Robolectric tests of DownloadService and DownloadTask against a small HTTP server on a loopback
 * socket, plus a UDP socket that receives the push code's reports. Every test gets a fresh server
 * whose answer depends only on the path prefix and which counts the requests that reach it. Each
 * status a DownloadTask reports is recorded through the shared recorder. setUp points
 * ServiceInterface's report target at the UDP socket, and tearDown clears the host so that no
 * later test inherits it.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.data.DownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts only requests whose header block was read to the end; the traversal test relies on it
     * staying 0.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final List<Integer> statuses = new ArrayList<>();
    private final DownloadCallback recorder = new DownloadCallback() {
        @Override
        public void onStatus(int status) {
            statuses.add(status);
        }

        @Override
        public void onProgress(long sent, long total) {
        }

        @Override
        public void onDownloaded(String path, boolean installed) {
        }
    };
    private ServerSocket server;
    private DatagramSocket reports;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and the backlog of 10 lets several tasks
        // connect in turn; url() reads the port back.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(this::serve);
        serving.setDaemon(true);
        serving.start();
        reports = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Ten seconds bounds each receiveReport, so a missing report fails with a
        // SocketTimeoutException instead of hanging.
        reports.setSoTimeout(10_000);
        ServiceInterface.udpHost = "localhost";
        ServiceInterface.udpPort = reports.getLocalPort();
    }

    /**
     * Answers 404 under /missing, 200 with a body and no content length under /unsized and 500 elsewhere;
     * it reads the request's header lines as they come.
     */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The request line is METHOD PATH VERSION, so index 1 is the path, e.g.
                // /missing/a.txt.
                String path = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) {
                    // headers
                }
                requests.incrementAndGet();
                String reply = path.startsWith("/missing") ? "404 Not Found\r\nContent-Length: 0\r\n\r\n"
                        : path.startsWith("/unsized") ? "200 OK\r\nConnection: close\r\n\r\nbody"
                        : "500 Server Error\r\nContent-Length: 0\r\n\r\n";
                // Leaving the try closes the socket, and that is what ends the /unsized body,
                // since no length marks its end.
                socket.getOutputStream().write(("HTTP/1.1 " + reply).getBytes());
            } catch (IOException e) {
                // accept throws once tearDown closes the server, which ends this thread.
                return;
            }
        }
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        reports.close();
        ServiceInterface.udpHost = null;
    }

    private String url(String path) {
        return "http://localhost:" + server.getLocalPort() + path;
    }

    private static DownloadRequest request(String name, String url, int type) {
        return new DownloadRequest("msg-1", name, url, "", type);
    }

    @Test
    public void theServiceReportsAFileThatIsNotFound() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadRequest request = request("banner", url("/missing/banner.png"), DownloadRequest.TYPE_RESOURCE);
        // Called directly with start id 1. The test later reads downloadFailed and downloadEnded
        // on this same request object, so it relies on the extra carrying that object.
        service.onStartCommand(new Intent().putExtra(DownloadService.EXTRA_REQUEST, request), 0, 1);
        // Reports are read in arrival order, so the failure action has to be sent before the
        // version report; each read waits up to the 10 s socket timeout.
        String failed = PushServiceTest.receiveReport(reports);
        String versions = PushServiceTest.receiveReport(reports);
        assertTrue(failed, failed.startsWith("action{") && failed.contains("\"result\":1011"));
        assertTrue(versions, versions.contains("\"result\":1022") && versions.contains("file_version"));
        // Polled for up to 5 s, since the service may stop itself only after its reports were
        // sent.
        PushServiceTest.await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(request.downloadFailed && request.downloadEnded);
    }

    @Test
    public void notFoundEndsInThreeAndAnotherStatusOrNoLengthInTwo() {
        // The constructor runs the whole download before returning, so statuses is complete on the
        // next line. Each task makes one request despite a count of 3: requests ends at 3, so an
        // HTTP answer, even 404 or 500, is not retried.
        new DownloadTask(context, request("a", url("/missing/a.txt"), DownloadRequest.TYPE_FILE), new Bundle(), recorder, 3);
        new DownloadTask(context, request("b", url("/broken/b.txt"), DownloadRequest.TYPE_FILE), new Bundle(), recorder, 3);
        new DownloadTask(context, request("u", url("/unsized/u.txt"), DownloadRequest.TYPE_FILE), new Bundle(), recorder, 3);
        assertEquals(List.of(3, 2, 2), statuses);
        assertEquals(3, requests.get());
    }

    @Test
    public void aRefusedConnectionIsRetriedThenEndsInTwo() throws IOException, InterruptedException {
        int closedPort;
        // Opening and at once closing a socket yields a port nothing listens on, so the connection
        // is refused quickly instead of timing out.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        DownloadRequest request = request("c", "http://localhost:" + closedPort + "/c.txt", DownloadRequest.TYPE_FILE);
        long start = System.nanoTime();
        // With a count of 2, the request's retryTimes is spent down to 0, and the only status is
        // one final 2, not one per attempt.
        new DownloadTask(context, request, new Bundle(), recorder, 2);
        // two attempts, each followed by its 3 s pause
        assertTrue(System.nanoTime() - start >= 6_000_000_000L);
        assertEquals(0, request.retryTimes);
        assertEquals(List.of(2), statuses);
        // a count left unset (-1) is not set before the first attempt fails: that attempt is the last
        Thread unset = new Thread(() -> new DownloadTask(context, request("d", request.getUrl(),
                DownloadRequest.TYPE_FILE), new Bundle(), recorder, -1));
        unset.setDaemon(true);
        unset.start();
        unset.join(10_000);
        assertEquals(List.of(2, 2), statuses);
    }

    @Test
    public void aNameThatClimbsOutOfItsFolderIsRefused() {
        // The URL would give 404, so a status of 3 would mean the request was sent; a 2 with zero
        // requests shows the name was refused before any connection.
        new DownloadTask(context, request("../../escape", url("/missing/x"), DownloadRequest.TYPE_LOG), new Bundle(), recorder, 3);
        assertEquals(List.of(2), statuses);
        assertEquals(0, requests.get());
    }
}
