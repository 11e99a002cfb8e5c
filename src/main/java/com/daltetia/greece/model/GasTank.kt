package com.daltetia.greece.model

/**
 Represents a user's gas tank level. Might be empty.
 */
class GasTank(
    level: Int
) : Entitlement() {
    var level: Int = level
        private set

    // an empty tank is level 0
    fun needGas(): Boolean {
        return level <= 0
    }

    // a full tank is level 4
    override fun mayPurchase(): Boolean {
        // Level 3 may buy; 4 or more may not.
        return level < 4
    }

    /**
     * There is no floor. Level 1 decremented by 3 gives -2, and needGas still returns true.
     */
    fun decrement(by: Int = 1) {
        this.level -= by
    }
}
