/*
 * Stores files in a ByteStore keyed by integer id. unpack parses a blob with one leading int
 * followed by records of compressed length, id and deflated bytes, the same layout TmpFileWriter
 * writes. It inflates each record into the store, and readText and extractTo then read entries
 * back by id.
 */
package com.quarobex.cli.platform.io

import com.quarobex.cli.ByteStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.util.zip.InflaterInputStream
import kotlin.math.min

class PackedFileReader(private val source: ByteStore) {
  fun readText(id: Int): String? {
    return source.getBytes(id)?.decodeToString()
  }

  fun extractTo(id: Int, file: FileHandle) {
    // Throws IllegalStateException when no bytes are stored under the id.
    File(file.path).writeBytes(source.getBytes(id) ?: error("The requested file $id doesn't exist."))
  }

  fun unpack(bytes: ByteArray) {
    val inputStream = DataInputStream(bytes.inputStream())
    // Leading header value is skipped.
    inputStream.readInt()
    while (true) {
      val len = try {
        inputStream.readInt()
      } catch (eof: EOFException) {
        // End of input where a record length would start ends the loop normally.
        break
      }
      val id = inputStream.readInt()
      val target = ByteArrayOutputStream()
      var remaining = len
      do {
        // Reads at most 4096 bytes per pass until len bytes are taken. For example, len 5000 reads
        // 4096 and then 904.
        val buffer = ByteArray(min(4096, remaining))
        val bytesRead = inputStream.read(buffer, 0, buffer.size)
        if (bytesRead == -1) {
          break
        }
        target.write(buffer, 0, bytesRead)
        remaining -= bytesRead
      } while (remaining > 0)
      val decompressed = InflaterInputStream(ByteArrayInputStream(target.toByteArray()))
      source.putBytes(id, decompressed.readBytes())
    }
  }

}
