package com.quarobex.cli.commands.impl

import com.quarobex.cli.CliException
import com.quarobex.cli.ConfigSchemas
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.MapUtils
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.DownloadException
import com.quarobex.cli.models.SchemaResponse
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

internal class SchemaCommand {
    fun downloadSchema(baseUrl: String) {
        // Unlike the other commands, failures here are not caught; any exception ends the
        // coroutine as thrown and reaches ErrorHandler through AppScope.
        AppScope.launch(Dispatchers.IO) {
            val apiResponse = HttpTransport.get(
                "$baseUrl/v2/schema",
                "",
                MapUtils.headers()
            )
            ResponseParser.parseMessageResponse(apiResponse)
            val schemaResponse: SchemaResponse = apiResponse.body.let {
                if (it == null) {
                    // A missing body raises DownloadException, while a body that fails to
                    // decode raises CliException.
                    throw DownloadException("Cannot download schema metadata from Quarobex servers.")
                }
                try {
                    JsonSupport.decodeWith(SchemaResponse.serializer(), it)
                } catch (e: Exception) {
                    throw CliException("Validation data downloaded from the Quarobex servers are invalid.", e)
                }
            }
            // The decoded schema goes only to ConfigSchemas; nothing is returned to the caller.
            ConfigSchemas.validateResponse(schemaResponse)
        }
    }
}
