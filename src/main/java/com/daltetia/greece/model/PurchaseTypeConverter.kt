/*
 * Turns a billing Purchase into one string of its original JSON and signature joined by a bar, and
 * back again.
 */
package com.daltetia.greece.model

import com.android.billingclient.api.Purchase

class PurchaseTypeConverter {
    fun toString(purchase: Purchase): String {
        return purchase.originalJson + "|" + purchase.signature
    }

    /**
     * Input with no bar makes list[1] throw IndexOutOfBoundsException.
     */
    fun toPurchase(data: String): Purchase {
        val list = data.split('|')
        return Purchase(list[0], list[1])
    }
}
