/*
 * Creates a new observable Compose state whose value starts as the string "All" on every
 * invocation.
 */
package com.quamenix.iptv.ui.movies

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MoviesScreenSelectedCategoryInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("All")
}
