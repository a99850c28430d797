/*
 * Builds a horizontal search bar in code and forwards its events to one SearchViewListener. Every
 * text change sends the whole current text to onRefreshAutoComplete. The search IME action and the
 * button both go through search, which sends the current text to onSearch. Until a listener is
 * set, all events are dropped.
 */
package com.beltevex.mylife.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search box: an EditText and a 搜索 button. Typing reports onRefreshAutoComplete; the IME
 * search action or the button reports onSearch.
 */
public class SearchView extends LinearLayout {

    /**
     * Both callbacks receive the full text of the box, which may be empty.
     */
    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);

        void onSearch(String text);
    }

    private EditText etInput;
    private SearchViewListener mListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        etInput = new EditText(context);
        etInput.setSingleLine(true);
        etInput.setHint("搜索");
        etInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        Button btnSearch = new Button(context);
        btnSearch.setText("搜索");
        // Zero width with weight 1 makes the box take all the width the button leaves over.
        addView(etInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(btnSearch);
        etInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires on every edit, including setText from code, and passes the full text rather
            // than the changed range.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onRefreshAutoComplete(s.toString());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the editor's default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search();
                return true;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    /**
     * Shared by the IME action and the button, so both send the same text; an empty box sends an
     * empty string.
     */
    private void search() {
        if (mListener != null) {
            mListener.onSearch(etInput.getText().toString());
        }
    }
}
