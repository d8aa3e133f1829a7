package com.im.stealthtalk.ui.recyclerviews.chat.holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.im.stealthtalk.R

/**
 * Both colors are color resource IDs, not color values, because they are resolved through
 * ContextCompat.
 */
class eListPopupWindowAdapter(private val context: Context, private val primaryColor: Int, private var emergencyColor: Int) : BaseAdapter() {

    /***** variables *****/
    private val items = mutableListOf<eListPopupWindowItem>()

    /**
     * id is returned by getItemId as the row id.
     */
    data class eListPopupWindowItem(val id : Long,
                             val title: String,
                             val iconResId: Int,
                             val isEmergency: Boolean)

    /***** functions *****/
    fun ItemAdd(_item : eListPopupWindowItem) {
        // No data-change notification is sent, so add items before the popup shows its list.
        items.add( _item)
    }

    /***** override block *****/

    /** How many items are in the data set represented by this Adapter.
     * @return Count of items.
     */
    override fun getCount(): Int {
        return items.size
    }

    /** Get the data item associated with the specified position in the data set.
     * @param position Position of the item whose data we want within the adapter's
     * data set.
     * @return The data at the specified position.
     */
    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Get the row id associated with the specified position in the list.
     * @param position The position of the item within the adapter's data set
     * whose row id we want.
     * @return The id of the item at the specified position.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    /** Get a View that displays the data at the specified position in the data set. You can either create a View manually or inflate it from an XML layout file
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to.
     * @return A View corresponding to the data at the specified position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        if (convertView == null) {
            // Inflated without a parent, so layout parameters from the item's root are not
            // applied. Both branches rebind text and icon because a reused view still shows
            // another row's data.
            view = LayoutInflater.from(context).inflate(R.layout.chat_file_transfer_menu_item, null)
            ConfigureTitleView(view.findViewById(R.id.chat_file_transfer_menu_item_title), items[position].title, items[position].isEmergency)
            ConfigureIcon(view.findViewById(R.id.chat_file_transfer_menu_item_icon), items[position].iconResId, items[position].isEmergency)
        } else {
            view = convertView
            ConfigureTitleView(view.findViewById(R.id.chat_file_transfer_menu_item_title), items[position].title, items[position].isEmergency)
            ConfigureIcon(view.findViewById(R.id.chat_file_transfer_menu_item_icon), items[position].iconResId, items[position].isEmergency)
        }

        // Создаем drawable в зависимости от позиции
        val backgroundRes = when {
            // The single case is tested first because with one item, position 0 is also the last.
            // With three items the rows get top, middle and bottom.
            items.size == 1 -> R.drawable.file_transfer_context_menu_item_background_single
            position == 0 -> R.drawable.file_transfer_context_menu_item_background_top
            position == items.size - 1 -> R.drawable.file_transfer_context_menu_item_background_bottom
            else -> R.drawable.file_transfer_context_menu_item_background_middle
        }

        // Устанавливаем drawable фона
        view.setBackgroundResource(backgroundRes)
        return view
    }

    /***** companion block *****/
    companion object {

    }

    /***** functions *****/
    private fun ConfigureTitleView( titleView: TextView?, title: String, isEmergency : Boolean) {
        // A missing view is skipped silently.
        titleView?.let {
            titleView.text = title
            titleView.setTextColor(ContextCompat.getColor(it.context, if(isEmergency) emergencyColor else primaryColor))
        }
    }

    private fun ConfigureIcon(iconView: ImageView?, iconResId: Int, isEmergency : Boolean) {
        iconView?.let {
            iconView.setImageResource(iconResId)
            // The tint comes from a color state list resource, so the same ID must resolve as one.
            iconView.imageTintList = ContextCompat.getColorStateList(it.context, if(isEmergency) emergencyColor else primaryColor);
        }
    }
}
