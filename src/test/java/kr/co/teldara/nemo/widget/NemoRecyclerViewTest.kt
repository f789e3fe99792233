/*
 * Drives NemoRecyclerView under Robolectric through its section API and checks which texts are
 * laid out and which values get rebound. host builds an Activity-backed view with the given
 * sections. idle drains the main looper so that layout and animations complete. change wraps a
 * model update so that the binds it causes can be read back. TextBinding gives fixed 20 px
 * TextView items, which DividerDecorationTest also relies on.
 */
package kr.co.teldara.nemo.widget

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A 20 x 20 px item, as a generated binding's inflate would give it. */
class TextBinding(private val root : TextView) : ViewBinding
{
    override fun getRoot() = root

    companion object
    {
        // inflater and attach are unused, and the size is fixed in px, not dp.
        fun inflate(inflater : LayoutInflater, parent : ViewGroup, attach : Boolean) =
            TextBinding(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(20, 20) })
    }
}

/** A NemoRecyclerView as an Activity shows it, laid out once the sections are added. */
fun host(orientation : Int = LinearLayoutManager.VERTICAL, sections : NemoRecyclerView.() -> Unit) : NemoRecyclerView
{
    // setup takes the Activity through create, start and resume, so setContentView below attaches
    // the view to a live window.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return NemoRecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity, orientation, false)
        // Sections are added after the layout manager is set and before the view is attached, and
        // idle then runs the first layout.
        sections()
        activity.setContentView(this)
        idle()
    }
}

/** Runs pending layout and lets item animations finish. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

@RunWith(RobolectricTestRunner::class)
class NemoRecyclerViewTest
{
    // Every value passed to bind is recorded here. change clears the list, so it holds only the
    // binds of one update.
    private val binds = mutableListOf<String>()

    private val bind : NemoRecyclerView.ViewHolder.(String, TextBinding) -> Unit = { value, binding ->
        binding.root.text = value
        binds += value
    }

    private fun NemoRecyclerView.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /** Sets a model's value and gives what was bound for it. */
    private fun <T> change(set : () -> T) : List<String>
    {
        binds.clear()
        set()
        idle()
        // Sorted so that the assertion does not depend on the order in which holders are bound.
        return binds.sorted()
    }

    @Test
    fun singleSectionsShowInOrderAndRebindOnlyChangedValue()
    {
        val first = singletonOf("one")
        val second = singletonOf("two")
        val view = host {
            addSingle("first", first, TextBinding::inflate, onBind = bind)
            addSingle("second", second, TextBinding::inflate, onBind = bind)
        }
        assertEquals(listOf("one", "two"), view.texts())

        assertEquals(listOf("zwei"), change { second.value = "zwei" })
        assertEquals(listOf("one", "zwei"), view.texts())
        // Assigning an equal value again causes no bind.
        assertEquals(emptyList<String>(), change { second.value = "zwei" })
    }

    @Test
    fun multiShowsElementsOrPlaceholderAndUpdatesByKey()
    {
        val list = multiOf<Pair<Int, String>>(key = { it.first })
        val tail = singletonOf("t")
        val view = host {
            addMulti("list", list, TextBinding::inflate, TextBinding::inflate, { it.root.text = "none" }, divider = { it.sizeDp = 1 }) {
                item, binding -> bind(item.second, binding)
            }
            addMulti("bare", multiOf<String>(), TextBinding::inflate, onBind = bind)
            addSingle("tail", tail, TextBinding::inflate, onBind = bind)
        }
        // The empty list shows its placeholder, bound as "none". bare has no placeholder, so it
        // adds no child.
        assertEquals(listOf("none", "t"), view.texts())

        list.value = listOf(1 to "a", 2 to "b")
        idle()
        assertEquals(listOf("a", "b", "t"), view.texts())

        // Items are keyed by the Int, so 2 to "B" is the same item with new content and is
        // rebound, 1 to "a" is not bound again, and 3 to "c" is a new bind.
        assertEquals(listOf("B", "c"), change { list.value = listOf(1 to "a", 2 to "B", 3 to "c") })
        assertEquals(listOf("T"), change { tail.value = "T" })
        assertEquals(listOf("a", "B", "c", "T"), view.texts())

        list.value = emptyList()
        idle()
        assertEquals(listOf("none", "T"), view.texts())
    }

    @Test
    fun removeSectionLeavesOthersAndDetachesItsModel()
    {
        val removed = singletonOf("b")
        val last = multiOf(listOf("c"))
        val view = host {
            addSingle("a", singletonOf("a"), TextBinding::inflate, onBind = bind)
            addSingle("b", removed, TextBinding::inflate, onBind = bind)
            addMulti("c", last, TextBinding::inflate, onBind = bind)
        }
        view.removeSection("b")
        idle()
        assertEquals(listOf("a", "c"), view.texts())

        // Setting the removed model binds nothing, so only the new d of the remaining multi is
        // bound.
        assertEquals(listOf("d"), change { removed.value = "x"; last.value = listOf("c", "d") })
        assertEquals(listOf("a", "c", "d"), view.texts())
    }
}
