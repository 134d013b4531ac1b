package app;

import android.text.method.NumberKeyListener;

public final class AlphanumericKeyListener extends NumberKeyListener {
    @Override
    public final int getInputType() {
        // 1 is TYPE_CLASS_TEXT. Only the characters listed below are accepted.
        return 1;
    }

    @Override
    public final char[] getAcceptedChars() {
        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZĂÂÎȘȚăâîșț -_/0123456789".toCharArray();
    }
}
