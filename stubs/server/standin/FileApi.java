/*
 * Stand-in for the file download server (not served), e.g. the Zenralia VR app's installer at
 * http://dl.zenralia.example/files/ZenraliaVR.apk: files held in memory under /files/, served with GET and HEAD, byte
 * ranges for resumed downloads (206, or 416 past the end), at a paced rate like a slow network; 404 for an unknown
 * file. Tests may add files with put().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves byte arrays held in a shared static map by request path and answers 404 for a path it
 * does not hold. A Range header of the form bytes=start- or bytes=start-end gives 206 with the end
 * clamped to the last byte, or 416 when start is at or past the length. HEAD sends headers only.
 * Bodies go out in 16 KiB chunks with a 4 ms pause after each. Tests call put() and get() to
 * change or read content, and lastRangeStart() to see where the latest ranged request of a path
 * began.
 */
public class FileApi implements HttpHandler {
    private static final int CHUNK = 16 * 1024;
    private static final int PAUSE_MS = 4;

    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** First byte asked for by the last ranged request of each path. */
    private static final Map<String, Long> rangeStarts = new ConcurrentHashMap<String, Long>();

    static {
        files.put("/files/ZenraliaVR.apk", apk());
    }

    public static void put(String path, byte[] data) {
        files.put(path, data);
    }

    public static byte[] get(String path) {
        return files.get(path);
    }

    public static Long lastRangeStart(String path) {
        return rangeStarts.get(path);
    }

    /** An installer-shaped zip: a manifest and 1 MiB of stored data. */
    private static byte[] apk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.zenralia.vr\"/>".getBytes("UTF-8"));
            zip.closeEntry();
            byte[] data = new byte[1024 * 1024];
            new Random(7).nextBytes(data);
            CRC32 crc = new CRC32();
            crc.update(data);
            ZipEntry entry = new ZipEntry("assets/content.bin");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data = files.get(path);
        if (data == null) {
            StandInServer.reply(exchange, 404, "text/plain", ("no file " + path).getBytes("UTF-8"));
            return;
        }
        long start = 0;
        long end = data.length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1].trim()));
            }
            rangeStarts.put(path, start);
            if (start >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = end - start + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, length);
        OutputStream out = exchange.getResponseBody();
        try {
            for (long at = start; at <= end; at += CHUNK) {
                out.write(data, (int) at, (int) Math.min(CHUNK, end + 1 - at));
                out.flush();
                Thread.sleep(PAUSE_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a paused download)
        }
        exchange.close();
    }
}
