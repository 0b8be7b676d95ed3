package com.quamenix.iptv

/**
 * Maps an index to the key of the item at that index in [items].
 */
internal class ItemsIndexedKey<T>(
    private val items: List<T>,
    private val keyOf: (index: Int, item: T) -> Any,
) : (Int) -> Any {
    /**
     * index must lie within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = keyOf(index, items[index])
}
