/*
 * Writes a soft keyboard's composing text into the field one character at a time instead of
 * leaving it in the IME's own composing region. The inner BaseInputConnection compares each new
 * composing string with the previous one, inserts or deletes a single character at the cursor, and
 * records the strings in _lastComposingTextsList so commitText can reconcile the finished word.
 * Backspaces reported as deleteSurroundingText go through handleEditTextDeleteEvent, which deletes
 * one character or, with nothing before the cursor, falls to removeAll; a hardware DEL at position
 * 0 reaches removeAll too. The connection and the view callbacks share the tracking fields, and
 * commits, key events, focus loss and cursor jumps while composing clear the history.
 */
package com.zalvevo.park.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that routes soft-keyboard composing through its own input connection so each composed
 * character lands in the buffer at once, and that reports a backspace on an empty field or at
 * position 0 through nothingRemoved().
 */
public class ZanyEditText extends EditText implements View.OnFocusChangeListener,TextWatcher {

    /**
     * Stays null until setPreviousFocusListener is called; without it nothingRemoved has no
     * effect.
     */
    private OnPreviousFocusListener mListener = null;

    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    private  String LOG = this.getClass().getName();

    /**
     * Field initializers run after the EditText constructor, so this captures the type set from
     * attributes; setInputType keeps it current afterwards.
     */
    private int _inputType = getInputType();

    /**
     * Written into EditorInfo on every new connection, so the keyboard sees IME_ACTION_NEXT unless
     * setImeOptions is called on this view.
     */
    private int _imeOptions = EditorInfo.IME_ACTION_NEXT;

    /**
     * Composing strings in arrival order; commitText reads the second-last entry. Commits, key
     * events, finishComposingText, focus loss and cursor jumps clear it.
     */
    private List<String> _lastComposingTextsList = new ArrayList<String>();
    private BaseInputConnection _inputConnection = null;
    /**
     * True when the last composing update shrank the text; onSelectionChanged then tolerates the
     * cursor moving back.
     */
    private boolean _characterRemoved = false;
    private String _lastComposingText = "";
    /**
     * Set false by commitCorrection so that the next commitText leaves the field alone;
     * finishComposingText sets it back to true.
     */
    private boolean _commitText = true;
    /**
     * Becomes true on the first composing update and false again whenever setInputType is called.
     */
    private boolean _isTextComposable = false;
    /**
     * The selection end the view should have after this class's own edit; onSelectionChanged
     * treats any other end as a cursor jump.
     */
    private int _lastCursorPosition = 0;
    private boolean _isComposing = false;

    public interface OnPreviousFocusListener {
        void focusPrevious();
    }

    public ZanyEditText(Context context) {
        super(context);

        // The view is its own focus and text listener, so setting another focus listener would
        // stop the history being cleared on blur.
        this.setOnFocusChangeListener(this);

        this.addTextChangedListener(this);
    }

    public ZanyEditText(Context context, AttributeSet attr) {
        super(context, attr);

        this.setOnFocusChangeListener(this);

        this.addTextChangedListener(this);
    }

