package com.quamenix.iptv.ui.movies

// Every item shares the same (null) content type
internal class NullContentType(private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
      // The read still throws for an out-of-range index.
      items[index]
      return null
    }
}
