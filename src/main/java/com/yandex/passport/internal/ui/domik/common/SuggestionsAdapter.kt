/*
 * A RecyclerView adapter that shows a list of strings as padded text rows. setItems replaces the
 * whole list and redraws every row, and a tap passes the row's string to the callback.
 */
package com.yandex.passport.internal.ui.domik.common

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of suggested logins: a tap hands the login to [onClick]. */
class SuggestionsAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<SuggestionsAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var items = emptyList<String>()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The padding values are pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = items[position]
        // Each bind sets a new listener, so a recycled row passes the string it shows now.
        holder.view.setOnClickListener { onClick(items[position]) }
    }

    override fun getItemCount() = items.size
}
