/*
 * Fetches support info in a coroutine, raising a shared loading flag while the loader runs and
 * then storing its result in shared state.
 */
package com.quamenix.iptv.ui.dashboard

import androidx.compose.runtime.MutableState
import com.quamenix.iptv.data.JsonLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Delegates unchanged to loadSupportInfo, so a refresh and the first load take one path.
 */
internal fun refreshSupportInfo(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    supportInfo: MutableState<Map<String, Any?>?>
) {
    loadSupportInfo(scope, isLoading, supportInfo)
}

internal fun loadSupportInfo(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    supportInfo: MutableState<Map<String, Any?>?>
) {
    scope.launch {
        isLoading.value = true
        supportInfo.value = JsonLoader.loadSupportInfo()
        isLoading.value = false
    }
}
