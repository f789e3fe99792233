package kr.co.teldara.nemo.widget

import android.view.View

private val Section.isEmpty get() = size == 0

private val Section.isNotEmpty get() = size > 0

private val Section.lastIndex get() = size - 1

/**
 * Fixed tag key so the divider stored on a view does not clash with other view tags.
 */
private const val VIEW_TAG_DIVIDER = 221552945

private var View.divider: Divider?
    get() = getTag(VIEW_TAG_DIVIDER) as? Divider
    set(value) = setTag(VIEW_TAG_DIVIDER, value)

private val ModelInternal.isEmpty get() = size == 0

private val ModelInternal.isNotEmpty get() = size > 0

private val ModelInternal.lastIndex get() = size - 1

/**
 * Adapter position of this model's last item, e.g. start 4 with size 3 gives 6.
 */
private val ModelInternal.lastPosition get() = adapterPosition + lastIndex
