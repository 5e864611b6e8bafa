package com.quarobex.cli

/**
 * Byte arrays stored by integer key.
 */
class ByteStore {
    private val bytesByKey = mutableMapOf<Int, ByteArray>()

    /**
     * A later put on the same key replaces the earlier array.
     */
    fun putBytes(key: Int, bytes: ByteArray) {
        bytesByKey[key] = bytes
    }

    /**
     * Null when nothing was stored under the key.
     */
    fun getBytes(key: Int): ByteArray? = bytesByKey[key]
}
