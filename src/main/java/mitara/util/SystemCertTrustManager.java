/*
 * Validates X.509 chains for both client and server checks. The leaf must be within its validity
 * dates, each certificate must be signed by the next one, and each issuer must be a CA. The last
 * certificate must match, or be signed by, a system CA from the platform trust store. Any failure
 * is raised as CertificateException, which ends the handshake.
 */
package mitara.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509TrustManager;

public final class SystemCertTrustManager implements X509TrustManager {

    private void checkChain(X509Certificate[] chain) throws CertificateException {

        // An empty chain is rejected before chain[0] is read.
        if (chain.length == 0) {
            throw new CertificateException("No entries in certificate-chain");
        }

        try {
            chain[0].checkValidity();
        } catch (CertificateExpiredException e) {
            throw new CertificateException(
                    "ExtCertPathValidatorException0 CertificateExpiredException", e);
        } catch (CertificateNotYetValidException e) {
            throw new CertificateException(
                    "ExtCertPathValidatorException0 CertificateNotYetValidException", e);
        }

        // Walks adjacent pairs, so a one-certificate chain skips this loop and goes straight to
        // the trust-root check. getBasicConstraints returns -1 for a non-CA certificate.
        for (int i = 0; i < chain.length - 1; i++) {
            try {
                // Each certificate must be signed by the next one in the chain.
                chain[i].verify(chain[i + 1].getPublicKey());
                if (chain[i + 1].getBasicConstraints() < 0) {
                    throw new CertificateException("issuer is not a CA certificate");
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException("invalid certificate-chain signature", e);
            }
        }

        if (!isSystemCertificate(chain[chain.length - 1])) {
            throw new CertificateException("no trust root CA",null);
        }

    }

    /**
     * Loads the AndroidCAStore key store and looks only at aliases starting with "system",
     * ignoring other prefixes. A match is either a system CA with the same public key, or one
     * whose subject equals the certificate's issuer and whose key verifies its signature. Any
     * failure while loading or reading is printed and gives false.
     */
    public static boolean isSystemCertificate(X509Certificate cert) {
        boolean retval = false;
        try{
            KeyStore mTrustStore = null;
            mTrustStore = KeyStore.getInstance("AndroidCAStore");
            mTrustStore.load(null, null);
        for (Enumeration<String> aliases = mTrustStore.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            if (alias == null || !alias.startsWith("system")) {
                continue;
            }
            X509Certificate storecert = (X509Certificate)mTrustStore.getCertificate(alias);
            if (storecert.getPublicKey().equals(cert.getPublicKey())) {
                retval = true;
                break;
            }
            // A chain sent without its root ends at a certificate that a system CA signed.
            if (storecert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                try {
                    cert.verify(storecert.getPublicKey());
                    retval = true;
                    break;
                } catch (GeneralSecurityException e) {
                    // Same name but another key; keep looking.
                }
            }
        }
        }catch(Exception e){
        e.printStackTrace();
        }
        return retval;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        checkChain(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        checkChain(chain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array on every call, so no accepted issuer list is advertised.
        return new X509Certificate[]{};
    }
}
