/*
 * Follows today's journal from the Home header icon through JounralActivity's WriteFragment, the
 * three picker activities and the save. Each picker opens from a click on the write page and is
 * then built from the intent the journal activity started, so it gets whatever extras the journal
 * passed. Once the pickers finish, pause and resume of the journal come before the page is checked
 * for the chosen values. The test then fills the text fields, ticks the win and saves, and finally
 * reads the entry back from the server and checks a prefs marker.
 */
package com.daltetia.greece.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.JounralActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.SelectFillingsActivity
import com.daltetia.greece.activity.SelectSenseActivity
import com.daltetia.greece.activity.SelectThoughtsActivity
import com.daltetia.greece.fragments.HomeFragment
import com.daltetia.greece.fragments.WriteFragment
import com.daltetia.greece.interfaces.ApiUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Write today's journal — Home journal icon → JounralActivity → WriteFragment and the three pickers; save. */
class JournalWriteTest : AppTest() {

    /**
     * Takes the next intent started by [from], asserts its target class and builds that activity
     * from the same intent.
     */
    private fun <T : Activity> open(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Taps the row showing [name] in the picker list and lets the 300 ms selection delay pass. */
    private fun tap(list: RecyclerView, name: String) {
        // A layout of 1080 by 8000 gives every row a view holder. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out, and the !! would then throw.
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tv_filter_name).text == name }.performClick()
        // 400 ms covers the 300 ms selection delay with a margin.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
    }

    @Test
    fun pickAddOwnFeelingWriteAndSave() {
        signIn()
        prefs.firsttendays = System.currentTimeMillis()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment
        home.requireView().findViewById<View>(R.id.ivHeaderLeft).performClick()
        val journalIntent = shadowOf(main).nextStartedActivity
        assertEquals(JounralActivity::class.java.name, journalIntent.component!!.className)
        val controller = Robolectric.buildActivity(JounralActivity::class.java, journalIntent).setup()
        val journal = controller.get()
        val write = journal.supportFragmentManager.findFragmentById(R.id.fragment_container) as WriteFragment
        // Pickers are opened only once the write fragment holds its thought options, checked here
        // by the presence of Positive.
        waitFor("journal dropdowns") { write.thoughtHowData.contains("Positive") }
        val page = write.requireView()

        page.findViewById<View>(R.id.lay_tght_slct).performClick()
        val thoughts = open(journal, SelectThoughtsActivity::class.java)
        tap(thoughts.findViewById(R.id.recyclerView_thputs_how), "Positive")
        tap(thoughts.findViewById(R.id.recyclerView_thputs_time), "Present")
        tap(thoughts.findViewById(R.id.recyclerView_thputs_situation), "Work")
        thoughts.findViewById<View>(R.id.tv_save_thought).performClick()
        assertEquals(true, thoughts.isFinishing)

        page.findViewById<View>(R.id.lay_felling_slct).performClick()
        val feelings = open(journal, SelectFillingsActivity::class.java)
        val feelingList = feelings.findViewById<RecyclerView>(R.id.recyclerView_feelings)
        // The add row opens the field for entering a feeling of one's own.
        tap(feelingList, "πρόσθεσε+")
        feelings.findViewById<EditText>(R.id.et_add_new).setText("Hopeful")
        feelings.findViewById<View>(R.id.tv_add).performClick()
        // Seven rows are the sign that the typed feeling was added to the list.
        waitFor("own feeling in the list") { feelings.findViewById<RecyclerView>(R.id.recyclerView_feelings).adapter!!.itemCount == 7 }
        tap(feelings.findViewById(R.id.recyclerView_feelings), "Hopeful")
        feelings.findViewById<View>(R.id.tv_save_fellings).performClick()
        assertEquals(true, feelings.isFinishing)

        page.findViewById<View>(R.id.lay_slct_sns).performClick()
        val sense = open(journal, SelectSenseActivity::class.java)
        tap(sense.findViewById(R.id.recyclerView_sense), "Warmth")
        tap(sense.findViewById(R.id.recyclerView_sense_where), "Chest")
        sense.findViewById<View>(R.id.tv_save_sense).performClick()
        assertEquals(true, sense.isFinishing)

        // The chosen values are asserted only after pause and resume, as when returning from a
        // picker.
        controller.pause().resume()
        assertEquals("Positive - Present - Work", page.findViewById<TextView>(R.id.tv_select_thouths).text.toString())
        assertEquals("Hopeful", page.findViewById<TextView>(R.id.tv_select_feelings).text.toString())
        assertEquals("Warmth - Chest", page.findViewById<TextView>(R.id.tv_select_sense).text.toString())
        page.findViewById<EditText>(R.id.et_gratitude_one).setText("Sun")
        page.findViewById<EditText>(R.id.et_gratitude_two).setText("Tea")
        page.findViewById<EditText>(R.id.et_gratitude_three).setText("Friends")
        page.findViewById<EditText>(R.id.et_winday).setText("Finished the report")
        page.findViewById<EditText>(R.id.et_freetext).setText("A calm day.")
        page.findViewById<View>(R.id.iv_unchecked).performClick()
        page.findViewById<View>(R.id.tv_save_jouneral).performClick()
        // The journal activity finishing is the sign that the save went through.
        waitFor("journal saved and closed") { journal.isFinishing }

        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val saved = ApiUtils.getAPIService().getTodayData(prefs.authToken!!, prefs.customerId!!, today).execute().body()!!.userjournal!!
        assertEquals(listOf("Positive", "Present", "Work", "Hopeful", "Warmth", "Chest"),
            listOf(saved.how, saved.time, saved.situaton, saved.feeling, saved.sense, saved.senseWhere))
        assertEquals(listOf("Sun", "Tea", "Friends", "Finished the report", "A calm day."),
            listOf(saved.gratitudeOne, saved.gratitudeTwo, saved.gratitudeThree, saved.winTheday, saved.freeWriting))
        assertEquals(true, saved.winStatus)
        // After a save, jonuraltodatdatasaved holds "done".
        assertEquals("done", prefs.jonuraltodatdatasaved)
    }
}
