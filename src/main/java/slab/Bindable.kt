package slab

/** Takes data to show; [unbind] lets go of what was bound. */
interface Bindable<B> {
    fun bind(data: B)

    fun unbind() {}
}
