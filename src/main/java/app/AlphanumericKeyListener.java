/*
 * Limits an input field to Latin letters, Romanian diacritics, space, hyphen, underscore, slash
 * and digits, while still asking for a text keyboard.
 */
package app;

import android.text.InputType;
import android.text.method.NumberKeyListener;

public final class AlphanumericKeyListener extends NumberKeyListener {
    @Override
    public final int getInputType() {
        // Only the characters listed below are accepted.
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    public final char[] getAcceptedChars() {
        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZĂÂÎȘȚăâîșț -_/0123456789".toCharArray();
    }
}
