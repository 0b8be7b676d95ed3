package com.quamenix.iptv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value factory for the selected category state.
internal object SelectedCategoryState : () -> MutableState<String> {
    /**
     * Starts on the "All" category; every call yields a separate state holder.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("All")
}
