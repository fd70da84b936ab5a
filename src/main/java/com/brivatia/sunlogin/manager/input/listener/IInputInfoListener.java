/*
 * Receives forwarded input: text to commit and counts of characters to delete.
 */
package com.brivatia.sunlogin.manager.input.listener;

public interface IInputInfoListener {

    void commitText(String text);

    void deleteComposingText(int length);
}
