/*
 * Wires RecyclerViews, click handling, EditText callbacks and Glide image loading onto views.
 * setupRecycler builds a RecyclerSetupAdapter, lets the caller install a row binder, and passes it
 * to setLayoutAdapter; setViewClick maps clicks back to item positions at click time. Image loads
 * run from loadImage to applyImg: the first checks the source and the Activity, the second turns
 * the rounding string into Glide transforms, placeholders and an error image, then loads into an
 * ImageView or into a target that sets the background. For a GIF loop count or a blur,
 * requestListener handles the result and writes blurred bitmaps straight to the view.
 */
package app.ui

import app.core.AppContext
import app.widget.DebouncedClickListener
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.BlurUtils
import app.image.ImageUtils
import app.image.PreviewHelper
import app.server.DebugConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.lt.ltviewsx.lt_recyclerview.ItemHolder
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.lt.ltviewsx.lt_recyclerview.SimpleLtAdapter
import com.lt.zhaoquanshenqi.R
import java.io.File
import java.util.LinkedList

/**
 * This is the default error drawable for loadImage when the caller passes no errorImg.
 */
@DrawableRes
private val errorImageRes = R.mipmap.load_error

/**
 * A span count of exactly 1 gives a LinearLayoutManager and any other count gives a
 * GridLayoutManager, both with the given orientation. A count below 1 therefore reaches
 * GridLayoutManager, which rejects it. The adapter is returned so calls can chain, as
 * setupRecycler does.
 */
fun RecyclerView.setLayoutAdapter(adapter: RecyclerView.Adapter<*>, spanCount: Int = 1, orientation: Int = RecyclerView.VERTICAL): RecyclerView.Adapter<*> {
    if (spanCount == 1) {
        layoutManager = LinearLayoutManager(context).apply { this.orientation = orientation }
    } else {
        layoutManager = GridLayoutManager(context, spanCount).apply { this.orientation = orientation }
    }
    this.adapter = adapter
    return adapter
}

/**
 * Puts one row of itemLayoutId per entry of list into this RecyclerView (vertical); init sets how
 * rows are bound through [RecyclerSetupAdapter.defaultBindItemNoState].
 */
fun <T> RecyclerView.setupRecycler(list: List<T>, itemLayoutId: Int, init: RecyclerSetupAdapter<T>.() -> Unit): RecyclerView.Adapter<*> =
    setLayoutAdapter(RecyclerSetupAdapter(list, itemLayoutId).apply(init))

/**
 * Adapter over a fixed list whose row binding is supplied after construction through
 * defaultBindItemNoState.
 */
class RecyclerSetupAdapter<T>(val list: List<T>, itemLayoutId: Int) : SimpleLtAdapter<T>(list, itemLayoutId, null) {
    // It stays null until defaultBindItemNoState is called; while it is null, bindData leaves each
    // row as inflated.
    private var binder: ((ItemHolder, T, Int) -> Unit)? = null

    /**
     * Sets how a row shows its item; rows keep no state of their own between binds.
     */
    fun defaultBindItemNoState(binder: (holder: ItemHolder, data: T, position: Int) -> Unit) {
        this.binder = binder
    }

    override fun bindData(holder: ItemHolder, item: T, position: Int) {
        binder?.invoke(holder, item, position)
    }
}

/**
 * An ImageView gets a colour filter on its content; any other view gets a tinted copy of its
 * background from ImageUtils.tint. When that returns null, the background is left unchanged.
 * Either way the same view is returned for chaining.
 */
