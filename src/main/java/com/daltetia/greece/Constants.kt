/*
 * Holds the preference key under which the messaging token is stored.
 */
package com.daltetia.greece

interface Constants {

    companion object {

        const val PREF_FCM_TOKEN = "d_token"
    }

}
