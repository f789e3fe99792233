/*
 * Section pairs a model with its view and bind callbacks under a tag, which the adapter matches on
 * removal. size counts adapter rows: a Single always takes one. A Multi takes its model's size, or
 * one placeholder row when it is empty and has a placeholder provider.
 */
package kr.co.teldara.nemo.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

internal sealed class Section(val tag: Any, val model: ModelInternal) {

    abstract val size: Int

    class Single(
        tag: Any,
        model: ModelInternal,
        val viewProvider: (LayoutInflater, ViewGroup, Boolean) -> ViewBinding,
        val onBind: (holder: NemoRecyclerView.ViewHolder, item: Any?, binding: ViewBinding) -> Unit,
        val divider: Divider?
    ) : Section(tag, model) {

        override val size = 1
    }

    /**
     * An empty Multi without a placeholder provider has size 0, so it has no rows and shares its
     * adapter position with the next section.
     */
    class Multi(
        tag: Any,
        model: ModelInternal,
        val viewProvider: (LayoutInflater, ViewGroup, Boolean) -> ViewBinding,
        val onBind: (holder: NemoRecyclerView.ViewHolder, item: Any?, binding: ViewBinding) -> Unit,
        val placeholderProvider: ((LayoutInflater, ViewGroup, Boolean) -> ViewBinding)?,
        val onPlaceholder: ((holder: NemoRecyclerView.ViewHolder, binding: ViewBinding) -> Unit)?,
        val divider: Divider?
    ) : Section(tag, model) {

        // An empty model shows a single placeholder item when a placeholder is provided.
        override val size: Int
            get() = if (model.size > 0) model.size else if (placeholderProvider != null) 1 else 0
    }
}
