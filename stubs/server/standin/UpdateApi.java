package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app update server (not served; the code names it by a private IP, which the
 * http proxy setting sends here). GET /app/update answers {"error":null,"data":{"version",
 * "description"},"url"} computed from the APK it serves: the version is that APK's versionName
 * (read with aapt), the url points at GET /app/taijia<version>.apk, which sends the APK bytes with
 * Content-Length. The APK is this build's own package (target/resources.ap_), signed by jarsigner
 * with a key made on first use (target/standin/update.jks), unless a test picks another file.
 */
public class UpdateApi implements HttpHandler {
    private static File apk;

    /** Serves the given APK from now on. */
    public static synchronized void serve(File apkFile) {
        apk = apkFile;
    }

    /** The APK served, built and signed on first use. */
    public static synchronized File apk() throws IOException {
        if (apk == null) {
            File dir = new File("target/standin");
            dir.mkdirs();
            File out = new File(dir, "taijia.apk");
            File store = new File(dir, "update.jks");
            java.nio.file.Files.copy(new File("target/resources.ap_").toPath(), out.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            String bin = System.getProperty("java.home") + "/bin/";
            if (!store.exists()) {
                run(bin + "keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "standin",
                        "-keypass", "standin", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=Stand-in update key");
            }
            run(bin + "jarsigner", "-keystore", store.getPath(), "-storepass", "standin",
                    "-sigalg", "SHA256withRSA", "-digestalg", "SHA-256", out.getPath(), "update");
            apk = out;
        }
        return apk;
    }

    /** The versionName in the APK's manifest. */
    public static String version(File apkFile) throws IOException {
        String badging = run("aapt", "dump", "badging", apkFile.getPath());
        Matcher m = Pattern.compile("versionName='([^']*)'").matcher(badging);
        if (!m.find()) {
            throw new IOException("no versionName in " + apkFile);
        }
        return m.group(1);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = apk();
        String version = version(file);
        if (path.endsWith("/app/update")) {
            String host = exchange.getRequestURI().getHost() != null
                    ? exchange.getRequestURI().getAuthority() : exchange.getRequestHeaders().getFirst("Host");
            try {
                JSONObject data = new JSONObject();
                data.put("version", version);
                data.put("description", "新版本 " + version + "，安装包大小 " + (file.length() / 1024 + 1) + " KB，修复已知问题，提升稳定性。");
                JSONObject json = new JSONObject();
                json.put("error", JSONObject.NULL);
                json.put("data", data);
                json.put("url", "http://" + host + "/app/taijia" + version + ".apk");
                byte[] bytes = json.toString().getBytes("utf-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (path.endsWith("/app/taijia" + version + ".apk")) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length());
            OutputStream os = exchange.getResponseBody();
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            in.close();
            os.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out.toString("utf-8");
    }
}
