/*
 * Lets a view's click listener be given as a plain lambda.
 */
package mvi.view

import android.view.View

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }
