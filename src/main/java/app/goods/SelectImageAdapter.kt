/*
 * Shows a square-cell grid of chosen image strings plus a trailing "add" cell while fewer than
 * maxCount images are chosen. Deleting a cell removes it from mList and restores the add cell when
 * the grid was full. Tapping the add cell opens the gallery for the remaining capacity, appends
 * the results and redraws.
 */
package app.goods

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.ScreenSize
import app.image.openGallery
import app.ui.getBaseActivityOf
import app.ui.hide
import app.ui.loadImage
import app.ui.setBackgroundFromData
import app.ui.setViewClick
import app.ui.setLayoutAdapter
import app.ui.show
import app.ui.dimenToPixelSize
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapter
import com.lt.ltviewsx.lt_recyclerview.ItemHolder
import com.lt.ltviewsx.lt_recyclerview.LtEnvironment
import com.lt.zhaoquanshenqi.R

class SelectImageAdapter(
    list: MutableList<Any>,
    rv: RecyclerView,
    private val maxCount: Int,
    spanCount: Int
) : BaseLtAdapter(
    list, R.layout.i_select_img
) {
    /**
     * The cell side is the screen width minus dp60, divided by spanCount. For example, a width of
     * 1080 px, dp60 as 180 px and spanCount 3 give 300 px cells.
     */
    private val itemSize: Int =
        (ScreenSize.getWidth(rv.getBaseActivityOf()) - dimenToPixelSize(R.dimen.dp60)) / spanCount

    init {
        // Runs after itemSize is initialized, because it is declared after that property.
        rv.setLayoutAdapter(this, spanCount)
    }

    fun bindImageItem(holder: ItemHolder, data: String, position: Int) {
        val itemView = holder.itemView
        val lp = itemView.layoutParams
        lp.width = itemSize
        lp.height = itemSize
        itemView.layoutParams = lp
        // The slot after the last image is the "add" button
        if (position == mList.size) {
            holder.itemView.findViewById<FrameLayout>(R.id.flBack).setBackgroundFromData("#f4f4f4-7")
            holder.itemView.findViewById<ImageView>(R.id.ivAdd).show()
            holder.itemView.findViewById<ImageView>(R.id.ivDelete).hide()
        } else {
            holder.itemView.findViewById<FrameLayout>(R.id.flBack).loadImage(data, rounding = "7")
            holder.itemView.findViewById<ImageView>(R.id.ivAdd).hide()
            holder.itemView.findViewById<ImageView>(R.id.ivDelete).show()
        }
        setViewClick(
            holder,
            itemView.findViewById(R.id.ivDelete)
        ) { position ->
            mList.removeAt(position)
            // Worked example with maxCount 9: nine images show nine cells. After a delete, eight
            // images plus the add cell still make nine, so the removal is paired with an insert at
            // index 8.
            notifyItemRemoved(position)
            // A full grid gets its add slot back at the end, so the count stays maxCount.
            if (mList.size == maxCount - 1) notifyItemInserted(mList.size)
        }
        setViewClick(holder) { position ->
            if (position != mList.size) {
                return@setViewClick
            }
            // Shadows the field with the remaining capacity. With maxCount 9 and 4 chosen, the
            // gallery allows 5.
            val maxCount = maxCount - mList.size
            itemView.getBaseActivityOf()
                .openGallery(
                    maxCount,
                    isCrop = false
                ) { _, it ->
                    mList.addAll(it)
                    // A full refresh, because the add cell may disappear once the grid is full.
                    notifyDataSetChanged()
                }
        }
    }

    override fun bindItemViewHolder(holder: ItemHolder, position: Int) {
        // Binding errors are reported to the library logger instead of propagating.
        try {
            // The add cell sits at position mList.size and gets an empty string, which
            // bindImageItem does not read.
            val item = if (position < mList.size) mList[position] as String else ""
            bindImageItem(holder, item, position)
        } catch (e: Throwable) {
            LtEnvironment.logger().report(e)
        }
    }

    override fun bindItem(holder: ItemHolder, data: Any, position: Int) {
        bindImageItem(holder, data as String, position)
    }

    // One extra slot for the "add" button until maxCount images are selected
    override fun getItemCount(): Int {
        // For example, with maxCount 9: three images give 4 cells, and nine give 9.
        return if (mList.size < maxCount) mList.size + 1 else maxCount
    }
}
