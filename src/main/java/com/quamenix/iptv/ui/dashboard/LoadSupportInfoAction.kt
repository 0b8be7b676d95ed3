package com.quamenix.iptv.ui.dashboard

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun refreshSupportInfo(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    supportInfo: MutableState<Map<String, Any?>?>
) {
    // Passes the same scope and state holders straight to loadSupportInfo.
    loadSupportInfo(scope, isLoading, supportInfo)
}
