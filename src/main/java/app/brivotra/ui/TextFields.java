/*
 * Reads an EditText's content as a string with surrounding whitespace trimmed.
 */
package app.brivotra.ui;

import android.widget.EditText;

public final class TextFields {
    public static String getText(EditText textField) {
        return textField.getText().toString().trim();
    }
}
