/*
 * Builds a packed archive in memory. Callers may write raw ints, such as a leading header value,
 * then add strings or files under integer ids. Each one is deflated and appended as one record,
 * and toBytes returns everything accumulated so far.
 */
package com.quarobex.cli.platform.io

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.util.zip.DeflaterOutputStream

class TmpFileWriter {
  companion object {
    fun createTemp(): TmpFileWriter = TmpFileWriter()
  }

  private val buffer = ByteArrayOutputStream()

  // Each entry: compressed length, id, deflated bytes.
  private fun writeCompressed(stream: InputStream, id: Int) {
    val compressed = ByteArrayOutputStream().also { outBuffer ->
      DeflaterOutputStream(outBuffer).use {
        it.write(stream.readBytes())
      }
    }
    // A fresh DataOutputStream on the shared buffer is enough, since it writes straight through
    // without buffering of its own.
    DataOutputStream(buffer).also {
      it.writeInt(compressed.toByteArray().size)
      it.writeInt(id)
      it.write(compressed.toByteArray())
    }
  }

  fun writeInt(value: Int) {
    DataOutputStream(buffer).writeInt(value)
  }

  fun writeString(text: String, id: Int) {
    writeCompressed(text.byteInputStream(), id)
  }

  fun writeFile(file: FileHandle, id: Int) {
    file.openInputStream().use { writeCompressed(it, id) }
  }

  fun flush() {
    buffer.flush()
  }

  fun size(): Long = buffer.size().toLong()

  fun close() {
    buffer.close()
  }

  fun toBytes(): ByteArray = buffer.toByteArray()
}
