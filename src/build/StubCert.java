import java.nio.file.*;
import java.util.*;

/**
 * Build helper (Java single-file launch):  java StubCert.java HOSTS_FILE OUT_DIR
 * Makes the key of the stand-in servers' HTTPS (OUT_DIR/server.p12), valid for every host name in
 * HOSTS_FILE, and a trust store holding its certificate (OUT_DIR/trust.p12), given to the test JVM.
 * Does nothing when both are newer than HOSTS_FILE.
 */
public class StubCert {
    public static void main(String[] a) throws Exception {
        Path hosts = Paths.get(a[0]), out = Paths.get(a[1]);
        Path server = out.resolve("server.p12"), trust = out.resolve("trust.p12"), cer = out.resolve("server.cer");
        // Any later edit to the hosts file makes it newer than trust.p12, so both stores are
        // regenerated.
        if (Files.exists(trust) && Files.getLastModifiedTime(trust).compareTo(Files.getLastModifiedTime(hosts)) > 0) return;
        Files.createDirectories(out);
        // The old stores are removed first because keytool -genkeypair fails when the alias
        // already exists in the keystore.
        Files.deleteIfExists(server);
        Files.deleteIfExists(trust);
        // TreeSet sorts the names and collapses duplicates. localhost is always included.
        Set<String> names = new TreeSet<>(List.of("localhost"));
        for (String l : Files.readAllLines(hosts)) {
            // Text after # is removed and the first column (the address) is skipped. Blank lines
            // split to a single empty field and add nothing.
            String[] f = l.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) names.add(f[i]);
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) san.append(",dns:").append(n);
        // Runs the keytool of the JDK that is running this code, so nothing depends on PATH.
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        run(keytool, "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stubs", "-ext", san.toString(), "-keystore", server.toString(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
        run(keytool, "-exportcert", "-alias", "stubs", "-keystore", server.toString(), "-storepass", "changeit",
                "-file", cer.toString());
        run(keytool, "-importcert", "-noprompt", "-alias", "stubs", "-file", cer.toString(),
                "-keystore", trust.toString(), "-storetype", "PKCS12", "-storepass", "changeit");
        System.out.println("[stub-cert] " + names.size() + " host names -> " + server);
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows keytool's output. A nonzero exit aborts with the full command line in
        // the message.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd));
    }
}
