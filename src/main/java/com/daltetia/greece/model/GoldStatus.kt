/*
 * An entitlement that allows purchase only while the user is not yet entitled.
 */
package com.daltetia.greece.model

data class GoldStatus(
    val entitled: Boolean,
) : Entitlement() {
    override fun mayPurchase(): Boolean {
        return !entitled
    }
}
