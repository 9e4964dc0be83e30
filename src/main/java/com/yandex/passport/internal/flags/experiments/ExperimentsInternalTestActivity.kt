/*
 * Shows a scrolling list of every flag with the value the flag resolver gives it, headed by a
 * button that fetches the production experiments and redraws the list once they arrive. The flags
 * are the features' flags and the two name lists, then every stored experiment key that none of
 * those declares. Tapping a row opens a dialog chosen by the flag's type: a signed number field, a
 * list editor, or a text field holding the value serialized back to text. The list editor saves
 * its override through experimentsOverrides and redraws; every redraw resolves each value afresh.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.yandex.passport.R
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.flags.ExperimentFlag
import com.yandex.passport.internal.flags.FeatureFlags
import com.yandex.passport.internal.flags.Flag
import com.yandex.passport.internal.flags.StringListFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import layoutdsl.LayoutBuilder
import scopes.ViewScopes

/**
 * The debug screen of the SDK's flags, each with the value it resolves to. Tapping one edits its
 * override: a number, a list of names, or any other value as its text. The button fetches the
 * experiments again.
 */
internal class ExperimentsInternalTestActivity : AppCompatActivity() {
    /**
     * Built on first use, which is the first refresh in onCreate, because every flag, the resolver
     * and the fetcher come from this component.
     */
    private val component by lazy { PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent() }
    /**
     * A getter, so each read goes back to the component rather than keeping its own reference.
     */
    val experimentsOverrides: ExperimentsOverrides get() = component.experimentsOverrides
    /**
     * Set in onCreate before the first refresh; calling refresh before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var list: LinearLayout

    /**
     * Pairs a flag with the value resolved when its row was built, so a dialog opens on the value
     * the row showed.
     */
    class FlagWithValue<F, V>(val flag: F, val value: V)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(list) })
        refresh()
    }

    /** The features' flags, the name lists, then each fetched experiment that no typed flag declares. */
    private fun flags(): List<Flag<*>> {
        // Features come first, then the enabled and disabled name lists, in that order on screen.
        val declared = component.features.allFeatures.map { it.featureFlag } + FeatureFlags.enabledFlagNames() + FeatureFlags.disabledFlagNames()
        // Only undeclared experiment keys become ExperimentFlag rows, sorted: with stored keys
        // {"b", "a", "c"} and a declared flag keyed "c", rows "a" then "b" are appended.
        return declared + (component.experimentsHolder.keys - declared.map { it.key }.toSet()).sorted().map(::ExperimentFlag)
    }

    fun refresh() {
        // Clearing everything before adding back the button and the rows keeps a redraw from
        // duplicating rows.
        list.removeAllViews()
        list.addView(button("Fetch experiments") { fetch() })
        for (flag in flags()) {
            val row = FlagWithValue(flag, component.flagResolver.resolve(flag))
            list.addView(TextView(this).apply {
                text = "${flag.key}: ${row.value}"
                setPadding(32, 24, 32, 24)
                setOnClickListener { edit(row) }
            })
        }
    }

    private fun fetch() {
        val scope = MainScope()
        // The fetch runs on the IO dispatcher through flowOn, while onEach and the collector run
        // on the main scope, so refresh touches views on the main thread. The fetcher returns a
        // Result, so a failure is emitted like a success and still redraws.
        scope.launch {
            flow { emit(component.experimentsFetcher.fetch(Environment.PRODUCTION)) }.flowOn(Dispatchers.IO)
                .onEach { refresh() }
                .collect(ExperimentsFetchCollector(this@ExperimentsInternalTestActivity, scope))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun edit(row: FlagWithValue<Flag<*>, *>) {
        val flag = row.flag
        // The flag's declared type, not its value, picks the editor.
        when (flag.type) {
            Flag.Type.INT -> {
                val field = field(R.id.numeric_value, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                UpdateNumericValueRunnable(show(flag.key, field, ConfirmNumericClickListener(this, row), ApplyOverrideClickListener(this, row)), row).run()
            }
            // A JSON_ARRAY flag must be a StringListFlag whose value is a List<String>; any other
            // class fails the cast here.
            Flag.Type.JSON_ARRAY -> editList(flag as StringListFlag, row.value as List<String>)
            else -> {
                // Any other type is edited as text: the value is serialized back through the flag
                // and paired with an ExperimentFlag of the same key, so the save and reset
                // listeners handle plain text for that key.
                val text = FlagWithValue(ExperimentFlag(flag.key), (flag as Flag<Any?>).serializeValue(row.value))
                val field = field(R.id.string_value, InputType.TYPE_CLASS_TEXT)
                DialogTextFillLambda(text)(show(flag.key, field, SaveOverrideClickListener(this, text), ResetOverrideClickListener(this, text)))
            }
        }
    }

    private fun editList(flag: StringListFlag, value: List<String>) {
        // Edits go to a mutable copy, so the value resolved for the row is left as it was until
        // Save.
        val adapter = JsonArrayAdapter(value.toMutableList())
        val view = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter })
            // Add appends an empty element and announces only that insertion, at the new last
            // index.
            addView(button("Add") { adapter.items.add(""); adapter.notifyItemInserted(adapter.items.lastIndex) })
        }
        val save = DialogInterface.OnClickListener { dialog, _ ->
            experimentsOverrides.setOverride(flag.key, flag.serializeValue(adapter.items))
            dialog.dismiss()
            refresh()
        }
        // Reset is given a null value under the same key.
        show(flag.key, view, save, ResetOverrideClickListener(this, FlagWithValue(ExperimentFlag(flag.key), null)))
    }

    /**
     * Combining TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_SIGNED lets the numeric field take
     * negative numbers.
     */
    private fun field(id: Int, type: Int) = TextInputEditText(this).apply { this.id = id; inputType = type }

    private fun button(text: String, onClick: () -> Unit) =
        (CreateButtonFunction(this, 0, 0) as Button).apply { this.text = text; setOnClickListener { onClick() } }

    /**
     * Save is the positive button, Reset the neutral one and Cancel the negative one; the dialog
     * is shown and returned.
     */
    private fun show(title: String, view: View, save: DialogInterface.OnClickListener, reset: DialogInterface.OnClickListener) =
        AlertDialog.Builder(this).setTitle(title).setView(view)
            .setPositiveButton("Save", save).setNeutralButton("Reset", reset).setNegativeButton("Cancel", CancelClickListener())
            .show()

    /** Edits a list of names: each element a label, replaced while it is edited by an input in its place. */
    class JsonArrayAdapter(val items: MutableList<String>) : RecyclerView.Adapter<JsonArrayAdapter.ElementUi>() {
        class ElementUi(layout: LayoutBuilder) : RecyclerView.ViewHolder(layout) {
            val label = TextView(layout.context).apply { setPadding(32, 16, 32, 16) }
            val input = EditText(layout.context)
            /**
             * Kept so each bind can take off the watcher of the element the holder showed before.
             */
            var watcher: TextWatcher? = null

            init {
                layout.addView(label)
                LayoutParamsInitializer(layout)(input)
                layout.addView(input)
            }
        }

        override fun getItemCount() = items.size

        // Listeners that do not depend on position are added once per holder; a tap on the label
        // launches showKeyboard in the scope of the view's owner.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ElementUi(LayoutBuilder(parent.context)).apply {
            label.setOnClickListener { view -> ViewScopes.scopeOf(ViewScopes.ownerOf(view)).launch { showKeyboard(label, this@apply, view.context) } }
            input.addTextChangedListener(TextChangeWatcher(false, input, this))
            input.onFocusChangeListener = FocusChangeListener(input, this)
        }

        override fun onBindViewHolder(ui: ElementUi, position: Int) {
            // Without this, a recycled holder would keep a watcher for its old position as well as
            // the new one.
            ui.input.removeTextChangedListener(ui.watcher)
            ui.label.text = items[position]
            // This watcher is built with the bound position, so it is replaced on every bind.
            ui.watcher = ExperimentsTextWatcher(false, ui.input, this, position).also(ui.input::addTextChangedListener)
        }
    }
}
