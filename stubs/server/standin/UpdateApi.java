package standin;

import com.android.apksig.ApkSigner;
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
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app update server (not served; the code names it by a private IP, which the
 * http proxy setting sends here). GET /app/update answers {"error":null,"data":{"version",
 * "description"},"url"} computed from the APK it serves: the version is that APK's versionName
 * (read with aapt), the url points at GET /app/taijia<version>.apk, which sends the APK bytes with
 * Content-Length. The APK is this build's own package (target/resources.ap_), signed (v1 and v2,
 * with apksig) by a key made on first use (target/standin/update.p12), standing for the build key.
 */
public class UpdateApi implements HttpHandler {
    private static File apk;

    /** The APK served, built and signed on first use. */
    public static synchronized File apk() throws IOException {
        if (apk == null) {
            File dir = new File(System.getProperty("standin.dir", "target/standin"));
            dir.mkdirs();
            File out = new File(dir, "taijia.apk");
            try {
                ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("update", key(),
                        Collections.singletonList(certificate())).build();
                new ApkSigner.Builder(Collections.singletonList(signer))
                        .setInputApk(new File("target/resources.ap_")).setOutputApk(out)
                        .setMinSdkVersion(24).setV1SigningEnabled(true).setV2SigningEnabled(true)
                        .build().sign();
            } catch (Exception e) {
                throw new IOException("signing the update APK", e);
            }
            apk = out;
        }
        return apk;
    }

    /** The certificate of the key that signs the served APK (the build key). */
    public static synchronized X509Certificate certificate() throws IOException {
        try {
            return (X509Certificate) keyStore().getCertificate("update");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static PrivateKey key() throws Exception {
        return (PrivateKey) keyStore().getKey("update", "standin".toCharArray());
    }

    private static KeyStore keyStore() throws Exception {
        File store = new File(System.getProperty("standin.dir", "target/standin"), "update.p12");
        if (!store.exists()) {
            run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-alias", "update", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=Stand-in build key");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        keyStore.load(in, "standin".toCharArray());
        in.close();
        return keyStore;
    }

    /** The versionName in the APK's manifest. */
    public static synchronized String version(File apkFile) throws IOException {
        if (version != null && apkFile.equals(apk)) {
            return version;
        }
        String badging = run("aapt", "dump", "badging", apkFile.getPath());
        Matcher m = Pattern.compile("versionName='([^']*)'").matcher(badging);
        if (!m.find()) {
            throw new IOException("no versionName in " + apkFile);
        }
        if (apkFile.equals(apk)) {
            version = m.group(1);
        }
        return m.group(1);
    }

    private static String version;

    public UpdateApi() {
        try {
            // ready before the first check, so the app's answer comes at once
            version(apk());
        } catch (IOException e) {
            System.out.println("UpdateApi: " + e);
        }
    }

    /** While true the update server is down: connections are dropped without an answer. */
    public static volatile boolean down;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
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
            try {
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                    os.flush();
                    // paced like a phone network (about 400 KB/s), so progress and cancel can be seen
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            } catch (IOException e) {
                // the app stopped reading (cancel)
            } finally {
                in.close();
                exchange.close();
            }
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