fun View.setTint(color: Int, mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN): View {
    if (this is ImageView) {
        setColorFilter(color, mode)
    } else {
        background = ImageUtils.tint(background, color, mode) ?: return this
    }
    return this
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Attaches a handler that reports the clicked item's position, debounced by interval ms when
 * interval is positive. A view that already has a click listener is returned as is, so a recycled
 * holder keeps the first listener it was given across rebinds.
 */
fun RecyclerView.Adapter<*>.setViewClick(holder: RecyclerView.ViewHolder, view: View = holder.itemView, interval: Int = 500, click: (Int) -> Unit): View {
    if (view.hasOnClickListeners()) {
        return view
    }
    if (interval > 0) {
        view.setOnClickListener(object : DebouncedClickListener(interval) {
            override fun onDebouncedClick(clickedView: View) {
                // The position is read when the click happens, not at bind time, so it follows
                // later inserts and removes. An LtAdapter with any header view shifts by exactly
                // one; for example, adapterPosition 3 with a header reports 2.
                val position: Int = if (this@setViewClick is LtAdapter) { // 需要减去HeaderView偏移量
                    val s = if (this@setViewClick.getHeaderViews().isNotEmpty()) 1 else 0
                    holder.adapterPosition - s
                } else {
                    holder.adapterPosition
                }
                // Clicks are dropped while the holder has no position (adapterPosition -1), on the
                // header row (0 - 1 = -1), and at or past itemCount.
                if (position >= 0 && position < itemCount) {
                    click(position)
                }
            }
        })
    } else {
        // Same position rule without debouncing, used when interval is 0 or negative.
        view.setOnClickListener {
            val position: Int = if (this@setViewClick is LtAdapter) { // 需要减去HeaderView偏移量
                val s = if (this@setViewClick.getHeaderViews().isNotEmpty()) 1 else 0
                holder.adapterPosition - s
            } else {
                holder.adapterPosition
            }
            if (position >= 0 && position < itemCount) {
                click(position)
            }
        }
    }
    return view
}

/**
 * The background becomes whatever PreviewHelper builds from data, and the view is returned for
 * chaining.
 */
fun View.setBackgroundFromData(data: String): View {
    background = PreviewHelper.createBackground(context, data)
    return this
}

/**
 * 给TextView添加软键盘的监听，包括输入操作监听和回车监听
 * @param text EditText
 * @param onTextChanged 输入操作监听，返回输入框的字符串
 * @param onEnter 回车监听，点击下回车把输入框的内容返回
 */
fun setEditTextListeners(text: EditText?,
                         imeOptions: Int = EditorInfo.IME_ACTION_SEARCH,
                         onTextChanged: ((String) -> Unit)? = null,
                         onEnter: ((String) -> Unit)? = null) {
    // A null EditText is ignored, so callers can pass a view that may be absent.
    if (text == null) {
        return
    }
    if (onEnter != null) {
        text.run {
            // Single-line mode keeps Enter from adding a newline, and imeOptions picks the
            // keyboard's action key; both are set only when onEnter is given.
            setSingleLine()
            setImeOptions(imeOptions)
            // onEnter fires only on key release, so one Enter press calls it once. Returning false
            // lets the EditText still handle the key itself.
            setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                    onEnter(getTextString())
                }
                return@setOnKeyListener false
            }
        }
    }

    if (onTextChanged != null) {
        // The watcher passes the whole current text after every change, including changes made by
        // setText.
        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                onTextChanged(charSequence.toString())
            }

        })
    }
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * 用Glide加载图片
 * @receiver View 要加载到的视图
 * @param url Any? 图片来源，支持String、Int、Uri、File
 * @param centerCrop Boolean TRUE-剪切，FALSE-不剪切
 * @param rounding String true-是圆形剪切，(左上,右上,右下,左下)-圆角剪切，数字-圆角半径，""-原尺寸
 * @param loopCount Int Gif循环次数，0-不设置循环次数而应用剪切
 * @param replacePlaceHolder Boolean 是否使用视图当前的图片作为占位图
 * @param transformBg Boolean 是否把图片模糊后再显示
 * @param showDefaultImagePlaceHolder Boolean 无剪切时是否显示默认灰色占位图
 */
