/*
 * Accepts a TLS peer only when the leaf certificate's first subject attribute names one fixed
 * wildcard pattern and the requested hostname matches that pattern. Any exception while reading
 * the certificate yields false.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class ServerHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] certs = session.getPeerCertificates();
            X509Certificate x509 = (X509Certificate) certs[0];
            // The first comma-separated part of the subject DN, for example "CN=*.a.b" out of
            // "CN=*.a.b, O=x", has its three-character "CN=" prefix cut off by substring(3).
            String subCN = x509.getSubjectDN().getName().split(",")[0];
            String subName = subCN.substring(3);
            if (subName.equals("*.cloudservice.example")
                    && ServerHostnameVerifier.matchesHostPattern(hostname,
                            subName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for null or empty input. Only the pattern is lower-cased, so a host containing
     * capitals never matches.
     */
    public static boolean matchesHostPattern(String host, String hostPattern) {
        if (host == null || host.isEmpty() || hostPattern == null
                || hostPattern.isEmpty())
            return false;

        // normalize the host pattern.
        hostPattern = hostPattern.toLowerCase(Locale.US);

        // if the hostPattern does not contain wildcard, then just compare the
        // host names.
        if (!hostPattern.contains("*"))
            return host.equals(hostPattern);

        // a "*." pattern also accepts a host that is exactly the bare domain.
        if (hostPattern.startsWith("*.")) {
            if (host.equals(hostPattern.substring(2)))
                return true;
        }

        // wildcard like : w*.android.com
        final int wildcardPos = hostPattern.indexOf('*');
        final int dotPos = hostPattern.indexOf('.');
        // Rejects a '*' placed after the first dot, so only the leftmost label may hold the
        // wildcard.
        if (wildcardPos > dotPos)
            return false;
        if (!host.regionMatches(0, hostPattern, 0, wildcardPos))
            return false;
        // The host must end with the text after '*'. For pattern "*.a.com" and host "x.y.a.com",
        // the empty prefix matches and the last six characters ".a.com" match, so this returns
        // true: the star can cover several labels.
        if (!host.regionMatches(host.length()
                - (hostPattern.length() - wildcardPos - 1), hostPattern,
                wildcardPos + 1, hostPattern.length() - wildcardPos - 1))
            return false;
        return true;
    }

}
