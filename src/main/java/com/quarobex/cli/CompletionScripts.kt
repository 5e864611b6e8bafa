package com.quarobex.cli

import com.github.ajalt.clikt.core.c

/**
 * 为不同 shell 生成命令补全脚本。
 */
object CompletionScripts {

    /**
     * 根据 shell 生成补全脚本。
     */
    fun scriptFor(command: c, shell: String): String {
        // Case and padding are ignored, and unknown shells get the POSIX script without bash
        // completion.
        return when (shell.trim().lowercase()) {
            "zsh" -> PosixCompletion.script(command, withBashComplete = true)
            "fish" -> FishCompletion.script(command)
            else -> PosixCompletion.script(command, withBashComplete = false)
        }
    }
}
