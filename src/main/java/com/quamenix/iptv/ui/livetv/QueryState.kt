package com.quamenix.iptv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value factory for the search query state.
internal object QueryState : () -> MutableState<String> {
    /**
     * Starts with an empty query; every call yields a separate state holder.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
