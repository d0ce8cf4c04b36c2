/*
 * Search bar with an edit field, a clear button, a back icon and one button that switches between
 * cancel and search. Searching mode gives the field focus, shows the keyboard and the button;
 * leaving it hides the keyboard, makes the field unfocusable and hides both buttons. Typed text
 * turns the button into search, the editor action or Enter submits, and each submit trims the
 * text, passes it to the OnSearchHeaderListener and leaves searching mode. Listener calls are
 * skipped while no listener is set.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.Util;
import com.lanravik.phoenix.widget.OnSearchHeaderListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentSearchBar extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(ContentSearchBar.class);

    private TextView mCancelButton;
    private EditText mEditText;
    private View mCleanBtn;

    /**
     * Receives onSearch, onCancel and onExit; optional.
     */
    private OnSearchHeaderListener mListener;

    /**
     * Installed on the toggle button whenever the field is empty or holds only whitespace.
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOG.debug("cancel button on clicked");
            if (mListener != null) {
                mListener.onCancel();
            }
            onSearchingMode(false);
        }
    };
    private View.OnClickListener mSearchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the field when clicked, not when this listener was installed.
            searchContent(mEditText.getText().toString());
        }
    };

    public ContentSearchBar(Context context) {
        this(context, null);
    }

    public ContentSearchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before initViews looks up the children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_content_search_bar, this, true);
        initViews();
    }

    public void setListener(OnSearchHeaderListener listener) {
        mListener = listener;
    }

    private void initViews() {
        // The view with id btn_search acts as the cancel/search toggle and starts in cancel style.
        mCancelButton = findViewById(R.id.btn_search);
        mCleanBtn = findViewById(R.id.btn_clean);

        // mCancelButton and mCleanBtn are assigned before this call because the field's listeners
        // use both.
        initEditText();
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher, which hides this button and restores
                // cancel style.
                mEditText.setText("");
            }
        });

        setCancelButtonStyle();

        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchingMode(false);
                if (mListener != null) {
                    mListener.onExit();
                }
            }
        });
    }

    public void showKeyboard() {
        onSearchingMode(true);
        // The same request runs again after 300 ms through a Handler on the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContentSearchBar.this.onSearchingMode(true);
            }
        }, 300);
    }

    private void setCancelButtonStyle() {
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setTextColor(getResources().getColor(R.color.button_text_color));
        mCancelButton.setOnClickListener(mCancelListener);
    }

    private void initEditText() {
        mEditText = findViewById(R.id.edit_text);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepted triggers are the search, done or next actions, or an Enter key-down
                // event; anything else returns false so default handling runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH &&
                        actionId != EditorInfo.IME_ACTION_DONE &&
                        actionId != EditorInfo.IME_ACTION_NEXT &&
                        (event == null ||
                                event.getAction() != KeyEvent.ACTION_DOWN ||
                                event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                // Shift+Enter is not a submit and is left to default handling.
                if (event == null || !event.isShiftPressed()) {
                    searchContent(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("edit text on clicked");
                onSearchingMode(true);
            }
        });

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 修改删除可见性
                mCleanBtn.setVisibility(hasFocus && mEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                // The clear button shows only while the field is focused and holds text, and is
                // hidden whenever focus is lost.
                if (hasFocus) {
                    mCleanBtn.setVisibility(mEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mCleanBtn.setVisibility(View.GONE);
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Compares with the current visibility so it changes only on a switch: typing the
                // first character shows the button, deleting the last one hides it.
                if (mCleanBtn.getVisibility() == VISIBLE && text.length() == 0) {
                    mCleanBtn.setVisibility(GONE);
                }
                if (mCleanBtn.getVisibility() == GONE && text.length() > 0) {
                    mCleanBtn.setVisibility(VISIBLE);
                }
                String key = text.toString();
                // Whitespace-only text such as three spaces counts as empty, so the button stays
                // in cancel style.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
                    // 无内容时按钮为取消，否则为搜索
                    setCancelButtonStyle();
                }
                else {
                    mCancelButton.setText(R.string.search);
                    mCancelButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Swapping the click listener makes the same button submit the current text
                    // instead of cancelling.
                    mCancelButton.setOnClickListener(mSearchListener);
                }
            }
        });
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    private void searchContent(String content) {
        if (mListener != null) {
            // Leading and trailing spaces are removed; a result that ends up empty is still passed
            // on.
            LOG.debug("on search = {}", content.trim());
            mListener.onSearch(content.trim());
        }
        onSearchingMode(false);
    }

    private void onSearchingMode(boolean searching) {
        if (searching) {
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            mEditText.findFocus();

            Util.showKeyboard(getContext(), mEditText);
            mCancelButton.setVisibility(VISIBLE);
        } else {
            Util.hideKeyboard(getContext(), mEditText);
            // The field stops taking focus until searching mode is entered again, for example by a
            // tap on the field.
            mEditText.setFocusable(false);
            mCancelButton.setVisibility(GONE);
            mCleanBtn.setVisibility(GONE);
        }
    }

    public void setKeyword(String keyword) {
        // setText fires the text watcher, so a non-blank keyword switches the button to search
        // style even though leaving searching mode then hides it.
        mEditText.setText(keyword);
        onSearchingMode(false);
    }
}
