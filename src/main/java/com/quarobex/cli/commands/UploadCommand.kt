/*
 * Defines the upload subcommand, which declares upload-specific options, runs the parent's run()
 * first, and then passes settings inherited from AbstractDUCommand together with its own options
 * to the UploadCommand in the impl package and executes it. The global content-length setting is
 * written before that implementation is built. Absent options fall back to an empty string or
 * false.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.validate
import com.quarobex.cli.OutputSettings

class UploadCommand : AbstractDUCommand(
    "upload", "Upload localizable files to Quarobex for translating") {

    // =====
    // The following options modify the behavior of the command.
    // -----
    val appVersion by option("-v", "--app-version",
        help="Override/provide the app version on the command line", metavar = "INT")
        .default("")
        .validate(AppVersionValidator())

    val project by option("--project",
        help="Only perform upload if the project slug or ID match the specified one")
        .default("")

    val async by option("--async",
        help = "Do not wait for the server to process the uploaded data and report errors.").flag()

    val disableContentLength by option("--disable-content-length",
        help="Disable Content-Length header when uploading data; use only when the upload operation " +
             "fails with 'bad request'")
        .flag()

    val skipLimitCheck by option("--skip-limit-check",
        help="Skip the check for the maximum upload file size; the check is still performed on the server.",
        hidden = true)
        .flag()

    override fun run() {
        super.run()

        // disable content length early
        OutputSettings.disableContentLength = disableContentLength

        // Arguments are positional, so their order must match the implementation constructor's
        // parameters; finalUrl, config, the keys, groups, params, branch and the quiet, simulate,
        // force and failOnGroups flags come from the parent command.
        with(com.quarobex.cli.commands.impl.UploadCommand(
            this.finalUrl,
            this.config,
            this.keyFile,
            this.writeKey,
            this.readKey,
            this.appVersion,
            this.groups,
            this.params,
            this.quiet,
            this.simulate,
            this.force,
            this.async,
            this.failOnGroups,
            this.project,
            this.branch,
            this.skipLimitCheck
        )) {
            execute()
        }
    }
}
