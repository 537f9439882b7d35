package unnamed;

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
 * Trusts a chain only if its leaf is within its validity dates, its last certificate's key matches
 * or is signed by a system CA, and the platform trust manager accepts it.
 */
public final class SystemCertTrustManager implements X509TrustManager {
   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      // The local checks run first, so a chain with an expired leaf or a non-system root is
      // rejected before platform verification.
      this.checkChain(chain);
      defaultTrustManager().checkClientTrusted(chain, authType);
   }

   private void checkChain(X509Certificate[] chain) throws CertificateException {
      // An empty chain is rejected here, which also keeps chain[0] and chain[chain.length - 1]
      // from going out of range below.
      if (chain.length == 0) {
         throw new CertificateException("No entries in certificate-chain");
      } else {
         try {
            chain[0].checkValidity();
         } catch (CertificateExpiredException e) {
            throw new CertificateException("ExtCertPathValidatorException0 CertificateExpiredException", e);
         } catch (CertificateNotYetValidException e) {
            throw new CertificateException("ExtCertPathValidatorException0 CertificateNotYetValidException", e);
         }

         // The last certificate of the chain must carry the key of a system CA or be signed by one.
         if (!isSystemCertificate(chain[chain.length - 1])) {
            throw new CertificateException("no trust root CA", null);
         }
      }
   }

   // The platform's trust manager verifies the signatures along the chain.
   private static X509TrustManager defaultTrustManager() throws CertificateException {
      try {
         // A new factory is built on every check; init with a null KeyStore loads the platform's
         // default trust store.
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
      // Reached only when the factory returns no X509TrustManager at all.
      throw new CertificateException("No default X509TrustManager");
   }

   /**
    * Matches by public key alone, so a reissued root with the same key still counts; any failure
    * while reading the store yields false.
    */
   public static boolean isSystemCertificate(X509Certificate x509cert) {
      boolean trusted = false;

      try {
         KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
         keyStore.load(null, null);
         Enumeration<String> aliases = keyStore.aliases();

         while(aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Only aliases beginning with "system" count, so user-installed CAs never make a chain
            // trusted here.
            if (alias != null && alias.startsWith("system")) {
               X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
               if (cert.getPublicKey().equals(x509cert.getPublicKey())) {
                  trusted = true;
                  break;
               }
               // A chain sent without its root ends at a certificate that a system CA signed.
               if (cert.getSubjectX500Principal().equals(x509cert.getIssuerX500Principal())) {
                  try {
                     x509cert.verify(cert.getPublicKey());
                     trusted = true;
                     break;
                  } catch (GeneralSecurityException e) {
                     // Same name but another key; keep looking.
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return trusted;
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      this.checkChain(chain);
      defaultTrustManager().checkServerTrusted(chain, authType);
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      // An empty array means no issuer hints are offered to the peer.
      return new X509Certificate[0];
   }
}
