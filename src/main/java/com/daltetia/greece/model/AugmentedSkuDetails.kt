/*
 * Immutable record pairing a purchase-allowed flag and a required sku with optional type, price,
 * title, description and raw JSON strings.
 */
package com.daltetia.greece.model

data class AugmentedSkuDetails(val canPurchase: Boolean
                          , val sku: String
                          , val type: String?
                          , val price: String?
                          , val title: String?
                          , val description: String?
                          , val originalJson: String?
)
