package com.im.stealthtalk.api.controls.crypto

/**
 * Result of eCryptoManager.Encrypt: the cipher text and the IV needed to decrypt it.
 */
class eCryptoManagerEncryptedData(
    val cipherText: ByteArray,
    val initializationVector: ByteArray
)
