/*
 * Declares keyed, indexed item access plus adapter and adapter-position properties.
 */
package kr.co.teldara.nemo.widget

internal interface ModelInternal
{
    fun keyAt(index : Int) : Any

    fun get(index : Int) : Any?

    val size : Int

    var adapterPosition : Int

    var adapter : Adapter?

}