fun View.loadImage(url: Any?, centerCrop: Boolean = true, rounding: String = "",
                   loopCount: Int = 0, replacePlaceHolder: Boolean = false,
                   @DrawableRes errorImg: Int = errorImageRes, transformBg: Boolean = false,
                   showDefaultImagePlaceHolder: Boolean = true
): View {
    // Returns early when there is nothing to load or the host Activity is finishing, so no request
    // starts for a closing screen. getActivityOf throws if the view is not backed by an Activity.
    if (url == null || getActivityOf().isFinishing) {
        return this
    }
    val builder = Glide.with(getActivityOf())
    // Only String, Int resource ids, Uri and File are accepted; any other type throws
    // RuntimeException.
    val request = when (url) {
        is String, is Int, is Uri, is File -> builder.load(url)
        else -> throw RuntimeException("loadImg()所传递的url类型不正确")
    }
    return request.applyImg(this, centerCrop, rounding, loopCount, replacePlaceHolder, errorImg, transformBg, showDefaultImagePlaceHolder)
}

/**
 * 应用Glide请求设置
 * @receiver RequestBuilder<Drawable>
 * @return View
 */
private fun RequestBuilder<Drawable>.applyImg(view: View, centerCrop: Boolean, transform: String,
                                              loopCount: Int, replacePlaceHolder: Boolean, errorImg: Int,
                                              transformBg: Boolean, showDefaultImagePlaceHolder: Boolean): View {
    // In debug builds, a load started off the main thread fails at once; other builds skip this
    // check.
    if (DebugConfig.isDebug() && !AppContext.isMainThread) {
        throw RuntimeException("子线程加载了图片")
    }
    var builder: RequestBuilder<Drawable> = this
    // With a nonzero loop count no transforms are added, and builder stays the receiver itself.
    if (loopCount == 0) { // 不设置Gif循环次数时才应用剪切
        val listOfTransform = LinkedList<Transformation<Bitmap>>()
        if (centerCrop) { // 剪切到View的中心
            listOfTransform.add(CenterCrop())
        }
        if (transform == "true") { // 圆形剪切
            listOfTransform.add(CircleCrop())
        } else if (transform.contains(',')) {
            // For example, "8,8,0,0" rounds the top-left and top-right corners by 8 px and leaves
            // the bottom corners square. Fewer than four numbers throws IndexOutOfBoundsException,
            // and a non-number throws NumberFormatException.
            val arr = transform.split(',').map { it.toFloat() }
            listOfTransform.add(GranularRoundedCorners(arr[0], arr[1], arr[2], arr[3]))
        } else if (transform.isNotEmpty()) { // 圆角剪切
            // A bare number is one radius for every corner, so "12" gives 12 px; a decimal such as
            // "12.5" throws NumberFormatException.
            listOfTransform.add(RoundedCorners(transform.toInt()))
        }
        // CenterCrop is added first, and MultiTransformation applies the list in order, so the
        // rounding cuts the already cropped image.
        builder = if (listOfTransform.isNotEmpty()) {
            val multiTransform = MultiTransformation(listOfTransform)
            this@applyImg.transform(multiTransform).clone()
        } else {
            this@applyImg.clone()
        }
    }

    // The error drawable shows on failure; for other views it reaches the background through
    // onLoadFailed below.
    val r = builder.error(errorImg)
    // Only loads with an empty rounding string get this placeholder. A later replacePlaceHolder
    // placeholder overrides it, because the last placeholder set wins.
    if (showDefaultImagePlaceHolder && transform.isEmpty()) {
        // 默认灰色占位图
        r.placeholder(ColorDrawable("#f6f6f6".parseColorString()))
    }

    // A listener is added only to set a GIF loop count or to blur; other loads keep Glide's
    // default handling.
    if (loopCount != 0 || transformBg) { // 加载特殊图片要监听回调
        r.listener(requestListener(loopCount, transformBg, view, centerCrop, transform))
    }

    if (view is ImageView) {
        if (replacePlaceHolder) {
            // The drawable now shown is reused as the placeholder, so the old image stays while
            // loading. A BitmapDrawable whose bitmap is recycled is skipped, because drawing a
            // recycled bitmap throws.
            val d = view.drawable

            if (d is BitmapDrawable) {
                val b = d.bitmap
                if (b != null && !b.isRecycled)
                    r.placeholder(d)
            } else
                r.placeholder(d)
        }
        r.into(view)
    } else {
        // Same reuse rule, applied to the current background instead of the image.
        if (replacePlaceHolder) {
            val d = view.background
            if (d is BitmapDrawable) {
                val b = d.bitmap
                if (b != null && !b.isRecycled)
                    r.placeholder(d)
            } else
                r.placeholder(d)
        }
        // 非ImageView时把图片设为背景
        r.into(object : CustomViewTarget<View, Drawable>(view) {
            // current gives the active layer when the result is a drawable container.
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                @Suppress("DEPRECATION")
                view.background = resource.current
            }

            // When Glide clears the request, the background becomes the placeholder, or null if
            // none was set.
            override fun onResourceCleared(placeholder: Drawable?) {
                @Suppress("DEPRECATION")
                view.background = placeholder?.current
            }

            // On failure, the background shows the errorImg drawable set above.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                @Suppress("DEPRECATION")
                view.background = errorDrawable?.current
            }
        })
    }
    return view
}

