package com.pelnora.selfcare.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Iterator;
import java.util.List;

/** Strips blocked sequences from input as user types */
public class TextStripWatcher implements TextWatcher {
    private List blockedSequences;
    private EditText editText;
    /**
     * True means the next change is processed; false means the next change is skipped once.
     */
    private boolean skipNextChange;

    public TextStripWatcher(EditText editText, List blockedSequences) {
        this.blockedSequences = blockedSequences;
        this.editText = editText;
        // Changes are handled while this flag is true; it is cleared before the watcher sets the text itself
        this.skipNextChange = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips the change caused by this watcher's own setText, then re-arms for user input.
        if (!skipNextChange) {
            skipNextChange = true;
            return;
        }

        String input = s.toString();
        String cleaned = input;

        // Remove all blocked sequences
        Iterator iterator = this.blockedSequences.iterator();

        while(iterator.hasNext()) {
            String sequence = (String)iterator.next();
            // Sequences are removed in list order, so removing one can join text into another
            // sequence later in the list.
            cleaned = cleaned.replace(sequence, "");
        }

        if (!input.equals(cleaned)) {
            skipNextChange = false;
            // Calculate new cursor position (one character back, kept within the cleaned text)
            int newCursorPosition = Math.min(editText.getSelectionStart() - 1, cleaned.length());

            // Update text with cleaned content
            editText.setText(cleaned);

            // Set cursor to the new position
            try {
                // An out-of-range position throws here, which is swallowed and the cursor is left
                // where setText put it.
                editText.setSelection(newCursorPosition);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
