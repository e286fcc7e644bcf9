/*
 * The push service. onCreate fills JPushConstants and a main-thread Handler, and every start
 * command launches a PushStartTask thread. startPushConnection keeps at most one live
 * PushConnectThread. onDisconnected schedules a reconnect through the Handler after a delay that
 * grows with each disconnect. Server address, account and timing live in static fields shared with
 * the connection code, and the account is also kept in SharedPrefs. Connection state and received
 * bytes from recvBuffer reach the app as broadcasts limited to this package.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.jpush.android.JPushConstants;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.SharedPrefs;

import java.util.Arrays;

/**
 * The push service: keeps one PushConnectThread to the push server, reconnects after a delay when it
 * ends, and hands the state and each received message to the app as a broadcast within its package.
 */
public class PushService extends Service {
    /**
     * The broadcast action is the package name plus this suffix. Example: package a.b gives
     * "a.b.push.STATE".
     */
    public static final String ACTION_STATE = ".push.STATE";
    public static final String ACTION_MESSAGE = ".push.MESSAGE";
    private static final String KEY_UID = "push_uid";
    private static final String KEY_PASSWORD = "push_password";
    private static final String KEY_REGISTERED = "push_registered";
    /**
     * Base reconnect delay in ms, multiplied by reconnectCount in onDisconnected.
     */
    private static final long RECONNECT_DELAY = 5000L;

    /**
     * Static, so code reaches them without a service reference; they keep their values across
     * service instances in the same process.
     */
    static String serverHost;
    static String serverIp;
    static int serverPort;
    static long uid;
    static String password;
    static boolean registered;
    static boolean trackActivity;
    static long serverTime;
    static long localTime;
    /** Seconds of server time after which the login statistics are sent. */
    static long statsInterval = 24 * 60 * 60;

    boolean isStarting;
    long connHandle;
    /**
     * handleMessage copies bytes out of this buffer, so each broadcast has its own array, not this
     * shared one.
     */
    final byte[] recvBuffer = new byte[1024];
    /**
     * Grows by one per disconnect; only startPushConnection with resetReconnects sets it back to
     * 0.
     */
    int reconnectCount;
    long lastActivityTime;
    private PushConnectThread connectThread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before onStartCommand, so these are set before any PushStartTask
        // is launched.
        JPushConstants.appContext = getApplicationContext();
        JPushConstants.clientKey = ServiceInterface.settings(this).getString("PUSH_CLIENT_KEY");
        // scheduleReconnect posts here, so delayed reconnects run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so the null intent of a sticky restart changes nothing; every
        // call starts a fresh PushStartTask thread.
        new Thread(new PushStartTask(this)).start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts a PushConnectThread unless one is running. */
    static synchronized void startPushConnection(PushService service, boolean reconnect, boolean track,
                                                 boolean resetReconnects) {
        Logger.verbose();
        // Overwritten on every call, even when a live thread is kept and none is started.
        trackActivity = track;
        if (resetReconnects) {
            service.reconnectCount = 0;
        }
        // Static synchronized locks the class, so two callers can't both find no live thread and
        // each start one.
        if (service.connectThread == null || !service.connectThread.isAlive()) {
            service.connectThread = new PushConnectThread(service);
            service.connectThread.start();
        }
    }

    static void onPushStarted(PushService service) {
        LocalNotificationManager.getInstance(service).executeAsync(service);
    }

    static void beforeConnect() {
        Logger.verbose();
    }

    /** Reads the push server's host and port from the settings. */
    void setupNetwork() {
        Bundle settings = ServiceInterface.settings(this);
        // A missing key gives a null host or port 0.
        serverHost = settings.getString("PUSH_SERVER_HOST");
        serverPort = settings.getInt("PUSH_SERVER_PORT");
    }

    static boolean isRegistered(Context context) {
        // Besides returning the flag, this loads uid and password into the static fields; a device
        // never registered gets uid 0 and a null password.
        uid = SharedPrefs.getLong(context, KEY_UID, 0);
        password = SharedPrefs.getString(context, KEY_PASSWORD, null);
        return SharedPrefs.getBoolean(context, KEY_REGISTERED, false);
    }

    /** Registers this device with the server over the open connection. */
    void register() {
        // account[0] is parsed as a decimal uid and account[1] is the password; a uid that isn't a
        // number makes parseLong throw NumberFormatException.
        String[] account = PushProtocol.Register(connHandle, JPushConstants.clientKey);
        // null means registration failed, and the stored account is left as it was.
        if (account == null) {
            Logger.warn();
            return;
        }
        saveRegistration(Long.parseLong(account[0]), account[1], true);
    }

    void onLoginRejected() {
        // Clears uid, password and the flag in memory and in prefs, so the next isRegistered
        // returns false.
        saveRegistration(0, null, false);
    }

    private void saveRegistration(long newUid, String newPassword, boolean isRegistered) {
        // The static fields change at once; the prefs writes go through apply(), which reaches
        // disk later.
        uid = newUid;
        password = newPassword;
        registered = isRegistered;
        Context context = getApplicationContext();
        SharedPrefs.putLong(context, KEY_UID, newUid);
        SharedPrefs.putString(context, KEY_PASSWORD, newPassword);
        SharedPrefs.putBoolean(context, KEY_REGISTERED, isRegistered);
    }

    void onDisconnected(int code) {
        reconnectCount++;
        // Linear backoff: the 1st disconnect waits 5 s, the 2nd 10 s, the 3rd 15 s, until the
        // count is reset.
        scheduleReconnect(RECONNECT_DELAY * reconnectCount);
    }

    void scheduleReconnect(long delay) {
        // Keeps the current trackActivity and does not reset the count, so each later delay keeps
        // growing.
        handler.postDelayed(() -> startPushConnection(this, true, trackActivity, false), delay);
    }

    /** The hex text of the first n bytes. */
    static String toHex(byte[] bytes, int n) {
        // Two characters per byte. Example: {0x0a, (byte) 0xff} with n 2 gives "0aff"; an n larger
        // than the array throws ArrayIndexOutOfBoundsException.
        StringBuilder hex = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            // For a Byte, %02x prints the unsigned value, so -1 prints "ff".
            hex.append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    void onActivity() {
        // Wall-clock milliseconds.
        lastActivityTime = System.currentTimeMillis();
    }

    void onLoggedIn() {
        Logger.info();
    }

    void notifyState(int state, String message) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(new Intent(getPackageName() + ACTION_STATE).setPackage(getPackageName())
                .putExtra("state", state).putExtra("message", message));
    }

    void handleMessage(int length) {
        // Copies only indexes 0 to length−1 of recvBuffer into the extra.
        sendBroadcast(new Intent(getPackageName() + ACTION_MESSAGE).setPackage(getPackageName())
                .putExtra("message", Arrays.copyOf(recvBuffer, length)));
    }
}
