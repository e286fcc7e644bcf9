package cn.jpush.android.service;

import cn.jpush.android.JPushConstants;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.ByteUtils;
import cn.jpush.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class UdpSendTask implements Runnable {
	private static final String[] strings;

    final String target;
    final byte[] payload;
    
    UdpSendTask(final String target, final byte[] payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        DatagramSocket socket = null;

        try {
            try {
                socket = new DatagramSocket();
                // timeout是 20 秒
                String ip;
                int port;
                socket.setSoTimeout(20000);

                final ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                bodyStream.write(target.getBytes());
                bodyStream.write(payload);
                byte[] body = bodyStream.toByteArray();

                final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byteStream.write(ByteUtils.toBytes(body.length, 2));
                byteStream.write(body);
                final byte[] bytes = byteStream.toByteArray();

                if (strings[0].equals(target)) {
                    ip = ServiceInterface.secondaryUdpHost;
                    port = ServiceInterface.secondaryUdpPort;
                } else {
                    ip = ServiceInterface.udpHost;
                    port = ServiceInterface.udpPort;
                }

                final DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port);
                socket.send(packet);
            } catch (final IOException e) {
            	Logger.trace();
        		String s= new String(payload);
            	new StringBuilder(strings[1]).append(s).toString();
        		Logger.info();
        		MessageStore.save(JPushConstants.appContext, this.target, s);
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    // 解密字符串表
    static {
        final String[] sources = { "", "" };
        final String[] dest = new String[sources.length];
        for (int index = 0; index < sources.length; index++) {
            final char[] chars = sources[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                char key;
                switch (position % 5)
                {
                    case 0:
                        key = '\u001A';
                        break;
                    case 1:
                        key = '%';
                        break;
                    case 2:
                        key = '<';
                        break;
                    case 3:
                        key = '\u0004';
                        break;
                    default:
                        key = '[';
                }

                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            dest[index] = new String(chars).intern();
        }
        strings = dest;
    }
}
