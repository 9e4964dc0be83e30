package mvi.view

import android.view.View

/** The views of a screen part, under the view library's name: one type with [m3.Ui]. */
typealias ViewHolder<V> = m3.Ui<V>

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }
