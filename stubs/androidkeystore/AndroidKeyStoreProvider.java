// Stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric lacks: keys are made in software and kept
// in memory, by alias, for the life of the process. It serves a KeyStore (lookup, listing, deletion), KeyPairGenerator
// (RSA, EC; each pair gets a self-signed certificate) and KeyGenerator (AES, HmacSHA256), both initialised with a
// KeyGenParameterSpec as on Android. install() registers it, as the platform does at start.
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    /** The keys, by alias: KeyStore.PrivateKeyEntry or KeyStore.SecretKeyEntry. */
    static final Map<String, KeyStore.Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Software stand-in for the Android key store");
        add("KeyStore", NAME, algorithm -> new Store());
        add("KeyPairGenerator", "RSA", PairGenerator::new);
        add("KeyPairGenerator", "EC", PairGenerator::new);
        add("KeyGenerator", "AES", SecretGenerator::new);
        add("KeyGenerator", "HmacSHA256", SecretGenerator::new);
    }

    /** Registers the provider, replacing one registered before. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private void add(String type, String algorithm, Function<String, Object> spi) {
        putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return spi.apply(algorithm);
            }
        });
    }

    private static KeyGenParameterSpec spec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Needs a KeyGenParameterSpec");
        }
        return (KeyGenParameterSpec) params;
    }

    static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
            return entry instanceof KeyStore.SecretKeyEntry ? ((KeyStore.SecretKeyEntry) entry).getSecretKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives null here, whereas Android's key store returns the date the entry was created.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (key instanceof PrivateKey) {
                ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
            } else if (key instanceof SecretKey) {
                ENTRIES.put(alias, new KeyStore.SecretKeyEntry((SecretKey) key));
            } else {
                throw new KeyStoreException("Unsupported key " + key);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        /**
         * Android's key store accepts trusted certificate entries; this stub throws here, and
         * engineIsCertificateEntry always answers false.
         */
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (ENTRIES) {
                for (String alias : ENTRIES.keySet()) {
                    if (cert.equals(engineGetCertificate(alias))) {
                        return alias;
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store is not written out");
        }

        /**
         * Any stream is ignored here, whereas Android's key store rejects a non-null one.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    static final class PairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        PairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("Needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = spec(params);
        }

        /**
         * Only the spec's alias, size, algorithm parameters and certificate fields are used;
         * unlike Android, purposes, digests, paddings and user authentication are not enforced,
         * and the private key is an ordinary software key whose encoded form is available, where
         * Android's gives none.
         */
        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialised");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                if (spec.getAlgorithmParameterSpec() != null) {
                    generator.initialize(spec.getAlgorithmParameterSpec());
                } else {
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : "EC".equals(algorithm) ? 256 : 2048);
                }
                KeyPair pair = generator.generateKeyPair();
                X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
                certificate.setSerialNumber(spec.getCertificateSerialNumber());
                certificate.setIssuerDN(spec.getCertificateSubject());
                certificate.setSubjectDN(spec.getCertificateSubject());
                certificate.setNotBefore(spec.getCertificateNotBefore());
                certificate.setNotAfter(spec.getCertificateNotAfter());
                certificate.setPublicKey(pair.getPublic());
                certificate.setSignatureAlgorithm("EC".equals(algorithm) ? "SHA256withECDSA" : "SHA256withRSA");
                Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(certificate.generate(pair.getPrivate()).getEncoded()));
                ENTRIES.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("Key pair generation failed", e);
            }
        }
    }

    static final class SecretGenerator extends KeyGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        SecretGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = spec(params);
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Needs a KeyGenParameterSpec");
        }

        /**
         * As with key pairs, the spec's purposes, block modes and authentication rules are not
         * enforced, and getEncoded yields the key material, which Android's key store keys never
         * give.
         */
        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialised");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance(algorithm);
                if (spec.getKeySize() > 0) {
                    generator.init(spec.getKeySize());
                }
                SecretKey key = generator.generateKey();
                ENTRIES.put(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(key));
                return key;
            } catch (Exception e) {
                throw new IllegalStateException("Key generation failed", e);
            }
        }
    }
}
