/*
 * Implements the X509 trust callbacks around one shared check. checkClientTrusted and
 * checkServerTrusted both call checkCertificateChain, which rejects an empty chain, tests the
 * leaf's dates and hands the last certificate to isTrustedBySystemCa. Server chains then also go
 * to the platform default trust manager, which platformTrustManager looks up anew on each call.
 * The system CA store is reloaded on every isTrustedBySystemCa call, so nothing is cached between
 * handshakes.
 */
package com.mitara.notes.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts a chain only if the leaf is within its validity dates and the last certificate's public
 * key matches a system CA or the last certificate is signed by a system CA, then also runs the
 * platform trust manager on server chains.
 */
public final class SystemCertTrustManager implements X509TrustManager {
    /**
     * Only the leaf's dates are checked here. Expired and not-yet-valid failures are rewrapped as
     * plain CertificateException with the original as cause, so callers see a single exception
     * type.
     */
    private void checkCertificateChain(X509Certificate[] chain) throws CertificateException {
        if (chain.length == 0) {
            throw new CertificateException("No entries in certificate-chain");
        } else {
            try {
                chain[0].checkValidity();
                // In a one-element chain the leaf is also the certificate checked against the
                // system store.
                if (!isTrustedBySystemCa(chain[chain.length - 1])) {
                    throw new CertificateException("no trust root CA", (Throwable) null);
                }
            } catch (CertificateExpiredException e) {
                throw new CertificateException("ExtCertPathValidatorException0 CertificateExpiredException", e);
            } catch (CertificateNotYetValidException e) {
                throw new CertificateException("ExtCertPathValidatorException0 CertificateNotYetValidException", e);
            }
        }
    }

    /**
     * Walks the aliases in AndroidCAStore and considers only those starting with "system". It
     * stops at the first CA that either has the same public key as the certificate or has a
     * subject equal to the certificate's issuer and a key that verifies its signature. Any
     * exception while loading or reading the store is printed and yields false, as does a store
     * with no matching entry.
     */
    public static boolean isTrustedBySystemCa(X509Certificate certificate) {
        boolean find = false;
        try {
            KeyStore androidCaStore = KeyStore.getInstance("AndroidCAStore");
            // Android's CA store takes no stream or password, so load(null, null) just opens it.
            androidCaStore.load(null, null);
            Enumeration<String> aliases = androidCaStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias != null && alias.startsWith("system") && ((X509Certificate) androidCaStore.getCertificate(alias)).getPublicKey().equals(certificate.getPublicKey())) {
                        find = true;
                        break;
                }
                // A chain sent without its root ends at a certificate that a system CA signed.
                if (alias != null && alias.startsWith("system")) {
                    X509Certificate ca = (X509Certificate) androidCaStore.getCertificate(alias);
                    if (ca.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                        try {
                            certificate.verify(ca.getPublicKey());
                            find = true;
                            break;
                        } catch (GeneralSecurityException e) {
                            // Same subject name but a different key; keep looking.
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return find;
    }

    /**
     * Returns the first X509TrustManager from a factory initialized with a null keystore, meaning
     * the platform's default anchors. Factory failures become CertificateException, and so does a
     * factory that offers no X509 manager.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.checkCertificateChain(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.checkCertificateChain(chain);
        // The platform trust manager verifies the signatures along the chain.
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
