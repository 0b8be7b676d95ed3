package com.quamenix.iptv

/** Empty action used by the VOD progress bar. */
internal object VodProgressNoOp : () -> Unit {
    /**
     * Does nothing. Being an object, one instance is shared by every use.
     */
    override fun invoke() {}
}
