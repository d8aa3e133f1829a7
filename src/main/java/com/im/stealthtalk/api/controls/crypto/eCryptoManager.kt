/*
 * Provides AES/GCM ciphers backed by the Android Keystore, one 256-bit key per key name.
 * CipherForEncryption and CipherForDecryption look up or generate the named key through
 * GetOrCreateSecretKey, build a fresh AES/GCM/NoPadding cipher and initialise it. If the keystore
 * reports the key as permanently invalidated, they delete the entry, generate a replacement, retry
 * the init once and notify the registered listener. Callers pass an encryption cipher to Encrypt
 * and keep the returned IV, then later hand that IV to CipherForDecryption before calling Decrypt.
 * Failures are logged and surface as null.
 */
package com.im.stealthtalk.api.controls.crypto

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties

import com.im.stealthtalk.api.types.eLog

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import kotlin.text.Charsets

@TargetApi(Build.VERSION_CODES.M)
class eCryptoManager {
    /**
     * Callback run after a key was deleted and regenerated; anything encrypted under the old key
     * can no longer be decrypted with the new one.
     */
    interface eCryptoManagerKeyReInitListener {
        fun OnKeyReInit()
    }

    /**
     * Holds at most one listener; each SetOnKeyReInitListener call replaces the previous one.
     */
    private var keyReInitListener: eCryptoManagerKeyReInitListener? = null

    fun SetOnKeyReInitListener(_listener: eCryptoManagerKeyReInitListener) {
        this.keyReInitListener = _listener
    }

    /**
     * Get or create the secret key for the key name and create an encryption Cipher with it
     */
    fun CipherForEncryption(_keyName: String): Cipher? {
        // Any keystore, provider or init failure other than key invalidation lands in the outer
        // catch and becomes a logged null.
        try {
            var cipher: Cipher? = Cipher();
            val secretKey: SecretKey? = GetOrCreateSecretKey(_keyName);
            if (secretKey != null) {
                try {
                    if (cipher != null) {
                        // No IV is supplied here, so the cipher picks its own, which Encrypt later
                        // reads from cipher.iv.
                        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    }
                } catch (e: KeyPermanentlyInvalidatedException) {
                    // The keystore raises this when the stored key can no longer be used, so the
                    // stale entry is discarded and rebuilt.
                    eLog.ERROR("eCryptoManager", "[CipherForEncryption] first init failed with error/${e.localizedMessage}");
                    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // Deleting the alias makes the lookup in GetOrCreateSecretKey miss, so it
                    // generates a new key instead of returning the invalidated one.
                    keyStore.deleteEntry(_keyName);

                    // Try to generate a new secret key
                    cipher = Cipher();
                    // The retry happens only once; if this second init throws, the outer catch
                    // returns null.
                    val secretKey = GetOrCreateSecretKey(_keyName) ?: return null;

                    if (cipher != null) {
                        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    }
                    // Reached only if the retried init did not throw.
                    this.keyReInitListener?.OnKeyReInit();
                }
            } else {
                return null;
            }
            // Null here means the cipher could not be created, in which case nothing was
            // initialised.
            return cipher;
        } catch (e: Exception) {
            eLog.ERROR("eCryptoManager", "[CipherForEncryption] ${e.localizedMessage}");
        }
        return null
    }

