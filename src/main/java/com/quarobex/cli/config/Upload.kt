package com.quarobex.cli.config

import com.quarobex.cli.BooleanValueConverter
import com.quarobex.cli.FlexibleStringListSerializer
import com.quarobex.cli.UploadInputListSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes. allowDuplicateKeys,
 * skipFailedAutodetection and filterSource default to true, so omitting them turns them on. Fields
 * with an explicit serializer are read by that class, not by the standard kotlinx rules.
 */
@Serializable
data class Upload(
    @Serializable(with = BooleanValueConverter::class)
    val force : Boolean = false,
    val deprecate : String = "",
    @Serializable(with = BooleanValueConverter::class)
    val deprecateMissing : Boolean = false,
    @Serializable(with = BooleanValueConverter::class)
    val importAsNew : Boolean = false,
    @Serializable(with = BooleanValueConverter::class)
    val allowDuplicateKeys : Boolean = true,
    @Serializable(with = BooleanValueConverter::class)
    val skipFailedAutodetection : Boolean = true,
    @Serializable(with = BooleanValueConverter::class)
    val filterSource : Boolean = true,
    @Serializable(with = BooleanValueConverter::class)
    val forceCurrent : Boolean = false,
    @Serializable(with = BooleanValueConverter::class)
    val forceSource : Boolean = false,
    @Serializable(with = FlexibleStringListSerializer::class)
    val noSourceChanged : List<String> = emptyList(),
    val appVersion : String = "0",
    val type : String = "",
    val features : List<String> = emptyList(),
    val folder : String = ".",
    @Serializable(with = UploadInputListSerializer::class)
    val files : List<String> = emptyList(),
    val keySeparator : String = ".",
    val includeKeys: List<String> = emptyList(),
    val excludeKeys: List<String> = emptyList()
)
