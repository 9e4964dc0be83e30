/*
 * Builds a Button for a view factory that takes a context plus a default style attribute and
 * resource. The single invoke picks between two when chains, one for unstyled creation and one
 * that passes the style values. Each chain tests the fixed class Button against a list of widget
 * classes in order and casts the chosen view to Button. Classes not listed fall through to
 * ViewInstantiator.
 */
package com.yandex.passport.internal.flags.experiments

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

import styledviews.StyledView
import viewdsl.ViewInstantiator
import views.SwitchView

// Creates a Button, applying the default style attribute and resource when either is non-zero.
internal object CreateButtonFunction : (Context, Int, Int) -> View {
    /**
     * With Button as the tested class, the only branch whose condition holds in each chain is the
     * Button one, so the result is an android.widget.Button on either path.
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): View {
        // Both values zero means no style was requested, so the one-argument constructor is used
        // and the widget applies its own theme default; for example (ctx, 0, 0) gives Button(ctx),
        // while (ctx, attr, 0) goes to the styled chain.
        if ((defStyleAttr == 0) && (defStyleRes == 0)) {
            return when {
                // TextView and AppCompatTextView requests are both served with AppCompatTextView;
                // the paired checks on other lines likewise map a framework class and its
                // AppCompat twin to the AppCompat widget.
                Button::class.java == TextView::class.java || Button::class.java == AppCompatTextView::class.java -> AppCompatTextView(context)
                // Button is neither TextView nor AppCompatTextView, so evaluation stops here with
                // Button(context).
                Button::class.java == Button::class.java -> Button(context)
                Button::class.java == ImageView::class.java || Button::class.java == AppCompatImageView::class.java -> AppCompatImageView(context)
                Button::class.java == EditText::class.java || Button::class.java == AppCompatEditText::class.java -> AppCompatEditText(context)
                Button::class.java == Spinner::class.java -> Spinner(context)
                Button::class.java == ImageButton::class.java || Button::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(context)
                Button::class.java == CheckBox::class.java || Button::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(context)
                Button::class.java == RadioButton::class.java || Button::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
                Button::class.java == RadioGroup::class.java -> RadioGroup(context)
                Button::class.java == CheckedTextView::class.java -> CheckedTextView(context)
                Button::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
                Button::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
                Button::class.java == RatingBar::class.java || Button::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
                Button::class.java == SeekBar::class.java || Button::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(context)
                Button::class.java == ProgressBar::class.java -> ProgressBar(context)
                Button::class.java == Space::class.java -> Space(context)
                Button::class.java == RecyclerView::class.java -> RecyclerView(context)
                Button::class.java == View::class.java -> View(context)
                Button::class.java == Toolbar::class.java -> Toolbar(context)
                Button::class.java == FloatingActionButton::class.java -> FloatingActionButton(context)
                // A SwitchCompat request is served with SwitchView rather than SwitchCompat
                // itself.
                Button::class.java == SwitchCompat::class.java -> SwitchView(context)
                else -> {
                    // Fallback for a class absent from the list above; its result must also be a
                    // Button, or the cast after the when throws ClassCastException.
                    ViewInstantiator.instantiate(Button::class.java, context)
                }
            } as Button
        }
        // At least one style value is non-zero here; framework classes get the four-argument
        // constructor carrying both values, while the AppCompat widgets, RecyclerView, Toolbar,
        // FloatingActionButton and SwitchView get the three-argument one, so defStyleRes is not
        // passed to them.
        return when {
            Button::class.java == TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatTextView::class.java -> AppCompatTextView(context, null, defStyleAttr)
            // Reached first for Button, giving Button(context, null, defStyleAttr, defStyleRes);
            // with (ctx, attr, 0) only the attribute styles it, with (ctx, 0, res) only the
            // resource does, and with both set the resource is used only if the attribute is not
            // found in the theme.
            Button::class.java == Button::class.java -> Button(context, null, defStyleAttr, defStyleRes)
            Button::class.java == ImageView::class.java -> ImageView(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatImageView::class.java -> AppCompatImageView(context, null, defStyleAttr)
            Button::class.java == EditText::class.java -> EditText(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatEditText::class.java -> AppCompatEditText(context, null, defStyleAttr)
            Button::class.java == Spinner::class.java -> Spinner(context, null, defStyleAttr, defStyleRes)
            Button::class.java == ImageButton::class.java -> ImageButton(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(context, null, defStyleAttr)
            Button::class.java == CheckBox::class.java -> CheckBox(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, defStyleAttr)
            Button::class.java == RadioButton::class.java -> RadioButton(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, defStyleAttr)
            Button::class.java == CheckedTextView::class.java -> CheckedTextView(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            Button::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            Button::class.java == RatingBar::class.java -> RatingBar(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, defStyleAttr)
            Button::class.java == SeekBar::class.java -> SeekBar(context, null, defStyleAttr, defStyleRes)
            Button::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, defStyleAttr)
            Button::class.java == ProgressBar::class.java -> ProgressBar(context, null, defStyleAttr, defStyleRes)
            Button::class.java == Space::class.java -> Space(context, null, defStyleAttr, defStyleRes)
            Button::class.java == RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
            Button::class.java == Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
            Button::class.java == View::class.java -> View(context, null, defStyleAttr, defStyleRes)
            Button::class.java == FloatingActionButton::class.java -> FloatingActionButton(context, null, defStyleAttr)
            Button::class.java == SwitchCompat::class.java -> SwitchView(context, null, defStyleAttr)
            // StyledView is listed only in this chain, so an unstyled request for it would reach
            // the ViewInstantiator fallback instead.
            Button::class.java == StyledView::class.java -> StyledView(context, null, defStyleAttr, defStyleRes)
            else -> {
                // Styled fallback for unlisted classes, receiving both style values; the cast to
                // Button applies to its result as well.
                ViewInstantiator.instantiateStyled(Button::class.java, context, defStyleAttr, defStyleRes)
            }
        } as Button
    }

}
