package com.im.stealthtalk.ui.interfaces;

/**
 * Told when the toolbar search view is created, expanded and collapsed.
 */
public interface eSearchViewActionExpandListener {
    void OnSearchViewCreated();

    void OnSearchViewActionExpand();

    void OnSearchViewActionCollapse();
}
