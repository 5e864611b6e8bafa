// Stand-in for the hosted Quarobex service, used for local runs and tests of the CLI: the pack
// container of uploads, downloads and conversions.
package quarobex.stub

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream

/**
 * int32 BE header 1, then entries of int32 BE compressed length, int32 BE id and a zlib stream.
 */
object Pack {
    fun read(bytes: ByteArray): Map<Int, ByteArray> {
        val input = DataInputStream(bytes.inputStream())
        input.readInt()
        val out = linkedMapOf<Int, ByteArray>()
        while (input.available() > 0) {
            val len = input.readInt()
            val id = input.readInt()
            val data = ByteArray(len).also { input.readFully(it) }
            out[id] = InflaterInputStream(data.inputStream()).use { it.readBytes() }
        }
        return out
    }

    fun write(entries: List<Pair<Int, ByteArray>>): ByteArray {
        val buffer = ByteArrayOutputStream()
        val out = DataOutputStream(buffer)
        out.writeInt(1)
        for ((id, data) in entries) {
            val z = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { it.write(data) } }.toByteArray()
            out.writeInt(z.size)
            out.writeInt(id)
            out.write(z)
        }
        return buffer.toByteArray()
    }
}
