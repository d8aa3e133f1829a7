/*
 * Single-method callback that receives one UI event; eEvent here is a type parameter.
 */
package com.im.stealthtalk.ui.view_models.generic;

public interface eUiEventObserver<eEvent> {
    void OnEvent(eEvent data);
}
