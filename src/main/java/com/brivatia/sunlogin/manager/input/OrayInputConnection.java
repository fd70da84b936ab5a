/*
 * Turns input method calls on a local editor into single-character commits and backward deletions
 * sent to a listener. Composing text is remembered in currentCharSequence, and each new composing
 * or committed text is compared with it, so only the changed tail is deleted and only the new
 * characters are sent. While interception is on, calls only update the local editor. Without a
 * listener set through setInputInfoListener, nothing is forwarded.
 */
package com.brivatia.sunlogin.manager.input;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.brivatia.sunlogin.manager.input.listener.IInputInfoListener;

/**
 * Description:输入法拦截，计算客户端得到的输入法与展示的输入法差量同步到被控端
 */


public class OrayInputConnection extends BaseInputConnection {

    private static final String TAG = OrayInputConnection.class.getSimpleName();
    private IInputInfoListener listener;
    private CharSequence currentCharSequence;
    /**
     * When true, only the local editable changes: nothing goes to the listener and the tracked
     * composing text is kept.
     */
    private boolean mInterceptInput;

    public OrayInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    private void commitText(CharSequence text) {
        String commitText = String.valueOf(text);
        if (listener != null && !TextUtils.isEmpty(commitText)) {
            listener.commitText(commitText);
        }
    }

    /**
     * Returns the common prefix length, meaning the first differing index or, if there is none,
     * the shorter length. For example, "abc" and "abd" give 2, and "ab" and "abc" also give 2.
     * Neither argument may be null.
     */
    public static int compareCharSequence(CharSequence oldcs, CharSequence cs) {
        int min = Math.min(oldcs.length(), cs.length());
        for (int i = 0; i < min; i++) {
            if (oldcs.charAt(i) != cs.charAt(i)) {
                return i;
            }
        }
        return min;
    }

    private void deleteComposingText(int lengthBeforeCursor) {
        if (listener != null && lengthBeforeCursor > 0) {
            listener.deleteComposingText(lengthBeforeCursor);
        }
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (mInterceptInput) {
            super.commitText(text, newCursorPosition);
            return true;

        }
        Editable editable = getEditable();
        if (editable == null) {
            return false;
        }
        //-1 代表Composing不存在
        int composingSpanStart = getComposingSpanStart(editable);
        int composingSpanEnd = getComposingSpanEnd(editable);
        int i = 0;
        // Chars already sent while composing are skipped and the sent ones past the common prefix
        // deleted, so only the part after the common prefix is forwarded one char at a time.
        if (this.currentCharSequence != null && composingSpanStart != -1 && composingSpanEnd != -1) {
            // Example: composing "no" and then committing "ni" gives i = 1, so one char is deleted
            // and "i" is sent. Committing "no" itself sends nothing and deletes nothing.
            i = currentCharSequence.equals(text) ? text.length() : compareCharSequence(this.currentCharSequence, text);
            deleteComposingText(this.currentCharSequence.length() - i);
        }
        for (; i < text.length(); i++) {
            commitText(String.valueOf(text.charAt(i)));
        }
        // Cleared so that the next composition is sent in full rather than compared against text
        // already committed.
        this.currentCharSequence = null;
        super.commitText(text, newCursorPosition);
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only backward deletions are forwarded; deletions after the cursor stay local.
        if (beforeLength > 0 && afterLength == 0) {
            deleteComposingText(beforeLength);
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean finishComposingText() {
        currentCharSequence = null;
        return super.finishComposingText();
    }

    public void interceptInput(boolean intercept) {
        mInterceptInput = intercept;
    }


    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (mInterceptInput) {
            super.setComposingText(text, newCursorPosition);
            return true;
        }
        int i = 0;
        // Example: old "abc" and new "abd" give i = 2, so one char is deleted and then "d" is
        // sent.
        if (this.currentCharSequence != null) {
            i = compareCharSequence(this.currentCharSequence, text);
            deleteComposingText(this.currentCharSequence.length() - i);
        } else {
            Editable editable = getEditable();
            if (editable == null) {
                return false;
            }
            int composingSpanStart = getComposingSpanStart(editable);
            int composingSpanEnd = getComposingSpanEnd(editable);
            // There is a composing span but no tracked text. One char is deleted on the listener,
            // none of the new text is sent, and leading chars are cut so the editable is no longer
            // than the span.
            if (composingSpanStart != -1 || composingSpanEnd != -1) {
                deleteComposingText(1);
                i = text.length();
                int selectLength = composingSpanEnd - composingSpanStart;
                if (editable.length() >= selectLength) {
                    editable.delete(0, editable.length() - selectLength);
                }
            }
        }
        for (; i < text.length(); i++) {
            commitText(String.valueOf(text.charAt(i)));
        }
        this.currentCharSequence = text;
        super.setComposingText(text, newCursorPosition);
        return true;
    }

    public void setInputInfoListener(IInputInfoListener iInputInfoListener) {
        listener = iInputInfoListener;
    }

}
