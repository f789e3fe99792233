package kr.co.teldara.nemo.widget

import androidx.recyclerview.widget.DiffUtil

/**
 * Holds the list for a section adapter; with no adapter attached, assignments only replace the
 * stored list.
 */
private class MultiImpl<M>(value: List<M>, private val key: (M) -> Any?) : ModelInternal, NemoRecyclerView.Model.Multi<M> {

    override var adapter: Adapter? = null

    override var adapterPosition = 0

    override var value: List<M> = value
        set(newValue) {
            val old = field
            // Must run before the diff: areItemsTheSame reads the new side through keyAt, which
            // reads value.
            field = newValue
            // Without an attached adapter the new list is only stored.
            val adapter = adapter ?: return
            // Elements are matched by key; a kept element with an equal value is not rebound.
            adapter.update(this, old.size, DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = newValue.size
                override fun areItemsTheSame(oldIndex: Int, newIndex: Int) = keyOf(old[oldIndex]) == keyAt(newIndex)
                override fun areContentsTheSame(oldIndex: Int, newIndex: Int) = old[oldIndex] == newValue[newIndex]
            }))
        }

    override val size get() = value.size

    /**
     * A null key falls back to 0, as in SingletonImpl.
     */
    private fun keyOf(element: M): Any = key(element) ?: 0

    override fun keyAt(index: Int) = keyOf(value[index])

    override fun get(index: Int) = value[index]
}

/**
 * By default an element is its own key, so equal elements count as the same item.
 */
fun <M> multiOf(value: List<M> = emptyList(), key: (M) -> Any? = { it }): NemoRecyclerView.Model.Multi<M> = MultiImpl(value, key)
