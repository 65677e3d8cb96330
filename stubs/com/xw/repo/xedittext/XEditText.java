/*
 * Stand-in for com.xw.repo:xedittext (its AAR is served by no registry here): an EditText that shows its text in
 * groups (setPattern, e.g. 3-4-4) joined by a separator and gives it back without them (getNonSeparatorText).
 */
package com.xw.repo.xedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class XEditText extends EditText {

    private String separator = "";
    private int[] pattern;
    private boolean formatting;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || pattern == null || separator.isEmpty()) {
                    return;
                }
                String plain = s.toString().replace(separator, "");
                StringBuilder grouped = new StringBuilder();
                int at = 0;
                for (int i = 0; i < pattern.length && at < plain.length(); i++) {
                    int end = i == pattern.length - 1 ? plain.length() : Math.min(plain.length(), at + pattern[i]);
                    if (at > 0) {
                        grouped.append(separator);
                    }
                    grouped.append(plain, at, end);
                    at = end;
                }
                if (!grouped.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }

    public void setSeparator(String separator) {
        this.separator = separator == null ? "" : separator;
    }

    public void setPattern(int[] pattern) {
        this.pattern = pattern;
    }

    public String getNonSeparatorText() {
        String text = getText().toString();
        return separator.isEmpty() ? text : text.replace(separator, "");
    }
}
