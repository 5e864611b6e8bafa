/*
 * Serializable request body for an upload, carrying read and write keys, optional branch, import
 * and deprecation flags, app version, the list of files, a key separator and include and exclude
 * key lists.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Nine properties have no default value, so each must be given when constructing and must be
 * present when decoding, while the remaining properties fall back to their defaults.
 */
@Serializable
data class UploadRequest(
    val readKey: String,
    val writeKey: String,
    val branch: String? = null,
    val deprecateMissing: Boolean,
    val deprecate: String = "",
    val importAsNew: Boolean,
    val allowDuplicateKeys: Boolean = true,
    val appVersion: Int,
    val filterSource: Boolean = true,
    val forceCurrent: Boolean = false,
    val forceSource: Boolean = false,
    val noSourceChangedLangs: List<String>? = null,
    val files: List<UploadFile>,
    val keySeparator: String,
    val includeKeys: List<String>,
    val excludeKeys: List<String>,
    val config: String? = null
)
