package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.c
import com.github.ajalt.clikt.core.j
import com.quarobex.cli.DelegatedProperty
import com.quarobex.cli.PropertyDelegate

class DefaultPassDelegate(private val value: String) : PropertyDelegate<c, Any> {

    /**
     * Throws if no context along the chain yields a value for the key.
     */
    override fun provideValue(thisRef: c, property: DelegatedProperty<*>): Any {
        // first value found for the key along the chain of contexts
        return j.a(thisRef.currentContext).mapNotNull(ParamMapLookup(value)).firstOrNull()!!
    }
}
