package com.quamenix.iptv.ui.movies

// Maps an item index to the key computed from its position and value
internal class IndexedKeyLambda(private val key: Function2<Int, Any?, Any>, private val items: List<*>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
      // An index outside items throws.
      return key(index, items[index])
    }
}
