// Stand-in for the Android host's "Crypto" security provider, which SDK 35 no longer has. It
// serves SHA1PRNG only and hands each call on to the JDK's SHA1PRNG: seeded before first use,
// that gives the same bytes for the same seed, as a key derived from a password needs.
// The stand-in Android backend installs it before the app's own code runs.
package org.apache.harmony.security.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

public final class CryptoProvider extends Provider {
    public CryptoProvider() {
        super("Crypto", "1.0", "SHA1PRNG of the JDK");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    /** Adds the provider once; later calls leave the installed one. */
    public static void install() {
        if (Security.getProvider("Crypto") == null)
            Security.addProvider(new CryptoProvider());
    }

    public static final class Sha1Prng extends SecureRandomSpi {
        private final SecureRandom random;

        public Sha1Prng() throws NoSuchAlgorithmException, NoSuchProviderException {
            random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }
}