    public void setPreviousFocusListener(OnPreviousFocusListener eventListener) {
        mListener = eventListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // A new connection is built for each request; with fullEditor false it works on its own
        // editable, and every edit to the field goes through getText below.
        _inputConnection = new BaseInputConnection(this, false) {

            // handleEditTextDeleteEvent ignores beforeLength and afterLength, so each call removes
            // at most one character through a synthetic DEL.
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Soft keyboards may report backspace through deleteSurroundingText(1, 0)
                handleEditTextDeleteEvent();
                // The custom delete has already run through handleEditTextDeleteEvent. The base
                // deletion still runs after it, but on this connection's own empty editable (it is
                // not a full editor), so the field's text loses no second character.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {

                boolean
                        result = true;
                String
                        auxComposingText = "";

                _isTextComposable = true;

                // Starts from the current selection end; the growing branch then adds one for the
                // character it inserts.
                _lastCursorPosition = getSelectionEnd();

                _isComposing = true;

                // A repeat of the same composing string changes nothing and returns true.
                if (!text.toString ().equals (_lastComposingText)) {

                    _commitText = true;

                    // Shorter than last time means the keyboard erased a composed character, for
                    // example "ca" after "cat".
                    if (text.length() < _lastComposingText.length()) {

                        _lastComposingText = text.toString();
                        try {

                            // If there is history, the newest entry is dropped. With no history,
                            // the text minus its last character is stored instead, for example "a"
                            // for the text "ab".
                            if (text.length() > 0) {

                                if (_lastComposingTextsList.size() > 0) {

                                    if (_lastComposingTextsList.size() > 0) {

                                        _lastComposingTextsList.remove(_lastComposingTextsList.size()
                                                    - 1);

                                    }

                                } else {

                                    _lastComposingTextsList.add(text.toString ().substring (0, text.length() -1));
                                }
                            }

                            // The range covers the one character before the cursor. At position 0,
                            // start is -1, so replace throws an IndexOutOfBoundsException that the
                            // catch logs, and the field is left as it was.
                            int
                                    start = Math.max(getSelectionStart(), 0) - 1,
                                    end = Math.max(getSelectionEnd(), 0);

                            _characterRemoved = true;
                            getText().replace(Math.min(start, end), Math.max(start, end), "");

                        } catch (Exception exc) {
                            Log.e(LOG, "Exception in setComposingText: " + exc.toString());
                        }

                    } else {

                        _characterRemoved = false;

                        if (text.length() > 0) {

                            _lastComposingText = text.toString();
                            // Only the newest character is written, so composing "c", "ca", "cat"
                            // inserts 'c', then 'a', then 't', each replacing any selected span.
                            auxComposingText = Character.toString(text.charAt(text.length() - 1));

                            int
                                    start = Math.max(getSelectionStart(), 0),
                                    end = Math.max(getSelectionEnd(), 0);

                            // Increment cursor position
                            _lastCursorPosition ++;

                            getText().replace(Math.min(start, end), Math.max(start, end), auxComposingText);

                            _lastComposingTextsList.add(text.toString ());
                        }

                        // The character is already in the field, so only an empty composing string
                        // is passed to the base connection.
                        result = super.setComposingText("", newCursorPosition);
                    }
                }

                return result;
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {

                // We are not composing text...
                _isComposing = false;
                // We are missing all the other characters... so this is not a valid reference...
                _lastComposingText = "";

                // After a correction the committed text is discarded and the history reset,
                // leaving the characters already typed in place.
                if (!_commitText) {

                    _lastComposingTextsList.clear();

                    return true;

                }

                if (text.toString().length() > 0) {

                    try {

                        int cursorPosition = Math.max (getSelectionStart (), 0);

                        if (_lastComposingTextsList.size() > 1) {

                            // A whitespace-only commit after several composing steps inserts a
                            // single space at the cursor.
                            if (text.toString().trim().isEmpty()) {

                                getText().replace(cursorPosition, cursorPosition, " ");

                            } else {

                                // The span replaced is the second-last composed string plus the
                                // new last char; e.g. history ["c","ca","cat"] and commit "cat"
                                // gives "ca"+"t", so the three chars before the cursor become
                                // "cat"; with fewer chars before the cursor, all of them do.
                                String stringToReplace = _lastComposingTextsList.get(_lastComposingTextsList.size()
                                        - 2) + text.charAt(text.length() - 1);

                                getText().replace(Math.max(cursorPosition - stringToReplace.length(), 0), cursorPosition, text);
                            }

                            _lastComposingTextsList.clear();

                            return true;
                        }

                        // With one composed character, e.g. history ["a"] and commit "A", the
                        // character before the cursor becomes the committed text; at position 0
                        // the replace throws and is logged.
                        if (_lastComposingTextsList.size() == 1) {
                            getText().replace(cursorPosition - 1, cursorPosition, text);
                            _lastComposingTextsList.clear();

                            return true;
                        }

                    } catch (Exception exc) {
                        Log.e(LOG, "Exception in commitText: " + exc.toString());
                    }

                } else if (!getText().toString ().isEmpty () && getSelectionStart () > 0) {

                    int cursorPosition = Math.max (getSelectionStart (), 0);

                    _lastCursorPosition = cursorPosition - 1;

                    getText().replace(cursorPosition - 1, cursorPosition, text);

                    if (_lastComposingTextsList.size() > 0) {
                        _lastComposingTextsList.remove(_lastComposingTextsList.size()
                                - 1);
                    }

                    return true;
                }

                // Reached with no usable history, such as a keyboard that commits without
                // composing, or when a replace above threw.
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {

                int keyCode = event.getKeyCode();

                // Any key event from the keyboard ends the tracked composing sequence, so the
                // history is dropped before the event is forwarded.
                _lastComposingTextsList.clear();

                if ((keyCode >= KeyEvent.KEYCODE_TAB && keyCode <= KeyEvent.KEYCODE_DEL) ||
                        !_isTextComposable || (_lastComposingTextsList != null && _lastComposingTextsList.size() == 0)) {

                    return super.sendKeyEvent(event);
                }

                return false;
            }

            @Override
            public boolean finishComposingText() {

                if (_lastComposingTextsList != null && _lastComposingTextsList.size() > 0) {
                    _lastComposingTextsList.clear();
                }

                // Re-enables committing after a correction, so later commitText calls edit the
                // field again.
                _isComposing = true;

                _commitText = true;

                return super.finishComposingText();
            }

            @Override
            public boolean commitCorrection(CorrectionInfo correctionInfo) {

                // Makes the following commitText skip its own edits.
                _commitText = false;

                return super.commitCorrection(correctionInfo);
            }

        };

        // The cached type and options are written into EditorInfo so the keyboard sees what
        // setInputType and setImeOptions last set.
        outAttrs.actionLabel = null;
        outAttrs.inputType = _inputType;
        outAttrs.imeOptions = _imeOptions;

        return _inputConnection;
    }

    /**
     * Handling the case when the device's keyboard is being used.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware DEL with the cursor at position 0 (selection end 0 or below) is routed to
        // removeAll; the normal key handling still runs afterwards.
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            int cursorPosition = getSelectionEnd() - 1;

            if (cursorPosition < 0) {
                removeAll();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setInputType(int type) {

        // A new input type restarts the composable tracking, so the keyboard must compose again
        // before it counts.
        _isTextComposable = false;

        _inputType = type;

        super.setInputType(type);
    }

    @Override
    public void setImeOptions(int imeOptions) {

        _imeOptions = imeOptions;

        super.setImeOptions(imeOptions);
    }

    /**
     * Public entry for a soft-keyboard backspace. With a character before the cursor it deletes it
     * and calls the backSpaceProcessed hook; otherwise removeAll decides whether to clear or
     * report nothing removed.
     */
    public void handleEditTextDeleteEvent() {

        int cursorPosition = Math.max (getSelectionEnd (), 0) - 1;

        if (cursorPosition >= 0) {

            removeChar ();

            backSpaceProcessed();

        } else {

            removeAll();

        }
    }

    /**
     * A positive span from selection start to end clears the whole text; an empty span means
     * nothing could be deleted, so nothingRemoved is called.
     */
    private void removeAll() {
        int
                startSelection = getSelectionStart(),
                endSelection = getSelectionEnd();

        if (endSelection - startSelection > 0) {

            setText("");

        } else {

            nothingRemoved();
        }
    }

    /**
     * Calls EditText's own key handling directly, bypassing this class's onKeyDown so the
     * position-0 check there is not repeated; only a key-down is sent.
     */
    private void removeChar() {

        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

        super.onKeyDown(key.getKeyCode(), key);
    }

    /**
     * Reached through removeAll when a backspace had nothing to delete.
     */
    public void nothingRemoved () {
        // Clients of this class can override this method
        if (mListener != null) {
            mListener.focusPrevious();
        }
    }

    public void backSpaceProcessed () {
        // Subclasses  can override this.
    }

    /**
     * Only while composing: if the selection end differs from _lastCursorPosition without a
     * removal, moves by more than one, or a selection longer than one character appears, the
     * composing state is dropped. For example, an expected end of 5 with a tap to 2 gives a
     * difference of 3 and resets it.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {

        if (_isComposing) {

            int
                    startSelection = getSelectionStart(),
                    endSelection = getSelectionEnd();

            if ((_lastCursorPosition != selEnd && !_characterRemoved ) ||
                    (!_characterRemoved && _lastCursorPosition != selEnd) ||
                    (Math.abs(_lastCursorPosition - selEnd) > 1
                            || Math.abs(endSelection - startSelection) > 1)) {

                _lastComposingText = "";
                _lastComposingTextsList.clear();

                // The type is reapplied through the base class, bypassing this class's override,
                // so _isTextComposable keeps its value.
                super.setInputType(_inputType);
            }
        }
    }

    public void onFocusChange(View view, boolean focus) {

        // Losing focus abandons any half-composed word, so the next focus starts with empty
        // history.
        if (!focus) {

            _lastComposingText = "";
            _lastComposingTextsList.clear();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        int
                startSelection = getSelectionStart(),
                endSelection = getSelectionEnd();

        // Any range selection is collapsed to its end before the text changes, e.g. start 2 and
        // end 5 leave the cursor at 5.
        if (Math.abs(endSelection - startSelection) > 0) {
            Selection.setSelection(getText(), endSelection);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * The signature matches both TextWatcher.onTextChanged and TextView's protected onTextChanged,
     * so this single public method serves both and delegates to TextView.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }
}
