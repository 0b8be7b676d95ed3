/*
 * A shared factory that returns a new observable Compose string state, starting empty, on each
 * call.
 */
package com.quamenix.iptv.ui.series

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object QueryStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
