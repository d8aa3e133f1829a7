package com.im.stealthtalk.ui.custom_elements.chat_fab_menu;

/**
 * Implemented by the activity that hosts the chat FAB menu; told the id of the tapped item.
 */
public interface eFABMenuItemClick {
    void onFABMenuItemClick(int id);
}
