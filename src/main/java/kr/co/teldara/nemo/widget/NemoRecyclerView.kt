/*
 * Shows several independently updated models as consecutive sections of one RecyclerView list.
 * Each add call wraps a model, its view and bind callbacks and an optional divider into a Section
 * and appends it to the internal Adapter. The Adapter gives the model a back reference and its
 * first adapter position, so the model can notify changes at its own offset. Each bind tags the
 * item view with a Divider copy flagged first or last, then calls the section's callback.
 */
package kr.co.teldara.nemo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DiffUtil.DiffResult.NO_POSITION
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

private val Section.isEmpty get() = size == 0

private val Section.isNotEmpty get() = size > 0

private val Section.lastIndex get() = size - 1

/**
 * Tag key for each item view's Divider; View.setTag rejects int keys that are not application
 * resource ids.
 */
private const val VIEW_TAG_DIVIDER = 221552945

internal var View.divider: Divider?
    get() = getTag(VIEW_TAG_DIVIDER) as? Divider
    set(value) = setTag(VIEW_TAG_DIVIDER, value)

private val ModelInternal.isEmpty get() = size == 0

private val ModelInternal.isNotEmpty get() = size > 0

private val ModelInternal.lastIndex get() = size - 1

private val ModelInternal.lastPosition get() = adapterPosition + lastIndex

class NemoRecyclerView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0)
    : RecyclerView(context, attrs, defStyleAttr)
{

    /**
     * Receiver of the divider lambdas, turned into a Divider by Divider.create. show gets the
     * Position object and returns or-ed flags, so show = { it.HIDE_END or it.FOLLOW_ALPHA } yields
     * 0x14.
     */
    interface DividerDefine
    {
        var sizeDp : Int
        var color : String
        var colorRes : Int
        var drawableRes : Int
        var show : (Position) -> Int

        /**
         * Flag bits for show; a set bit hides a divider or lets it follow its item.
         */
        object Position
        {
            const val HIDE_BEGINNING = 1
            const val HIDE_MIDDLE = 2
            const val HIDE_END = 4
            const val HIDE_PLACEHOLDER = 8
            const val FOLLOW_ALPHA = 0x10
            const val FOLLOW_POSITION = 0x20
        }
    }

    open class ViewHolder(val binding : ViewBinding) : RecyclerView.ViewHolder(binding.root)

    interface Model
    {
        interface Singleton<M> : Model { var value : M }

        interface Multi<M> : Model { var value : List<M> }
    }

    /**
     * Fully qualified because inside a RecyclerView subclass the bare name Adapter resolves to
     * RecyclerView.Adapter.
     */
    private val sections = kr.co.teldara.nemo.widget.Adapter()

    private val decoration = DividerDecoration()

    init
    {
        adapter = sections
        addItemDecoration(decoration)
    }

    override fun setLayoutManager(layout : LayoutManager?)
    {
        super.setLayoutManager(layout)
        // Only a LinearLayoutManager or a subclass passes its orientation to the decoration; other
        // managers keep the previous one.
        if(layout is LinearLayoutManager) decoration.orientation = layout.orientation
    }

    /**
     * The model must also implement ModelInternal, as the one from singletonOf does, or the cast
     * throws. The untyped onBind relies on M and B matching the model's values and viewProvider's
     * binding.
     */
    @Suppress("UNCHECKED_CAST")
    fun <M, B : ViewBinding> addSingle(tag : Any, model : Model.Singleton<M>, viewProvider : (LayoutInflater, ViewGroup, Boolean) -> B,
            divider : ((DividerDefine) -> Unit)? = null, onBind : ViewHolder.(M, B) -> Unit = SingleOnBind()) =
        sections.add(Section.Single(tag, model as ModelInternal, viewProvider, onBind as (ViewHolder, Any?, ViewBinding) -> Unit,
                divider?.let { Divider.create(context, it) }))

    /**
     * Without placeholderProvider an empty model has no rows. With one, a single placeholder row
     * is inflated by it and bound by onPlaceholder when that is given.
     */
    @Suppress("UNCHECKED_CAST")
    fun <M, B : ViewBinding, P : ViewBinding> addMulti(tag : Any, model : Model.Multi<M>, viewProvider : (LayoutInflater, ViewGroup, Boolean) -> B,
            placeholderProvider : ((LayoutInflater, ViewGroup, Boolean) -> P)? = null,
            onPlaceholder : (ViewHolder.(P) -> Unit)? = null,
            divider : ((DividerDefine) -> Unit)? = null, onBind : ViewHolder.(M, B) -> Unit = MultiOnBind()) =
        sections.add(Section.Multi(tag, model as ModelInternal, viewProvider, onBind as (ViewHolder, Any?, ViewBinding) -> Unit,
                placeholderProvider, onPlaceholder as ((ViewHolder, ViewBinding) -> Unit)?, divider?.let { Divider.create(context, it) }))

    /**
     * A multi section without a placeholder, whose binding type P could not be inferred.
     */
    fun <M, B : ViewBinding> addMulti(tag : Any, model : Model.Multi<M>, viewProvider : (LayoutInflater, ViewGroup, Boolean) -> B,
            divider : ((DividerDefine) -> Unit)? = null, onBind : ViewHolder.(M, B) -> Unit = MultiOnBind()) =
        addMulti<M, B, ViewBinding>(tag, model, viewProvider, null, null, divider, onBind)

    fun removeSection(tag : Any) = sections.remove(tag)

}

internal class Adapter : RecyclerView.Adapter<NemoRecyclerView.ViewHolder>()
{

