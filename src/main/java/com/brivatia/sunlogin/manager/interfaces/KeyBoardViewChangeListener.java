/*
 * Two callbacks that report a keyboard view's vertical change and a keyboard height.
 */
package com.brivatia.sunlogin.manager.interfaces;

public interface KeyBoardViewChangeListener {
    void onKeyBoardViewChange(int changeY);
    void onKeyBoardChange(int keyboardHeight);
}
