package com.quarobex.cli

import java.io.File
import java.util.concurrent.TimeUnit
import quarobex.stub.StubServer

const val READ_KEY = "test-read-key"
const val WRITE_KEY = "test-write-key"

class CliResult(val code: Int, val out: String, val err: String)

/**
 * Runs `quarobex ARGS` through the real main in a new JVM, in [dir], without colours.
 */
fun runCli(dir: File, vararg args: String): CliResult {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val command = listOf(java, "-cp", System.getProperty("java.class.path"), "com.quarobex.cli.MainKt", *args)
    val builder = ProcessBuilder(command).directory(dir)
    builder.environment()["_QUAROBEX_QUIET"] = "1"
    val outFile = File.createTempFile("cli", ".out")
    val errFile = File.createTempFile("cli", ".err")
    val process = builder.redirectOutput(outFile).redirectError(errFile).start()
    check(process.waitFor(120, TimeUnit.SECONDS)) { "quarobex ${args.joinToString(" ")} timed out" }
    return CliResult(process.exitValue(), outFile.readText(), errFile.readText()).also {
        outFile.delete()
        errFile.delete()
    }
}

/**
 * A stub server on a free port, with the test keys.
 */
fun startStub(): Pair<StubServer, Int> {
    val server = StubServer(0, READ_KEY, WRITE_KEY)
    return server to server.start()
}

/**
 * A temporary project folder with a quarobex.json holding [config] (keys added unless present) and
 * the given files.
 */
fun project(config: String, vararg files: Pair<String, String>): File {
    val dir = kotlin.io.path.createTempDirectory("quarobex").toFile()
    File(dir, "quarobex.json").writeText(config)
    files.forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs() }.writeText(text) }
    return dir
}

const val KEYS = "\"readKey\": \"$READ_KEY\", \"writeKey\": \"$WRITE_KEY\""
