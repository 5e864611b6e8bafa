/*
 * Wraps a path string, normalised to forward slashes with no trailing slash, and derives the
 * parent and last segment from it. File operations are forwarded to java.io.File. Existence and
 * type checks run once, on first call, and the result is kept for the handle's lifetime.
 */
package com.quarobex.cli.platform.io

import java.io.File
import java.io.FileInputStream

class FileHandle(rawPath: String) {
  /**
   * Backslashes become slashes and trailing slashes are dropped, so "a\\b/" becomes "a/b" and a
   * bare "/" becomes "".
   */
  val path: String = rawPath.replace("\\", "/").trimEnd('/')

  private val file: File = File(path)

  val parentPath: String = if (path.contains("/")) {
    path.substringBeforeLast("/")
  } else {
    ""
  }

  val name: String = path.substringAfterLast("/")

  private val existsLazy by lazy { file.exists() }
  private val isFileLazy by lazy { file.isFile }
  private val isDirectoryLazy by lazy { file.isDirectory }

  fun exists(): Boolean = existsLazy

  fun isFile(): Boolean = isFileLazy

  fun isDirectory(): Boolean = isDirectoryLazy

  fun openInputStream(): FileInputStream {
    return FileInputStream(file)
  }

  fun list(): List<FileHandle>? {
    // Each child is rebuilt through resolve as path + "/" + name. The result is null when
    // listFiles yields null, such as for a non-directory.
    return file.listFiles()?.map { FileHandle(path).resolve(it.name) }
  }

  fun readText(): String {
    return file.readText()
  }

  fun writeText(text: String) {
    file.writeText(text)
  }

  fun writeBytes(bytes: ByteArray) {
    return file.writeBytes(bytes)
  }

  fun resolve(s: String): FileHandle {
    return if (path.isBlank()) {
      FileHandle(s)
    } else {
      FileHandle("$path/$s")
    }
  }

  fun mkdirs() {
    File(path).mkdirs()
  }
}
