package com.renmelio.gui.touch.element;

/**
 * Действие при закрытии элемента касанием
 */
public interface TouchAction {

    void actionClose();

}