    private val sections = mutableListOf<Section>()

    // A view type indexes its provider here, so each section and placeholder has its own.
    private val providers = mutableListOf<(LayoutInflater, ViewGroup, Boolean) -> ViewBinding>()

    fun add(section : Section)
    {
        section.model.adapter = this
        // itemCount is read before appending, so the section starts after the existing rows: after
        // sections of sizes 1 and 3 it starts at 4.
        section.model.adapterPosition = itemCount
        sections.add(section)
        notifyItemRangeInserted(section.model.adapterPosition, section.size)
    }

    fun remove(tag : Any)
    {
        val section = sections.firstOrNull { it.tag == tag } ?: return
        sections.remove(section)
        section.model.adapter = null
        // Uses the removed section's old position and size before updatePositions moves the later
        // sections up.
        notifyItemRangeRemoved(section.model.adapterPosition, section.size)
        updatePositions()
    }

    // Applies a multi model's change from oldSize elements at its place.
    fun update(model : ModelInternal, oldSize : Int, diff : DiffUtil.DiffResult)
    {
        val start = model.adapterPosition
        val placeholder = (sections.first { it.model === model } as Section.Multi).placeholderProvider != null
        // A diff from an empty list only reports insertions, so the placeholder row at start is
        // removed first: going from 0 to 3 items removes start, then inserts 3 rows there.
        if(placeholder && oldSize == 0 && model.isNotEmpty) notifyItemRemoved(start)
        diff.dispatchUpdatesTo(object : ListUpdateCallback
        {
            override fun onInserted(position : Int, count : Int) = notifyItemRangeInserted(start + position, count)
            override fun onRemoved(position : Int, count : Int) = notifyItemRangeRemoved(start + position, count)
            override fun onMoved(fromPosition : Int, toPosition : Int) = notifyItemMoved(start + fromPosition, start + toPosition)
            override fun onChanged(position : Int, count : Int, payload : Any?) = notifyItemRangeChanged(start + position, count, payload)
        })
        // The reverse case: the diff removed every old row, so the placeholder row is put back.
        if(placeholder && oldSize > 0 && model.isEmpty) notifyItemInserted(start)
        updatePositions()
        if(oldSize == 0 || model.isEmpty) return
        // A kept item that gained or lost the first or last place is not rebound, so only its divider is set again.
        val oldLast = oldSize - 1
        // Old [a, b, c] to new [a, b]: c maps to NO_POSITION and is skipped. New last 1 maps back
        // to old 1, which was not last, so b is redrawn as the last row.
        for((old, new) in listOf(0, oldLast).map { it to diff.convertOldPositionToNew(it) } + listOf(0, model.lastIndex).map { diff.convertNewPositionToOld(it) to it })
        {
            if(old != NO_POSITION && new != NO_POSITION && ((old == 0) != (new == 0) || (old == oldLast) != (new == model.lastIndex)))
                // Lets onBindViewHolder reset the divider and skip the bind callback.
                notifyItemChanged(start + new, Payload.UpdateDivider)
        }
    }

    /**
     * Running sum: sizes 1, 0 and 3 give positions 0, 1 and 1, so a zero-size section shares the
     * next section's position.
     */
    private fun updatePositions()
    {
        var position = 0
        for(section in sections)
        {
            section.model.adapterPosition = position
            position += section.size
        }
    }

    /**
     * A zero-size section ends one before its start. So with positions 0, 1 and 1, position 1 goes
     * to the third section, and a position past the end throws.
     */
    private fun sectionAt(position : Int) = sections.first { position <= it.model.adapterPosition + it.lastIndex }

    override fun getItemCount() = sections.sumOf { it.size }

    /**
     * View types index providers in order of first use, so sections sharing a provider instance
     * share a type. An empty multi section has a row only when it has a placeholder provider.
     */
    override fun getItemViewType(position : Int) : Int
    {
        val provider = when(val section = sectionAt(position))
        {
            is Section.Single -> section.viewProvider
            is Section.Multi -> if(section.model.isEmpty) section.placeholderProvider!! else section.viewProvider
        }
        if(providers.none { it === provider }) providers.add(provider)
        return providers.indexOfFirst { it === provider }
    }

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) =
        NemoRecyclerView.ViewHolder(providers[viewType](LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder : NemoRecyclerView.ViewHolder, position : Int) = onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder : NemoRecyclerView.ViewHolder, position : Int, payloads : MutableList<Any>)
    {
        val section = sectionAt(position)
        val index = position - section.model.adapterPosition
        // Only a multi section's placeholder stands for an empty model.
        val placeholder = section.model.isEmpty
        val divider = when(section)
        {
            is Section.Single -> section.divider
            is Section.Multi -> section.divider
        }
        // Overwritten on every bind, which clears a recycled view's old divider. In a three-row
        // section, index 0 gets isFirst and index 2 gets isLast.
        holder.itemView.divider = divider?.takeIf { !placeholder || it.includePlaceholder }
            ?.copy(isFirst = index == 0, isLast = index == section.lastIndex)
        // Any payload other than UpdateDivider, or no payload at all, leads to a full bind.
        if(payloads.isNotEmpty() && payloads.all { it == Payload.UpdateDivider }) return
        when(section)
        {
            is Section.Single -> section.onBind(holder, section.model.get(index), holder.binding)
            is Section.Multi -> if(placeholder) section.onPlaceholder?.invoke(holder, holder.binding)
                                else section.onBind(holder, section.model.get(index), holder.binding)
        }
    }

}
