package com.caldano.keypad.lock.screen.pages;

/**
 * A page of the lock's pager, told when it comes into view and when it leaves.
 */
public interface ScreenPage {

    /**
     * Called when the page becomes the current one.
     */
    void onShow();

    /**
     * Called when another page replaces it.
     */
    void onHide();
}
