/*
 * Runs one push connection attempt on its own thread. It closes any old handle, sets up the
 * network, opens a PushProtocol connection to the resolved server, registers if needed, logs in
 * and then loops receiving messages until an error, an interrupt or a stop. The login step hashes
 * the stored password to hex, packs a version code and sends both with the uid and client key,
 * then reads a 128-byte reply at fixed offsets. State is shared through PushService's static
 * fields (uid, password, server address and times, registration flag) and the service's
 * connHandle, which the exit paths close before calling onDisconnected so the service can
 * reconnect.
 */
package cn.jpush.android.service;

import cn.jpush.android.JPushConstants;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.ProtocolUtils;
import cn.jpush.android.util.PushStats;
import cn.jpush.android.util.SharedPrefs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushConnectThread extends Thread {
    /**
     * Filled once by the static initializer below, and indexed by position throughout the class
     * for log text, format patterns, split separators and preference keys.
     */
    private static final String[] strings;

    final PushService service;

    /**
     * Checked before each pass of the receive loop. Being volatile, a write from another thread is
     * seen by this one.
     */
    private volatile boolean stopped = false;

    public PushConnectThread(final PushService service) {
        this.service = service;
    }

    /**
     * 执行登录协议
     *
     * @return LogPushWithBack 的返回码(0 或 9999 表示成功), 没有连接句柄时为 -1
     */
    private int login() throws NoSuchAlgorithmException {
        Logger.info();

        PushStats.setLoginCount(this.service.getApplicationContext(), PushStats.getLoginCount(this.service.getApplicationContext()) + 1);
        // Hashes the password with the algorithm named in the table. Each digest byte then becomes
        // two characters, which is why the builder below reserves twice the digest length.
        final byte[] hashBytes = MessageDigest.getInstance(strings[1]).digest(PushService.password.getBytes());
        final StringBuilder hashBuilder = new StringBuilder(hashBytes.length * 2);
        for (byte hashByte : hashBytes) {
            hashBuilder.append(String.format(strings[21], hashByte));
        }
        final String hashId = hashBuilder.toString();
        String.format(strings[14], PushService.uid, hashId);
        
        Logger.info();
        
        // 三段数字分别放入高、中、低字节
        String [] stringArray = strings[15].split(strings[18]);
        // For example, if the three parts are 1, 2 and 3, the code is (1 << 16) + (2 << 8) + 3 =
        // 65536 + 512 + 3 = 66051. A part above 255 would spill into the next part's byte.
        int versionCode = (Integer.parseInt(stringArray[0]) << 16) + (Integer.parseInt(stringArray[1]) << 8) + Integer.parseInt(stringArray[2]);
        
        String clientKey = new StringBuilder(JPushConstants.clientKey.length()).append(JPushConstants.clientKey).toString();
        
        int esgRetCode;
        // The reply is parsed at fixed offsets inside this buffer, so every read below must stay
        // under 128 bytes.
        final byte[] exgResult = new byte[128];
        // A handle of 0 means no connection, and login is skipped with result -1. run treats a
        // negative result as a reason to reconnect at once.
        if (this.service.connHandle != 0) {
            long start = System.currentTimeMillis();
            esgRetCode = PushProtocol.LogPushWithBack(this.service.connHandle, exgResult, PushService.uid, hashId, clientKey, versionCode);
            long end = System.currentTimeMillis();

            new StringBuilder(strings[9]).append(end).append(strings[17])
                    .append(start).append(strings[2]).append(end - start).toString();

            Logger.info();

            // Only 0 and 9999 count as success. Any other code bumps the failure counter, and the
            // reply buffer is left unparsed.
            if (esgRetCode != 0 && esgRetCode != 9999) {
                PushStats.setLoginFailCount(this.service.getApplicationContext(), PushStats.getLoginFailCount(this.service.getApplicationContext()) + 1);
                Logger.logError(strings[13], new StringBuilder(strings[7]).append(esgRetCode).toString());
            } else {
                int protocolVersion = ProtocolUtils.getVersion(exgResult);
                int esgLength = ProtocolUtils.getLength(exgResult);
                new StringBuilder(strings[12]).append(esgRetCode).append(strings[16])
                        .append(protocolVersion).append(strings[4]).append(esgLength).toString();

                Logger.warn();
                new StringBuilder(strings[8]).append(PushService.toHex(exgResult, esgLength)).toString();

                Logger.warn();

                // A short reply is counted and logged as a failure, but the method does not return
                // here, so the field reads below still run on the same buffer.
                if (esgLength < 20) {
                    PushStats.setLoginFailCount(this.service.getApplicationContext(), PushStats.getLoginFailCount(this.service.getApplicationContext()) + 1);
                    Logger.logError(strings[13], new StringBuilder(strings[10]).append(esgLength).append(strings[11]).toString());
                }

                // Bytes 6 and 7 form a big-endian unsigned error code. For example, 0x01 then 0x02
                // gives (1 << 8) + 2 = 258. The mask keeps negative Java bytes from
                // sign-extending.
                int index = 6;
                int errCode = 0;
                for (int i = 0; i < 2; ++i) {
                    errCode <<= 8;
                    int temp = exgResult[i + index] & 0xff;
                    errCode += temp;
                }

                if (errCode == 0) {
                    // 记录本次登录耗时
                    long latency = end - start;
                    PushStats.setLoginLatency(this.service.getApplicationContext(), latency);
                    // Bytes 8 to 11 form a big-endian unsigned value. It is held in a long so that
                    // a top byte of 0x80 or more stays positive.
                    index = 8;
                    long timeout = 0;
                    for (int i = 0; i < 4; ++i) {
                        timeout <<= 8;
                        long temp = exgResult[i + index] & 0xff;
                        timeout += temp;
                    }
                    new StringBuilder(strings[5]).append(timeout).toString();

                    Logger.warn();

                    // Bytes 12 and 13 hold the interval, read the same way as the error code.
                    index = 12;
                    int exginterval = 0;
                    for (int i = 0; i < 2; ++i) {
                        exginterval <<= 8;
                        int temp = exgResult[i + index] & 0xff;
                        exginterval += temp;
                    }
                    new StringBuilder(strings[19]).append(exginterval).toString();
                    Logger.warn();

                    // Bytes 14 and 15 give the description length. The description itself starts
                    // at byte 16.
                    index = 14;
                    int descLen = 0;
                    for (int i = 0; i < 2; ++i) {
                        descLen <<= 8;
                        int temp = exgResult[i + index] & 0xff;
                        descLen += temp;
                    }
                    // 描述与其后的4字节ts须落在返回缓冲区内
                    descLen = Math.min(descLen, exgResult.length - 16 - 4);
                    // After clamping, descLen is at most 128 - 16 - 4 = 108. For example, a
                    // declared length of 200 becomes 108, and the timestamp is then read from
                    // bytes 124 to 127, the last four in the buffer.
                    byte[] buf = new byte[descLen];
                    for (int i = 0; i < buf.length; ++i) {
                        buf[i] = (byte) (exgResult[i + 16] & 0xff);
                    }
                    // Decoded with the platform default charset.
                    String desc = new String(buf);
                    new StringBuilder(strings[20]).append(desc).toString();
                    Logger.warn();

                    // 描述之后的4个字节为服务器ts
                    index = 16 + descLen;
                    long ts = 0;
                    for (int i = 0; i < 4; ++i) {
                        ts <<= 8;
                        long temp = exgResult[i + index] & 0xff;
                        ts += temp;
                    }
                    PushService.serverTime = ts;
                    // Local time is cut to whole seconds, and the pair is saved together so later
                    // code can relate server time to the device clock.
                    PushService.localTime = System.currentTimeMillis() / 1000;
                    Logger.logInfo(strings[13], new StringBuilder(strings[24]).append(ts).toString());
                    new StringBuilder(strings[6]).append(PushService.serverTime).append(strings[0])
                            .append(PushService.localTime).toString();
                    Logger.info();
                    // Both values are persisted so they outlast this process.
                    SharedPrefs.putLong(this.service.getApplicationContext(), strings[22], PushService.serverTime);
                    SharedPrefs.putLong(this.service.getApplicationContext(), strings[23], PushService.localTime);

                    // 若base time不存在，说明还未初始化。
                    if (0 == PushStats.getBaseTime(this.service.getApplicationContext())) {
                        PushStats.setBaseTime(this.service.getApplicationContext(), ts);
                    } else {
                        Logger.verbose();
                        // Stats are sent and reset only once the server timestamp has moved more
                        // than statsInterval past the stored base time.
                        if (ts - PushStats.getBaseTime(this.service.getApplicationContext()) > PushService.statsInterval) {
                            PushStats.sendStats(this.service.getApplicationContext());
                            Logger.info();
                            PushStats.resetStats(this.service.getApplicationContext());
                        }
                    }
                }
            }
        } else esgRetCode = -1;

        String.format(strings[3], esgRetCode);
        Logger.info();

        // Besides the server's own code, this may be -1 when there was no handle.
        return esgRetCode;
    }

    // 接收循环结束后置为 false
    boolean running = true;

    /**
     * Each step depends on the one before it. The old handle must be closed before a new one is
     * made, the connection must be initialised before login, and login must succeed before the
     * receive loop starts.
     */
    @Override
    public final void run() {
        new StringBuilder(strings[28]).append(this.getId()).toString();
        Logger.warn();
        PushService.beforeConnect();

        // 0.TCP建立前清除原有PUSH连接句柄
        try {
            if (this.service.connHandle != 0) {
                // The handle field takes whatever Close returns, rather than being cleared here
                // directly.
                this.service.connHandle = PushProtocol.Close(this.service.connHandle);
            }
        } catch (Exception e) {
            Logger.info();
        }

        try {
            // 1.配置好网络环境
            this.service.setupNetwork();

            // 2.获取可用的网络连接句柄
            this.service.connHandle = PushProtocol.InitConn();
            // 3.初始化这个连接
            if (PushService.serverHost != null) {
                try {
                    // A failed lookup keeps the previous serverIp, so a stale address can still be
                    // used for InitPush.
                    InetAddress inetAddr = InetAddress.getByName(PushService.serverHost);
                    PushService.serverIp = inetAddr.getHostAddress();
                    new StringBuilder(strings[32]).append(PushService.serverIp).toString();
                    Logger.info();
                } catch (UnknownHostException e) {
                    // IGNORE: 保留原有的IP
                }
            }
            new StringBuilder(strings[29]).append(PushService.serverIp).append(strings[25]).append(PushService.serverPort).toString();
            Logger.info();
            int errCode = PushProtocol.InitPush(this.service.connHandle, PushService.serverIp, PushService.serverPort);

            // When initialisation fails, the thread closes the handle and reports disconnection
            // with code 0, and no registration or login is tried.
            if (errCode != 0) {
                new StringBuilder(strings[31]).append(this.getId()).toString();
                Logger.info();

                if (this.service.connHandle != 0) {
                    this.service.connHandle = PushProtocol.Close(this.service.connHandle);
                }

                this.service.onDisconnected(0);
                return;
            }

            String.format(strings[30], errCode);
            Logger.info();

            // 4. 执行握手登录
            if (!PushService.registered) {
                // The flag is read from storage only while it is false, so once true it is never
                // checked again here.
                PushService.registered = PushService.isRegistered(this.service.getApplicationContext());
            }

            // 未注册或者没有id或者没有密码，都需要去注册
            if (!PushService.registered || 0 == PushService.uid || null == PushService.password) {
                this.service.register();
            }

            // 此处执行登录，并返回结果码
            if (PushService.uid != 0) {
                errCode = login();

                // The failing code stays in errCode and is passed to onDisconnected after the
                // handle is closed.
                if (errCode != 0 && errCode != 9999) {
                    Logger.logDebug(strings[13], new StringBuilder(strings[33]).append(PushProtocol.GetEsg(this.service.connHandle)).toString());
                    // 正数与负数错误码分别处理
                    if (errCode > 0) {
                        this.service.onLoginRejected();
                    } else if (errCode < 0) {
                        this.service.scheduleReconnect(0L);
                    }
                } else {
                    Logger.logDebug(strings[13], new StringBuilder(strings[35]).append(ProtocolUtils.getClientInfo(this.service.getApplicationContext())).toString());
                    // A successful login clears the reconnect counter, so the next failure starts
                    // counting from zero.
                    this.service.reconnectCount = 0;

                    if (PushService.trackActivity) {
                        this.service.onActivity();
                    }

                    // Exceptions from onLoggedIn are swallowed so that the receive loop still
                    // starts.
                    try {
                        this.service.onLoggedIn();
                    } catch (Exception e) {
                    }
                    
                    // 9999: 连接在6秒后再检查一次
                    if (errCode == 9999) {
                        this.service.scheduleReconnect(6000);
                    }

                    this.service.notifyState(1, strings[34]);

                    // 通信循环
                    while (!stopped) {
                        // 1.等待通信
                        errCode = PushProtocol.RecvPush(this.service.connHandle, this.service.recvBuffer, 86400);
                        String.format(strings[27], errCode);
                        Logger.info();

                        if (errCode > 0) {
                            if (PushService.trackActivity) {
                                this.service.onActivity();
                            }

                            // 2.处理消息
                            this.service.handleMessage(errCode);
                        } else if (errCode != PushProtocol.TIMEOUT) {
                            // 其它错误码
                            break;
                        }
                        // A 100 ms pause separates passes. If it is interrupted, control falls
                        // through to the break below and the loop ends.
                        try {
                        	Thread.sleep(100);
                        	continue;
                        } catch (InterruptedException e) {
                            Logger.trace();
                        }
                        break;
                    }
                    // This is reached from a non-timeout error, an interrupt, or the stopped flag
                    // being set.
                    this.running = false;
                    new StringBuilder(strings[36]).append(this.getId()).toString();
                    Logger.debug();
                }
            } else {
                Logger.logDebug(strings[13], new StringBuilder(strings[26]).append(this.getId()).toString());
            }

            // 出错时执行以下操作
            // 1.关闭连接
            if (this.service.connHandle != 0) {
                this.service.connHandle = PushProtocol.Close(this.service.connHandle);
            }

            // 2.通知连接结束
            this.service.onDisconnected(errCode);
        } catch (Exception e) {
            // Any exception after the old handle was closed ends here. The new handle is closed
            // and disconnection is reported with code 0 so that reconnection can follow.
            Logger.trace();
            // 出错时同样关闭连接并通知连接结束, 以便重连
            if (this.service.connHandle != 0) {
                this.service.connHandle = PushProtocol.Close(this.service.connHandle);
            }
            this.service.onDisconnected(0);
        }
    }

    // 解密字符串表
    static {
        final String[] sources = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        final String[] dest = new String[sources.length];
        // Each character is XORed with one of five key characters chosen by its position mod 5.
        // For example, position 7 gives 7 % 5 = 2 and uses the third key.
        for (int index = 0; index < sources.length; index++) {
            final char[] chars = sources[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                char key;
                switch (position % 5)
                {
                    case 0:
                        key = 'f';
                        break;
                    case 1:
                        key = '>';
                        break;
                    case 2:
                        key = 's';
                        break;
                    case 3:
                        key = '8';
                        break;
                    default:
                        key = '\u001F';
                }

                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interning makes equal table entries share one String instance.
            dest[index] = new String(chars).intern();
        }
        strings = dest;
    }
}
