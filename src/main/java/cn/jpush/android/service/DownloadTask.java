/*
 * Downloads the file named by a DownloadRequest over HTTP into an app directory chosen by the
 * request's kind, and reports the outcome through a DownloadCallback. The constructor runs the
 * whole job in the calling thread: it starts a ProgressHandler on the main looper, then loops over
 * download, which makes one attempt and returns a status code that decides whether to wait, retry,
 * or finish. download shares the fields progress, total and cancelled with the loop and the
 * handler. The contentLengths bundle, keyed by URL, records the expected total size of a partly
 * written file, so a later attempt resumes from the bytes already on disk. Text is kept
 * XOR-encoded and decoded once when the class loads.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.DownloadException;
import cn.jpush.android.data.DownloadRequest;
import cn.jpush.android.util.FileNameUtil;
import cn.jpush.android.util.FileUtil;
import cn.jpush.android.util.FileVerifier;
import cn.jpush.android.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class DownloadTask {
    /**
     * Decoded text looked up by index: log text, header names and values, the APK suffix and
     * exception messages.
     */
    private static final String[] strings;
    /**
     * The constructor's loop runs only while this is true; if it is false the loop is skipped and
     * the callback gets status 1.
     */
    public static boolean ready;
    /**
     * Owned by the caller and kept across attempts; a positive entry for a URL means a partial
     * file exists and must total that many bytes.
     */
    private Bundle contentLengths;
    ProgressHandler handler = null;
    /**
     * Bytes written to the target file so far, including any resumed prefix, and the expected full
     * length; both are updated on every buffer read in download.
     */
    long progress = 0L;
    long total = 0L;
    /**
     * Checked before each attempt and on every buffer read. A cancel seen during reading throws
     * DownloadException, which becomes FILEIO, so the loop reports status 2 rather than 1. The
     * task also sets it when it finishes.
     */
    public boolean cancelled = false;

    static {
        strings = new String[] {
                /* 0  */ decode(""),
                /* 1  */ decode(""),
                /* 2  */ decode(""),
                /* 3  */ decode(""),
                /* 4  */ decode(""),
                /* 5  */ decode(""),
                /* 6  */ decode(""),
                /* 7  */ decode(""),
                /* 8  */ decode(""),
                /* 9  */ decode(""),
                /* 10 */ decode(""),
                /* 11 */ decode(""),
                /* 12 */ decode(""),
                /* 13 */ decode(""),
                /* 14 */ decode(""),
                /* 15 */ decode(""),
                /* 16 */ decode(""),
                /* 17 */ decode(""),
                /* 18 */ decode(""),
                /* 19 */ decode(""),
                /* 20 */ decode(""),
                /* 21 */ decode(""),
                /* 22 */ decode(""),
                /* 23 */ decode(""),
                /* 24 */ decode(""),
        };
        // Set only after every entry is decoded.
        ready = true;
    }

    /*
     * 按位置循环异或还原字符串
     */
    private static String decode(String s) {
        // Each char is XORed with one of five keys picked by its position mod 5, so index 7 uses
        // the key for case 2. Applying the same pass twice gives back the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Blocks until the download ends. maxRetryNum is stored on the request; -1 means unset, and
     * download then replaces it with retryCount of the file size. Ending statuses sent to onStatus
     * are 1 for cancel, 2 for failure and 3 for an illegal file. Success sends no status, because
     * download has already called onDownloaded.
     */
    @SuppressWarnings("deprecation")
    public DownloadTask(Context context, DownloadRequest request, Bundle contentLengths, DownloadCallback callback, int maxRetryNum) {

        Logger.verbose();

        this.cancelled = false;
        this.contentLengths = contentLengths;
        request.retryTimes = maxRetryNum;
        // Its pending messages are removed on each exit path below that ends the task.
        this.handler = new ProgressHandler(this, context.getMainLooper(), callback);
        handler.sendEmptyMessageDelayed(0, ProgressHandler.INTERVAL);

        // Counts CORRUPTED results across attempts; a third one ends the task.
        int corruptedCount = 0;

        int status;
        while (ready) {
            /*
             * 取消
             */
            if (cancelled) {
                Logger.debug();
                handler.removeCallbacksAndMessages(null);

                callback.onStatus(1);
                return;
            }

            /*
             * 重试机会耗尽, 或未设定的次数(-1)在首次尝试后仍未设定
             */
            if (0 == request.retryTimes || request.retryTimes < -1) {
                // Reached when decrements bring retryTimes to 0, or when it was still -1 at an
                // attempt that never set it: -1 minus 1 is -2, which ends the loop.
                Logger.warn();

                // Only when a callback is present is the request removed from downloadingRequests
                // and status 2 sent.
                if (null != callback) {
                    cancelled = true;
                    DownloadService.downloadingRequests.remove(request);
                    handler.removeCallbacksAndMessages(null);

                    callback.onStatus(2);
                }
                return;
            }

            /*
             * 文件校验失败次数过多
             */
            if (corruptedCount >= 3) {
                Logger.warn();

                if (null != callback) {
                    cancelled = true;
                    DownloadService.downloadingRequests.remove(request);
                    handler.removeCallbacksAndMessages(null);

                    callback.onStatus(2);
                }
                return;
            }

            // retryTimes drops after every attempt, including one that has just reset it from
            // retryCount.
            status = download(context, callback, request);
            request.retryTimes--;

            // NETWORK and RETRY wait 3 s before the next attempt. CORRUPTED retries at once,
            // because the bad file has already been deleted.
            if (DownloadTask.NETWORK == status) { // 网络问题IOException
                new StringBuilder(strings[0]).append(request.retryTimes).toString();
                Logger.info();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {}

            } else if (DownloadTask.RETRY == status) {// 需要重试
                new StringBuilder(strings[2]).append(request.retryTimes).toString();
                Logger.info();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {}

            } else if (DownloadTask.CORRUPTED == status) {// 文件校验错误
                new StringBuilder(strings[1]).append(request.retryTimes).toString();
                Logger.info();
                corruptedCount++;

            } else if (DownloadTask.SUCCEED == status) {// 下载成功
                Logger.info();
                handler.removeCallbacksAndMessages(null);

                // Leaves the request in downloadingRequests and sends no onStatus.
                cancelled = true;
                return;

            } else if (DownloadTask.FILE_ILLEGAL == status) {// 非法文件
                cancelled = true;

                DownloadService.downloadingRequests.remove(request);
                handler.removeCallbacksAndMessages(null);

                // download returns FILE_ILLEGAL only for an HTTP 404.
                callback.onStatus(3);
                return;

            } else { // 其它
                // Covers FILEIO, including a cancel seen while reading.
                Logger.info();
                cancelled = true;
                DownloadService.downloadingRequests.remove(request);
                handler.removeCallbacksAndMessages(null);

                callback.onStatus(2);
                return;
            }
        }

        // Reached only if ready is false, since every other exit returns inside the loop.
        Logger.debug();
        handler.removeCallbacksAndMessages(null);

        cancelled = true;
        callback.onStatus(1);
    }

    // 网络问题
    private final static int NETWORK = -1;
    // 文件校验问题
    private final static int CORRUPTED = 2;
    // 成功
    private final static int SUCCEED = 1;
    // 需要重试
    private final static int RETRY = 0;
    // 其它错误
    private final static int FILEIO = -2;
    // 非法文件
    private final static int FILE_ILLEGAL = -3;

    /**
     * Makes one attempt and returns a status constant. It resumes when contentLengths has a
     * positive length for the URL. Otherwise it reuses a complete, verified file already on disk,
     * or downloads from the start.
     */
    @SuppressWarnings("deprecation")
    private int download(Context context, DownloadCallback callback, DownloadRequest request) {
        String url = request.getUrl();
        String hash = request.getChecksum();
        String dir = "";
        String file = "";

        // If the request is none of the three kinds, dir and file stay empty and the check below
        // returns FILEIO.
        if (request.isApk()) {
            dir = FileUtil.getApkDir(context);
            file = request.name + strings[16];

        }
        else if (request.isLog()) {
            dir = FileUtil.getLogDir(context);
            file = request.name;

        }
        else if (request.keepsFileName()) {
            dir = FileUtil.getFileDir(context, request.name);
            file = request.name + FileNameUtil.getSuffix(request.getUrl());
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(file)) {
            new StringBuilder(strings[19]).append(url).append(strings[14]).append(dir).append(strings[12]).append(file).toString();
            Logger.error();
            return FILEIO;
        }

        // check target directory
        new StringBuilder(strings[18]).append(url).append(strings[17]).append(dir).append(strings[9]).append(file).toString();
        Logger.debug();
        File theDir = new File(dir);
        if (!theDir.isDirectory()) {
            theDir.mkdirs();
        }
        // Rejects a file name that resolves outside dir, such as one with ".." segments.
        if (!isInsideDir(theDir, new File(dir, file))) {
            Logger.error();
            return FILEIO;
        }

        // -1 when the URL has no entry, which sends the attempt to the fresh path.
        long contentLength = contentLengths.getLong(url, -1);
        // 如果已经有url对应的content-length, 则说明文件已经下载了一段了
        if (contentLength > 0) {
            Logger.debug();

            File theFile = new File(dir, file);
            long skip = 0, realSize = 0;
            if (theFile.exists()) {
                Logger.verbose();
                // realSize starts at the prefix length, so progress counts the whole file and not
                // just this attempt.
                skip = theFile.length();
                realSize = skip;
            } else {
                // An entry with no file on disk resumes from offset 0 on a new empty file.
                Logger.verbose();
                try {
                    theFile.createNewFile();
                } catch (IOException _e) {
                    Logger.exception();
                    return FILEIO;
                }
            }
            new StringBuilder(strings[15]).append(skip).toString();
            Logger.debug();

            if (request.retryTimes == -1) {
                Logger.info();
                // Uses the size recorded earlier, since this path has no fresh length to go on.
                request.retryTimes = retryCount(contentLength);
            }

            HttpGet get = createRequest(url, skip);
            DefaultHttpClient client = createClient();
            HttpResponse response = null;
            HttpEntity entity = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                response = client.execute(get);
                if (response == null) {
                    Logger.warn();
                    return RETRY;
                }
                int responseCode = response.getStatusLine().getStatusCode();
                // Both 200 and 206 are accepted here. Any other code returns before the file is
                // touched.
                if (responseCode != HttpStatus.SC_OK && responseCode != HttpStatus.SC_PARTIAL_CONTENT) {

                    // 如果是断点续传错误, 则删除文件
                    if (responseCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                        // A rejected range means the prefix is unusable, so the entry and the file
                        // are dropped and the next attempt starts fresh.
                        Logger.error();

                        contentLengths.remove(url);
                        if (!theFile.delete()) {
                            Logger.error();
                        }

                        // 待下次重新请求
                        return RETRY;

                    } else if (responseCode == HttpStatus.SC_NOT_FOUND) {
                        new StringBuilder(strings[20]).append(url).toString();
                        Logger.info();
                        return FILE_ILLEGAL;
                    }
                    // Any other status returns FILEIO, which ends the task.
                    new StringBuilder(strings[10]).append(responseCode).toString();
                    Logger.warn();
                    return FILEIO;
                }
                entity = response.getEntity();
                if (!entity.isStreaming()) {
                    Logger.error();
                    return FILEIO;
                }

                // The remaining length plus the prefix must equal the recorded total. For example,
                // with a recorded total of 1000 and 400 bytes on disk, the response must report
                // 600. A server that answers 200 with the full 1000 gives 1400, and the prefix is
                // discarded.
                long len = contentLength(response);
                if (len + skip != contentLength) {
                    Logger.error();

                    contentLengths.remove(url);
                    if (!theFile.delete()) {
                        Logger.error();
                    }
                    return RETRY;
                }

                is = entity.getContent();
                if (is != null) {
                    bis = new BufferedInputStream(is);

                    // Append mode, so the new bytes follow the prefix already on disk.
                    fos = new FileOutputStream(theFile, true);
                    bos = new BufferedOutputStream(fos);

                    byte[] buffer = new byte[1024];
                    int readBytes;
                    while ((readBytes = bis.read(buffer)) != -1) {
                        if (cancelled) {
                            Logger.warn();
                            // Caught below and turned into FILEIO.
                            throw new DownloadException(strings[13]);
                        }

                        bos.write(buffer, 0, readBytes);

                        realSize += readBytes;
                        progress = realSize;
                        total = contentLength;
                    }

                    // Flushing first makes theFile.length() include the buffered bytes.
                    bos.flush();

                } else {
                    Logger.warn();
                    return RETRY;
                }

                Logger.info();
                // Success needs both the exact recorded size and a passing FileVerifier check
                // against the request's checksum. The entry is removed so a later request starts
                // fresh, and false tells the callback the file was just downloaded.
                if (theFile != null && theFile.length() == contentLength) {
                    if (FileVerifier.verify(hash, theFile)) {
                        contentLengths.remove(url);

                        if (null != callback) {
                            callback.onDownloaded(theFile.getAbsolutePath(), false);
                        }

                        return SUCCEED;
                    }
                    Logger.warn();
                } else {
                    Logger.warn();
                }

                // A bad file is deleted so the next attempt starts over; if the delete fails,
                // FILEIO ends the task.
                if (!theFile.delete()) {
                    Logger.error();
                    return FILEIO;
                }
                return CORRUPTED;

            } catch (NumberFormatException e) {
                // Thrown when the length header does not parse as a number.
                Logger.exception();
                return FILEIO;

            } catch (ClientProtocolException e) {
                Logger.exception();
                return FILEIO;

            } catch (IllegalStateException e) {
                Logger.exception();
                return FILEIO;

            } catch (FileNotFoundException e) {
                Logger.exception();
                return FILEIO;

            } catch (IOException e) {
                // This catch comes after ClientProtocolException and FileNotFoundException, both
                // subclasses of IOException, so only the remaining I/O errors, such as timeouts,
                // map to the retryable NETWORK.
                Logger.ioException();
                return NETWORK;

            } catch (DownloadException _e) {
                Logger.downloadException();
                return FILEIO;

            } finally {
                // Runs on every return, including early ones before any stream is opened; closeAll
                // skips nulls.
                closeAll(is, bis, fos, bos, entity);
                client.getConnectionManager().shutdown();
            }

        } else {
            // No resume entry: either a finished file is already here, or the file is downloaded
            // from byte 0.
            File theFile = new File(dir, file);

            // 当文件已存在时
            if (theFile.exists() && theFile.length() > 0) {
                // 获取网络url对应的文件大小
                HttpGet get = createRequest(url, -1L);
                DefaultHttpClient client = createClient();
                try {
                    // Only the response's length is read, with no offset header. A missing or
                    // non-positive length throws DownloadException, giving FILEIO.
                    long len = contentLength(client.execute(get));
                    // 本地文件大小与网络url文件大小相等
                    if (theFile.length() == len) {
                        // A file whose size and checksum match is reported with true, meaning it
                        // already existed, and nothing is downloaded.
                        if (FileVerifier.verify(hash, theFile)) {
                            Logger.info();

                            // 文件已存在
                            if (null != callback) {
                                callback.onDownloaded(theFile.getAbsolutePath(), true);
                            }
                            return SUCCEED;
                        }
                        new StringBuilder(strings[11]).append(theFile.length()).append(strings[21]).append(len).toString();

                    } else {
                        new StringBuilder(strings[11]).append(theFile.length()).append(strings[21]).append(len).toString();
                    }

                    // A mismatch deletes the file and counts as CORRUPTED. The next attempt then
                    // finds no file and downloads it.
                    Logger.debug();
                    if (!theFile.delete()) {
                        Logger.error();
                        return FILEIO;
                    }
                    return CORRUPTED;

                } catch (ClientProtocolException e) {
                    Logger.exception();
                    return FILEIO;

                } catch (IOException e) {
                    Logger.ioException();
                    return NETWORK;

                } catch (DownloadException _e) {
                    Logger.downloadException();
                    return FILEIO;
                } finally {
                    client.getConnectionManager().shutdown();
                }

            }

            Logger.verbose();

            // 从网络读取到本地文件
            HttpGet get = createRequest(url, -1L);
            DefaultHttpClient client = createClient();
            HttpResponse response = null;
            HttpEntity entity = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                response = client.execute(get);
                if (null == response) {
                    Logger.warn();
                    return RETRY;
                }
                int responseCode = response.getStatusLine().getStatusCode();
                // Only 200 is accepted, since no offset was requested.
                if (responseCode != HttpStatus.SC_OK) {

                    if (responseCode == HttpStatus.SC_NOT_FOUND) {
                        new StringBuilder(strings[20]).append(url).toString();
                        Logger.info();
                        return FILE_ILLEGAL;
                    }
                    new StringBuilder(strings[10]).append(responseCode).toString();
                    Logger.warn();
                    return FILEIO;

                }

                // 链接建立成功
                entity = response.getEntity();
                if (!entity.isStreaming()) {
                    Logger.error();
                    return FILEIO;
                }

                long len = contentLength(response);
                // Recording the length before reading means that a failure partway through makes
                // the next attempt resume instead of restarting.
                contentLengths.putLong(url, len);
                // This replaces retryTimes on every fresh attempt that gets this far, whatever the
                // constructor was given.
                request.retryTimes = retryCount(len);

                is = entity.getContent();
                if (is != null) {
                    bis = new BufferedInputStream(is);
                    // Clears out any earlier content so the file holds only this response.
                    theFile.delete();
                    theFile.createNewFile();
                    fos = new FileOutputStream(theFile);
                    bos = new BufferedOutputStream(fos);
                    long realSize = 0;
                    int readBytes;
                    byte[] buffer = new byte[1024];
                    while ((readBytes = bis.read(buffer)) != -1) {
                        if (cancelled) {
                            Logger.warn();
                            throw new DownloadException(strings[13]);
                        }
                        bos.write(buffer, 0, readBytes);

                        realSize += readBytes;
                        progress = realSize;
                        total = len;
                    }
                    bos.flush();

                    // Same size and checksum rule as the resume path; on success the entry stored
                    // just above is removed.
                    if (theFile != null && theFile.length() == len) {
                        if (FileVerifier.verify(hash, theFile)) {
                            contentLengths.remove(url);

                            if (null != callback) {
                                callback.onDownloaded(theFile.getAbsolutePath(), false);
                            }
                            return SUCCEED;
                        }
                        Logger.warn();
                    } else {
                        Logger.warn();
                    }

                    if (!theFile.delete()) {
                        Logger.error();
                        return FILEIO;
                    }
                    return CORRUPTED;

                } else {
                    Logger.warn();
                    return RETRY;
                }

            } catch (NumberFormatException e) {
                Logger.exception();
                return FILEIO;

            } catch (ClientProtocolException e) {
                Logger.exception();
                return FILEIO;

            } catch (IllegalStateException e) {
                Logger.exception();
                return FILEIO;

            } catch (FileNotFoundException e) {
                Logger.exception();
                return FILEIO;

            } catch (IOException e) {
                Logger.ioException();
                return NETWORK;

            } catch (DownloadException _e) {
                Logger.downloadException();
                return FILEIO;

            } finally {
                closeAll(is, bis, fos, bos, entity);
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so dir "/a/b" does not match "/a/bc/x".
     * An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Allows 10 tries per full 10 MiB step (integer division), at least 10 and at most 50, then
     * adds 10%. For example, 25 MiB gives 2, then 20, then 22; under 10 MiB gives 11; 50 MiB and
     * above gives 55.
     */
    private static int retryCount(long fileSize) {
        long retries = fileSize / (10 * 1024 * 1024);
        if (retries < 1) {
            retries = 10;
        } else if (retries > 5) {
            retries = 50;
        } else {
            retries *= 10;
        }
        retries = (long) (1.1 * retries);

        return (int) retries;
    }

    /**
     * Parses the first header named by strings[23]. A missing or non-positive value throws
     * DownloadException, and a non-numeric one throws NumberFormatException from Long.valueOf.
     */
    private static long contentLength(HttpResponse response) throws DownloadException {
        Header header = response.getFirstHeader(strings[23]);
        long contentLength = header == null ? -1 : Long.valueOf(header.getValue());
        if (contentLength <= 0) {
            throw new DownloadException(strings[22]);
        }
        return contentLength;
    }

    /*
     * 从指定的偏移量开始请求
     */
    private static HttpGet createRequest(String url, long skip) {
        // Two fixed headers are always sent. When skip is 0 or more, a third carries strings[7]
        // followed by the offset; the fresh path passes -1 to leave it out.
        HttpGet get = new HttpGet(url);

        get.addHeader(strings[4], strings[3]);
        get.addHeader(strings[8], strings[6]);

        // 从某个偏移量开始
        if (skip >= 0) {
            get.addHeader(strings[5], new StringBuilder(strings[7]).append(skip).toString());
        }

        return get;
    }

    /**
     * A new client is made per request with HTTP/1.1, Nagle off, and 30 s connect and read
     * timeouts. download shuts down its connection manager in finally.
     */
    private static DefaultHttpClient createClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, strings[24]);

        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000); // 30s
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000); // 30s

        return new DefaultHttpClient(httpParams);
    }

    /**
     * Closes the buffered wrappers before the streams under them and ignores close errors, so one
     * failure does not stop the rest. The entity is consumed last to release the connection.
     */
    private static void closeAll(InputStream is, BufferedInputStream bis, FileOutputStream fos, BufferedOutputStream bos, HttpEntity entity) {
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException _e) {}
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException _e) {}
        }
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException _e) {}
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException _e) {}
        }
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException _e) {}
        }
    }

    /**
     * Matches the codes the constructor sends to onStatus for failure (2) and an illegal file (3);
     * cancel (1) does not count.
     */
    public static boolean isFailure(int status) {
        return (2 == status) || (3 == status);
    }
}
