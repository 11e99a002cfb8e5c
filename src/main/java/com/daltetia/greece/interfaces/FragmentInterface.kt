/*
 * Declares one callback, fragmentBecameVisible, taking no arguments and returning nothing.
 */
package com.daltetia.greece.interfaces

interface FragmentInterface {


    fun fragmentBecameVisible()


}
