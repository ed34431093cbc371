/*
 * Drives the category column of the player's side panel, showing each category's name and count
 * from fragment.categories. The companion functions hold the click, key and focus handling that
 * onBindViewHolder attaches to each row. Row highlight depends on the fragment's
 * showingChannelList and selectedCategoryIndex: a focused row is lit while the channel list is
 * closed, and once the list opens only the current category stays lit.
 */
package tv.vox.app

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.vox.app.NativePlayerFragment.CategoryViewHolder

/** 分类适配器 */
internal class CategoryPanelAdapter(
    private val fragment: NativePlayerFragment
) : RecyclerView.Adapter<CategoryViewHolder>() {

    companion object {
        @JvmStatic fun selectCategoryAt(fragment: NativePlayerFragment, viewHolder: CategoryViewHolder, view: View?) {
            // adapterPosition is read at click time, so the chosen category follows the row's
            // current place in the list even if rows moved after binding.
            fragment.selectCategory(viewHolder.adapterPosition)
        }

        @JvmStatic fun processCategoryKey(fragment: NativePlayerFragment, view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // event must be non-null because of the !!. Keys not matched below return false, so
            // the view's default handling, such as DPAD focus moves, still runs.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // 如果已经处理过长按，忽略后续的按键事件
                    if (fragment.longPressHandled) {
                        return true
                    }
                    fragment.handleBackKey()
                    return true
                }
                // 检测普通返回键
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    fragment.handleBackKey()
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP) {
                // 按键释放，重置状态
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Clearing both fields on release means the next DPAD-left press starts fresh:
                    // after longPressHandled was set, the first press following the release
                    // reaches handleBackKey again.
                    fragment.longPressHandled = false
                    fragment.leftKeyDownTime = 0L
                    return true
                }
            }
            return false
        }

        private fun updateCategoryFocus(fragment: NativePlayerFragment, viewHolder: CategoryViewHolder, view: View?, hasFocus: Boolean) {
            val isCurrentCategory = viewHolder.adapterPosition == fragment.selectedCategoryIndex
            if (hasFocus && !fragment.showingChannelList) {
                // 分类未展开，且焦点在分类上，聚焦状态
                viewHolder.itemView.isSelected = true
            } else if (!hasFocus) {
                // On focus loss the highlight stays only on the current category while the channel
                // list is open. Gaining focus while the list is open changes nothing, so the
                // highlight set at bind time stands.
                if (!fragment.showingChannelList || !isCurrentCategory) {
                    viewHolder.itemView.isSelected = false
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = fragment.categories[position]

        holder.nameText.text = category.name
        holder.countText.text = category.count.toString()

        // 当前选中的分类高亮显示（真正的选中状态）
        // 只有在频道列表显示时才高亮当前选中的分类
        val isCurrentCategory = fragment.showingChannelList && (position == fragment.selectedCategoryIndex)
        // Setting isSelected on every bind also clears it on recycled rows that were lit for an
        // earlier position.
        holder.itemView.isSelected = isCurrentCategory

        holder.itemView.setOnClickListener(NativePlayerClickListener(fragment, holder, 2))

        holder.itemView.setOnKeyListener(FragmentKeyListener(fragment, 4))

        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            updateCategoryFocus(fragment, holder, view, hasFocus)
        }
    }

    override fun getItemCount(): Int {
        return fragment.categories.size
    }
}
