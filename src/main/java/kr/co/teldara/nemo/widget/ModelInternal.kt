package kr.co.teldara.nemo.widget

internal interface ModelInternal
{
    // Key for the element at index, used to identify it.
    fun keyAt(index : Int) : Any

    fun get(index : Int) : Any?

    fun getSize() : Int

    fun getAdapterPosition() : Int

    // Records where this model starts in the adapter.
    fun setAdapterPosition(adapterPosition: Int)

    fun getAdapter() : Adapter?

    fun setAdapter(adapter: Adapter?)

}
