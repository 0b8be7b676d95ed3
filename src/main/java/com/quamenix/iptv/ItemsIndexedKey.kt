package com.quamenix.iptv

/**
 * Maps an index to the key of the item at that index in [keyFromList].
 */
internal class ItemsIndexedKey<T>(
    private val keyFromList: List<T>,
    private val keyOf: (index: Int, item: T) -> Any,
) : (Int) -> Any {
    /**
     * index must lie within keyFromList, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = keyOf(index, keyFromList[index])
}