    /**
     * Get or create the secret key for the key name and create a decryption Cipher with the initialization vector
     */
    fun CipherForDecryption(_keyName: String, _initializationVector: ByteArray): Cipher? {
        try {
            var cipher: Cipher? = Cipher();
            val secretKey: SecretKey? = GetOrCreateSecretKey(_keyName);
            if (secretKey != null) {
                try {
                    if (cipher != null) {
                        // The 128-bit tag length must match what encryption produced, and the IV
                        // must be the one Encrypt returned for the same ciphertext.
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, _initializationVector));
                    }
                } catch (e: KeyPermanentlyInvalidatedException) {
                    eLog.ERROR("eCryptoManager", "[CipherForDecryption] first init failed with error/${e.localizedMessage}");
                    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    keyStore.deleteEntry(_keyName);

                    // Try to generate a new secret key
                    cipher = Cipher();
                    val secretKey = GetOrCreateSecretKey(_keyName) ?: return null;
                    if (cipher != null) {
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, _initializationVector));
                    }
                    this.keyReInitListener?.OnKeyReInit();
                }
            } else {
                return null;
            }
            return cipher;
        } catch (e: Exception) {
            eLog.ERROR("eCryptoManager", "[CipherForDecryption] ${e.localizedMessage}");
        }
        return null;
    }

    /**
     * Encrypt data and return it together with the initialization vector
     */
    fun Encrypt(_plaintext: String, _cipher: Cipher): eCryptoManagerEncryptedData? {
        var result: ByteArray;
        try {
            // For GCM the output is the ciphertext with the 16-byte tag appended, e.g. "hello" (5
            // UTF-8 bytes) yields 21 bytes.
            result = _cipher.doFinal(_plaintext.toByteArray(Charsets.UTF_8));
        } catch (e: Exception) {
            eLog.ERROR("eCryptoManager", "[Encrypt] ${e.localizedMessage}");
            return null;
        }

        // The IV was fixed when the cipher was initialised, so reading it after doFinal returns
        // the value used for this ciphertext.
        val iv: ByteArray = _cipher.iv;
        return eCryptoManagerEncryptedData(result, iv);
    }

    /**
     * Decrypt data
     */
    fun Decrypt(_cipherText: ByteArray, _cipher: Cipher): String? {
        var res: ByteArray;
        try {
            // The GCM tag is checked here, so a wrong key, wrong IV or altered bytes throw and are
            // turned into null.
            res = _cipher.doFinal(_cipherText);
        } catch (e: Exception) {
            eLog.ERROR("eCryptoManager", "[Decrypt] ${e.localizedMessage}");
            return null;
        }
        // Decoding as UTF-8 mirrors the encoding used in Encrypt.
        val resultStr:String = String(res, Charsets.UTF_8);
        return resultStr;
    }

    /**
     * Prepare the Cipher
     */
    private fun Cipher(): Cipher? {
        try {
            // Builds the transformation string AES/GCM/NoPadding, which must match the block mode
            // and padding the key is restricted to below, or init fails.
            return Cipher.getInstance("${KeyProperties.KEY_ALGORITHM_AES}/" +
                    "${KeyProperties.BLOCK_MODE_GCM}/" +
                    KeyProperties.ENCRYPTION_PADDING_NONE);
        } catch (e: Exception) {
            eLog.ERROR("eCryptoManager", "[Cipher] ${e.localizedMessage}");
            return null
        }
    }

    /**
     * Get secret key from key store or generate and add it to the key store
     */
    private fun GetOrCreateSecretKey(keyName: String): SecretKey? {
        eLog.DEBUG("eCryptoManager", "[GetOrCreateSecretKey]");
        // If Secretkey was previously created for that keyName, then grab and return it.
        try {
            val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Keystore entries here have no password, hence null; an existing key is returned
            // without regeneration.
            keyStore.getKey(keyName, null)?.let { return it as SecretKey }
            // if you reach here, then a new SecretKey must be generated for that keyName
            val paramsBuilder: KeyGenParameterSpec.Builder = KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT);

            // These restrictions bind the key to GCM without padding at 256 bits; any cipher using
            // another mode or padding is rejected at init.
            paramsBuilder.apply {
                setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);
                setKeySize(256);
            };
            val keyGenParams: KeyGenParameterSpec = paramsBuilder.build();
            val keyGenerator: KeyGenerator
                    = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyGenParams);
            // Generating through the keystore provider also stores the key under keyName, so later
            // lookups find it.
            return keyGenerator.generateKey();
        } catch (e: Exception) {
            eLog.ERROR("eCryptoManager", "[GetOrCreateSecretKey] ${e.localizedMessage}");
            return null;
        }
    }

    companion object
}
