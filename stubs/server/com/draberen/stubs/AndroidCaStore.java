package com.draberen.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the device's system CA store, the "AndroidCAStore" KeyStore that Android provides and
 * a JVM does not: it holds the certificates of the JVM's trust store (javax.net.ssl.trustStore, where
 * the build puts the stand-in servers' certificate) under "system:" aliases, read-only, as Android
 * names its pre-installed roots. The host's part, registered once a JVM by {@link #install()}.
 */
public final class AndroidCaStore extends KeyStoreSpi {
    private final Map<String, Certificate> certs = new LinkedHashMap<>();

    public static synchronized void install() {
        if (Security.getProvider("AndroidCAStoreHost") != null) return;
        Provider p = new Provider("AndroidCAStoreHost", "1.0", "the device's system CA store") {};
        p.put("KeyStore.AndroidCAStore", AndroidCaStore.class.getName());
        Security.addProvider(p);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        certs.clear();
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) return;
        try (InputStream in = new FileInputStream(path)) {
            KeyStore trust = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            String pass = System.getProperty("javax.net.ssl.trustStorePassword");
            trust.load(in, pass == null ? null : pass.toCharArray());
            for (String alias : Collections.list(trust.aliases())) {
                // Every certificate gets a system: alias here. Android's AndroidCAStore also lists
                // user-installed certificates, under user: aliases.
                certs.put("system:" + alias, trust.getCertificate(alias));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(certs.keySet()); }
    @Override public Certificate engineGetCertificate(String alias) { return certs.get(alias); }
    @Override public boolean engineContainsAlias(String alias) { return certs.containsKey(alias); }
    @Override public int engineSize() { return certs.size(); }
    @Override public boolean engineIsCertificateEntry(String alias) { return certs.containsKey(alias); }
    @Override public boolean engineIsKeyEntry(String alias) { return false; }
    @Override public Key engineGetKey(String alias, char[] password) { return null; }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Certificate> e : certs.entrySet()) {
            if (e.getValue().equals(cert)) return e.getKey();
        }
        return null;
    }

    @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
    @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String a) { throw new UnsupportedOperationException(); }
    @Override public void engineStore(OutputStream out, char[] password) { throw new UnsupportedOperationException(); }
}
