/*
 * Wraps a billing library Purchase with a mutable integer id, and bases equality and hashing on
 * the wrapped Purchase alone.
 */
package com.daltetia.greece.model

import com.android.billingclient.api.Purchase

class CachedPurchase(val data: Purchase) {
    var id: Int = 0

    /**
     * Equal to another CachedPurchase or to a bare Purchase whose data is equal; id plays no part.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is CachedPurchase -> data == other.data
            is Purchase -> data == other
            else -> false
        }
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }
}
