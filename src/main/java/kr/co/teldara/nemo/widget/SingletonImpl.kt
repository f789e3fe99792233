/*
 * singletonOf wraps one value as a one-row model. After Adapter.add sets adapter and
 * adapterPosition, assigning a value unequal to the current one notifies that row. keyAt returns
 * key(value), or 0 when that is null.
 */
package kr.co.teldara.nemo.widget

private class SingletonImpl<M>(value: M, private val key: (M) -> Any?) : ModelInternal, NemoRecyclerView.Model.Singleton<M> {

    override var adapter: Adapter? = null

    override var adapterPosition = 0

    override var value: M = value
        set(newValue) {
            if (field == newValue) return
            field = newValue
            adapter?.notifyItemChanged(adapterPosition)
        }

    override val size = 1

    override fun keyAt(index: Int): Any = key(value) ?: 0

    override fun get(index: Int) = value
}

fun <M> singletonOf(value: M, key: (M) -> Any? = { it }): NemoRecyclerView.Model.Singleton<M> = SingletonImpl(value, key)
