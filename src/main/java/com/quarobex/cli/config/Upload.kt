/*
 * Holds the upload settings decoded with kotlinx.serialization, where any key left out takes the
 * default in the constructor. Most booleans go through BooleanValueConverter, and the list fields
 * use FlexibleStringListSerializer, CommaListConverter or UploadInputListSerializer instead of the
 * default serializers. Several properties read a differently named key: skipFailedAutodetection,
 * noSourceChanged, type, features and files.
 */
package com.quarobex.cli.config

import com.quarobex.cli.BooleanValueConverter
import com.quarobex.cli.CommaListConverter
import com.quarobex.cli.FlexibleStringListSerializer
import com.quarobex.cli.UploadInputListSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty object decodes with allowDuplicateKeys,
 * skipOnAutodetectFailure and filterSource true, the other booleans false, appVersion "0", and
 * folder and keySeparator ".".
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
    @SerialName("skipFailedAutodetection")
    val skipOnAutodetectFailure : Boolean = true,
    @Serializable(with = BooleanValueConverter::class)
    val filterSource : Boolean = true,
    @Serializable(with = BooleanValueConverter::class)
    val forceCurrent : Boolean = false,
    @Serializable(with = BooleanValueConverter::class)
    val forceSource : Boolean = false,
    @Serializable(with = FlexibleStringListSerializer::class)
    @SerialName("noSourceChanged")
    val noSourceChangedLangs : List<String> = emptyList(),
    val appVersion : String = "0",
    @SerialName("type")
    val defaultType : String = "",
    @SerialName("features")
    @Serializable(with = CommaListConverter::class)
    val defaultFeatures : List<String> = emptyList(),
    val folder : String = ".",
    @Serializable(with = UploadInputListSerializer::class)
    @SerialName("files")
    val inputs : List<UploadInput> = emptyList(),
    val keySeparator : String = ".",
    val includeKeys: List<String> = emptyList(),
    val excludeKeys: List<String> = emptyList()
)
