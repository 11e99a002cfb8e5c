/*
 * Constants for a gas purchase and for the empty and full tank levels.
 */
package com.daltetia.greece.model

const val GAS_PURCHASE: Int = 1
private const val EMPTY_TANK = 0
private const val FULL_TANK = 4
