package com.misato.hailagou.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An EditText that, once given a pattern, groups what is typed with spaces: the pattern {3, 4, 4}
 * shows 13812345678 as "138 1234 5678". Without a pattern it is a plain EditText.
 */
public class XEditText extends AppCompatEditText {

    private static final String SEPARATOR = " ";

    private int[] pattern;

    private boolean formatting;

    public XEditText(Context context) {
        super(context);
        init();
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                separate(s);
            }
        });
    }

    /**
     * Sets the group sizes; the text may then be as long as the groups and the spaces between them.
     */
    public void setPattern(int[] pattern) {
        this.pattern = pattern;
        int length = pattern.length - 1;
        for (int size : pattern) {
            length += size;
        }
        setMaxLength(length);
        separate(getText());
    }

    /**
     * Limits the shown text, spaces included.
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Shows text grouped by the pattern, with the cursor at its end.
     */
    public void setTextToSeparate(CharSequence text) {
        setText(text);
        setSelection(length());
    }

    /**
     * The text without the spaces the pattern put in; without a pattern, the text as it is.
     */
    public String getNonSeparatorText() {
        String text = getText() == null ? "" : getText().toString();
        return pattern == null ? text : text.replace(SEPARATOR, "");
    }

    private void separate(Editable s) {
        if (pattern == null || formatting || s == null) {
            return;
        }
        String raw = s.toString().replace(SEPARATOR, "");
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0; i < pattern.length && index < raw.length(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            int end = Math.min(index + pattern[i], raw.length());
            sb.append(raw, index, end);
            index = end;
        }
        sb.append(raw.substring(index));
        if (sb.toString().equals(s.toString())) {
            return;
        }
        // The cursor stays behind the same number of characters, spaces not counted.
        int cursor = getSelectionEnd() < 0 ? s.length() : Math.min(getSelectionEnd(), s.length());
        int before = s.subSequence(0, cursor).toString().replace(SEPARATOR, "").length();
        formatting = true;
        s.replace(0, s.length(), sb);
        formatting = false;
        int position = 0;
        while (position < s.length() && before > 0) {
            if (s.charAt(position) != SEPARATOR.charAt(0)) {
                before--;
            }
            position++;
        }
        setSelection(position);
    }
}
