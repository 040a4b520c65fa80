/*
 * Registers a SecureRandom "SHA1PRNG" service whose output depends only on the seeds it has been
 * given, so the same seed always yields the same byte stream. engineSetSeed folds each seed into a
 * SHA-1 state and resets a block counter. engineNextBytes then hashes that state together with the
 * counter for each 20-byte block of output.
 */
package shawn.xiafei.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * 提供确定性的 SHA1PRNG：以相同的种子得到相同的字节序列，AesCrypto 据此由密码派生出同一个密钥。
 */
public final class PrngProvider extends Provider {

    public PrngProvider() {
        super("PrngProvider", 1.0, "Deterministic SHA1PRNG");
        // The service maps to the nested class by name, and the security framework creates that
        // class by reflection, so Sha1Prng has to stay public with a no-argument constructor.
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    /**
     * 状态为种子的 SHA-1 摘要；每块输出为 SHA-1(状态 + 计数器)。
     */
    public static final class Sha1Prng extends SecureRandomSpi {
        private byte[] state = new byte[0];
        private long counter;

        @Override
        protected void engineSetSeed(byte[] seed) {
            MessageDigest sha1 = sha1();
            // The old state is hashed in together with the new seed, so a second seed mixes into
            // the first instead of replacing it.
            sha1.update(state);
            sha1.update(seed);
            state = sha1.digest();
            counter = 0;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            int offset = 0;
            while (offset < bytes.length) {
                MessageDigest sha1 = sha1();
                sha1.update(state);
                // The counter is fed to the digest as 8 bytes, most significant first.
                for (int shift = 56; shift >= 0; shift -= 8) {
                    sha1.update((byte) (counter >>> shift));
                }
                counter++;
                byte[] block = sha1.digest();
                // A request of 32 bytes takes all 20 bytes of the counter-0 block and 12 bytes of
                // the counter-1 block. The rest of that block is dropped and the counter has
                // already moved on, so the output depends on how requests are split.
                int n = Math.min(block.length, bytes.length - offset);
                System.arraycopy(block, 0, bytes, offset, n);
                offset += n;
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            // Seeds come from the same stream, so each call advances the counter.
            engineNextBytes(seed);
            return seed;
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
