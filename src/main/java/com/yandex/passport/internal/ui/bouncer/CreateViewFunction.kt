package com.yandex.passport.internal.ui.bouncer

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dsl.ViewFactory
import slab.SlotView
import widgets.SwitchView

/**
 * Builds the slot's view. The result is always a SlotView, typed as View to match the (Context,
 * Int, Int) -> View builder signature.
 */
internal object CreateViewFunction : (Context, Int, Int) -> View {
    override fun invoke(context: Context, theme: Int, styleAttr: Int): View {
        return createSlotView(context, theme, styleAttr)
    }

    /**
     * A theme and styleAttr that are both 0 select the plain one-argument constructors. Any
     * nonzero value goes to the styled branch, e.g. theme 0 with styleAttr 5.
     */
    private fun createSlotView(context: Context, theme: Int, styleAttr: Int): SlotView {
        // The trailing cast either yields a SlotView or throws ClassCastException, so callers can
        // cast the result back without checking.
        return when {
            theme == 0 && styleAttr == 0 -> when {
                // Each branch compares SlotView with one widget class, and the first equal class
                // picks the constructor. Without a style, platform widgets such as TextView or
                // CheckBox are built as their AppCompat counterparts.
                SlotView::class.java == TextView::class.java || SlotView::class.java == AppCompatTextView::class.java -> AppCompatTextView(context)
                SlotView::class.java == Button::class.java -> Button(context)
                SlotView::class.java == ImageView::class.java || SlotView::class.java == AppCompatImageView::class.java -> AppCompatImageView(
                    context
                )
                SlotView::class.java == EditText::class.java || SlotView::class.java == AppCompatEditText::class.java -> AppCompatEditText(
                    context
                )
                SlotView::class.java == Spinner::class.java -> Spinner(context)
                SlotView::class.java == ImageButton::class.java || SlotView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(
                    context
                )
                SlotView::class.java == CheckBox::class.java || SlotView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(
                    context
                )
                SlotView::class.java == RadioButton::class.java || SlotView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(
                    context
                )
                SlotView::class.java == RadioGroup::class.java -> RadioGroup(context)
                SlotView::class.java == CheckedTextView::class.java -> CheckedTextView(context)
                SlotView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
                SlotView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                    context
                )
                SlotView::class.java == RatingBar::class.java || SlotView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(
                    context
                )
                SlotView::class.java == SeekBar::class.java || SlotView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(
                    context
                )
                SlotView::class.java == ProgressBar::class.java -> ProgressBar(context)
                SlotView::class.java == Space::class.java -> Space(context)
                SlotView::class.java == RecyclerView::class.java -> RecyclerView(context)
                SlotView::class.java == View::class.java -> View(context)
                SlotView::class.java == Toolbar::class.java -> Toolbar(context)
                SlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(context)
                // SwitchCompat is built as SwitchView here and in the styled branch.
                SlotView::class.java == SwitchCompat::class.java -> SwitchView(context)

                else -> {
                    // Classes not listed above fall back to ViewFactory.createDefault with only
                    // the context.
                    ViewFactory.createDefault(SlotView::class.java, context)
                }
            }
            else -> when {
                // Platform widgets take four arguments: the context, no AttributeSet, theme in the
                // default-style-attribute position and styleAttr as the default style resource.
                SlotView::class.java == TextView::class.java -> TextView(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                // AppCompat classes get only three arguments, so styleAttr is not passed on to
                // them.
                SlotView::class.java == AppCompatTextView::class.java -> AppCompatTextView(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == Button::class.java -> Button(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == ImageView::class.java -> ImageView(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatImageView::class.java -> AppCompatImageView(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == EditText::class.java -> EditText(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatEditText::class.java -> AppCompatEditText(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == Spinner::class.java -> Spinner(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == ImageButton::class.java -> ImageButton(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == CheckBox::class.java -> CheckBox(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == RadioButton::class.java -> RadioButton(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == CheckedTextView::class.java -> CheckedTextView(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == RatingBar::class.java -> RatingBar(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == SeekBar::class.java -> SeekBar(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == ProgressBar::class.java -> ProgressBar(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == Space::class.java -> Space(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                // RecyclerView, Toolbar and FloatingActionButton likewise get three arguments,
                // without styleAttr.
                SlotView::class.java == RecyclerView::class.java -> RecyclerView(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == Toolbar::class.java -> Toolbar(
                    context,
                    null,
                    theme
                )
                SlotView::class.java == View::class.java -> View(
                    context,
                    null,
                    theme,
                    styleAttr
                )
                SlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(
                    context,
                    null,
                    theme
                )
                // The styled SwitchCompat case also builds SwitchView, again without styleAttr.
                SlotView::class.java == SwitchCompat::class.java -> SwitchView(
                    context, null,
                    theme
                )
                // Comparing SlotView with itself always holds, so any class not matched above is
                // built here with all four arguments.
                SlotView::class.java == SlotView::class.java -> SlotView(
                    context, null,
                    theme, styleAttr
                )
                else -> {
                    // The styled fallback hands both theme and styleAttr to
                    // ViewFactory.createStyled.
                    ViewFactory.createStyled(SlotView::class.java, context, theme, styleAttr)
                }
            }
        } as SlotView
    }
}