/**
 * Builds the listener applyImg attaches for GIF loop counts and blurred loads. For a blurred
 * static bitmap, it does the crop and rounding itself and writes the result to the view, bypassing
 * the target.
 */
private fun requestListener(loopCount: Int, transformBg: Boolean, view: View, centerCrop: Boolean, transform: String): RequestListener<Drawable> {
    return object : RequestListener<Drawable> {
        /**
         * Returning false lets Glide pass the failure on to the target, which shows the error
         * drawable.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // The loop count is applied to animated results before Glide hands them to the target.
            if (resource is GifDrawable) {
                resource.setLoopCount(loopCount)
            }
            // Loads without transformBg, and results that are not BitmapDrawables such as GIFs,
            // return false so Glide puts them into the target normally.
            if (!transformBg || resource !is BitmapDrawable) {
                return false
            }
            // A BitmapDrawable with no bitmap also falls back to normal handling; otherwise the
            // bitmap is blurred at radius 25.
            val originalBitmap = resource.bitmap ?: return false
            // 原图模糊
            val blurBitmap = BlurUtils.blurBitmap(view.context, originalBitmap, 25f, false)
            // 处理剪切和圆角
            val pool = Glide.get(view.context).bitmapPool
            // Without centerCrop, the blurred bitmap keeps its decoded size; with it, the size is
            // the view's width and height when the load finishes.
            val scaledBitmap = if (centerCrop) {
                // Cropped to the view's width and height.
                TransformationUtils.centerCrop(pool, blurBitmap, view.width, view.height)
            } else {
                blurBitmap
            }
            // The rounding string is read the same way as in applyImg: empty means none, "true" a
            // circle, four comma-separated numbers one radius per corner, and otherwise a single
            // integer radius.
            val roundedBitmap = if (transform.isEmpty()) {
                scaledBitmap
            } else {
                if (transform == "true") { // 圆形剪切
                    TransformationUtils.circleCrop(pool, scaledBitmap, scaledBitmap.width, scaledBitmap.height)
                } else if (transform.contains(',')) {
                    val arr = transform.split(',').map { it.toFloat() }
                    TransformationUtils.roundedCorners(pool, scaledBitmap, arr[0], arr[1], arr[2], arr[3])
                } else { // 圆角剪切
                    val radius = transform.toInt()
                    TransformationUtils.roundedCorners(pool, scaledBitmap, radius)
                }
            }
            // The result is written to the view only when its bitmap is not recycled.
            if (!roundedBitmap.isRecycled) {
                if (view is ImageView) {
                    view.setImageBitmap(roundedBitmap)
                } else {
                    @Suppress("DEPRECATION")
                    view.background = BitmapDrawable(view.resources, roundedBitmap)
                }
            }
            // Returning true tells Glide the result was handled, so the target does not also
            // receive the unblurred drawable.
            return true
        }
    }
}
