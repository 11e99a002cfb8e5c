/*
 * Checks under Robolectric that the application starts with a shared preferences object whose
 * customer id, once set, reads back the same through a fresh Prefs instance.
 */
package com.daltetia.greece

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    @Test
    fun bootsWithPrefsReady() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val prefs = MyApplication.prefs!!
        prefs.customerId = "42"
        assertEquals("42", Prefs(app).customerId)
        assertNotNull(app)
    }
}
