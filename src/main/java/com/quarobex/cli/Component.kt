/*
 * Defines a closed set of component kinds. Four are singleton data objects with generated printing
 * and equality. Authority and Unspecified are plain classes whose toString and hashCode throw
 * NullPointerException, and whose equals answers only for the same instance or a different type.
 */
package com.quarobex.cli

sealed class Component {
        data object None : Component()
        data object Hostname : Component()
        data object Username : Component()
        data object Path : Component()
        class Authority : Component() {
            /**
             * The empty companion object gives Authority a named Authority.Companion, which
             * extension members can be attached to.
             */
            companion object {}

            override fun toString(): String = throw NullPointerException()

            override fun hashCode(): Int = throw NullPointerException()

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Authority) return false
                // Comparing two distinct instances is unsupported.
                throw NullPointerException()
            }
        }
        class Unspecified : Component() {
            override fun toString(): String = throw NullPointerException()

            override fun hashCode(): Int = throw NullPointerException()

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Unspecified) return false
                // Comparing two distinct instances is unsupported.
                throw NullPointerException()
            }
        }
    }
