package com.quarobex.cli.models

import com.quarobex.cli.platform.io.FileHandle

/**
 * Pairs a [file] handle with its upload [data].
 */
data class OutputFile(
    val file: FileHandle,
    val data: UploadFile
)
