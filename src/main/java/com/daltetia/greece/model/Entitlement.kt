package com.daltetia.greece.model

/**
 * Represents an entitlement, such as "Gold Plan" or "Run Out of Gas".
 */
abstract class Entitlement {
    /**
     * Every subclass starts with id 1 unless reassigned.
     */
    var id: Int = 1
    /**
     * True while another purchase is allowed.
     */
    abstract fun mayPurchase(): Boolean
}
