package com.quarobex.cli.models

import com.quarobex.cli.config.UploadInput
import com.quarobex.cli.platform.io.FileHandle

/**
 * Links a found [file] handle with its [data].
 */
data class FoundFile(
    val file: FileHandle,
    val data: UploadInput
)
