/*
 * Entitlement that allows purchase only while entitled is false.
 */
package com.daltetia.greece.model

data class PremiumCar(val entitled: Boolean) : Entitlement()

{
  override fun mayPurchase(): Boolean = entitled.not()
}
