/*
 * Accepts a TLS connection only when the leaf certificate's subject name names one of the two
 * wildcard patterns in allowedHosts and the requested hostname fits that pattern. The name is
 * taken as the first comma-separated part of the subject DN with its three leading characters
 * dropped, and it must equal a stored pattern exactly. matchHost then lowercases the pattern,
 * which may have one '*' in its first label, and compares the hostname's prefix and suffix around
 * it. Any exception while reading the certificate rejects the host.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class SmartisanHostnameVerifier2 implements HostnameVerifier {

    private Set<String> allowedHosts;

    public SmartisanHostnameVerifier2() {
        allowedHosts = new HashSet<>();
        allowedHosts.add("*.draberen.com");
        allowedHosts.add("*.smartisantv.com");
    }

    /**
     * For example, with matcher "*.b.c" and host "a.b.c", the '*' is at 0, before the first '.' at
     * 1. The empty prefix matches, and the 4-character suffix ".b.c" matches the end of the host,
     * so the result is true. The host is not lowercased, only the matcher.
     */
    public static boolean matchHost(String host, String matcher) {
        if (host == null || host.isEmpty() || matcher == null || matcher.isEmpty()) {
            return false;
        }
        String loweredMatcher = matcher.toLowerCase(Locale.US);
        if (!loweredMatcher.contains("*")) {
            return host.equals(loweredMatcher);
        }

        // A "*." pattern also accepts the bare name after it, such as "b.c" for "*.b.c".
        if (loweredMatcher.startsWith("*.") && host.equals(loweredMatcher.substring(2))) {
            return true;
        }
        int index = loweredMatcher.indexOf('*');
        // the wildcard must not come after the first '.'
        if (index > loweredMatcher.indexOf('.')) {
            return false;
        }
        if (!host.regionMatches(0, loweredMatcher, 0, index)) {
            return false;
        }
        int suffixLen = loweredMatcher.length() - (index + 1);
        if (!host.regionMatches(host.length() - suffixLen, loweredMatcher, index + 1, suffixLen)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        try {
            Certificate certificate = sslSession.getPeerCertificates()[0];
            X509Certificate x509Certificate = (X509Certificate) certificate;
            // For a subject starting "CN=*.b.c," this gives "*.b.c"; having no certificates, a
            // non-X509 certificate or a shorter first part throws and gives false.
            String commName = x509Certificate.getSubjectDN().getName().split(",")[0].substring(3);
            if (allowedHosts.contains(commName) && matchHost(hostname, commName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
