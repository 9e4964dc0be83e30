/*
 * Drives the experiments debug screen under Robolectric with a backend that serves one experiment,
 * color=red. Each flag shows as a "name: value" row, and the first row triggers a fetch whose
 * result appears in a toast. Tapping a row opens an edit dialog: positive saves an override,
 * negative discards the input, and neutral drops the override. The row helper finds a row by its
 * label prefix, idle runs pending main-looper work, and edit returns the text the dialog showed
 * before any change.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.yandex.passport.R
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.flags.ExperimentFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExperimentsScreenTest : WithSignInBackend() {
    @Test
    fun screenListsTheFlagsAndSavesAndResetsOverrides() {
        backend.experiments = """{"experiments": {"color": "red"}}"""
        val component = getPassportProcessGlobalComponent()
        // as the bridge opens it: from the app's context, in a new task
        val app = RuntimeEnvironment.getApplication()
        app.startActivity(Intent(app, ExperimentsInternalTestActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Robolectric does not launch started activities itself, so the intent the app started is
        // taken back and used to build the activity, keeping its new-task flag.
        val activity = build(ExperimentsInternalTestActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The rows are the children of the first child of the content view's first child; row()
        // depends on this layout.
        val list = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // single() fails if no row, or more than one row, starts with the key followed by a colon.
        fun row(key: String) = list.children.map { it as TextView }.single { it.text.startsWith("$key:") }
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        fun edit(key: String, text: String?, button: Int): String {
            row(key).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val field = dialog.findViewById<EditText>(R.id.string_value)!!
            val shown = field.text.toString()
            // A null text leaves the field as shown, which the neutral reset uses.
            text?.let(field::setText)
            dialog.getButton(button).performClick()
            idle()
            return shown
        }
        assertEquals("sloth: false", row("sloth").text)
        assertEquals("enabled_flag_names: []", row("enabled_flag_names").text)

        list.getChildAt(0).performClick() // fetch
        // The fetch completes asynchronously. The loop idles the looper and sleeps 10 ms until a
        // toast appears, for up to 1000 rounds, about ten seconds.
        repeat(1000) { if (ShadowToast.getTextOfLatestToast() == null) idle().also { Thread.sleep(10) } }
        assertEquals("experimentsFetcher.result: Success({color=red} {} null)", ShadowToast.getTextOfLatestToast())
        assertEquals("color: red", row("color").text)

        // The dialog showed "0" for the disabled sloth; saving "1" enables the feature and updates
        // its row.
        assertEquals("0", edit("sloth", "1", DialogInterface.BUTTON_POSITIVE))
        assertTrue(component.features.sloth.isEnabled)
        assertEquals("sloth: true", row("sloth").text)
        assertEquals("red", edit("color", "blue", DialogInterface.BUTTON_POSITIVE))
        assertEquals("blue", component.flagResolver[ExperimentFlag("color")])
        assertEquals("color: blue", row("color").text)
        // Negative discards "green", so the dialog showed blue and blue stays.
        assertEquals("blue", edit("color", "green", DialogInterface.BUTTON_NEGATIVE))
        assertEquals("color: blue", row("color").text)
        // Neutral removes the override, so color falls back to the served red.
        edit("color", null, DialogInterface.BUTTON_NEUTRAL)
        assertEquals("red", component.flagResolver[ExperimentFlag("color")])
        assertEquals("color: red", row("color").text)

        // a name list: each element edited in place of its label
        row("enabled_flag_names").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The list dialog's custom view holds the element RecyclerView at index 0 and an add label
        // at index 1.
        val elements = dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup
        (elements.getChildAt(1) as TextView).performClick() // add
        idle()
        val element = (elements.getChildAt(0) as RecyclerView).getChildAt(0) as ViewGroup
        element.getChildAt(0).performClick()
        // Waiting 200 ms lets delayed main-looper work after the label click run before the
        // element's EditText is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        (element.getChildAt(1) as EditText).setText("advanced_logout")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Saving the list as the enabled_flag_names override turns advanced_logout on through the
        // name-list source.
        assertTrue(component.features.advancedLogout.isEnabled)
        assertEquals("enabled_flag_names: [advanced_logout]", row("enabled_flag_names").text)
    }
}
