/*
 * Search bar with a text field, a clear button and a side button that reads Cancel while the field
 * is empty and Go to or Search once text is typed. Keyboard actions and the side button in its
 * search role both end in searchContent. That method hands the text to
 * OnSearchHeaderListener.onSearch, drops focus and hides the clear button. The side button only
 * changes role after setSelectedEditText has installed the TextWatcher; before that it stays
 * Cancel.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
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
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.Util;
import com.lanravik.phoenix.widget.OnSearchHeaderListener;

public class SearchHeader extends LinearLayout {

    private TextView mCancelButton;
    private View mCleanBtn;
    private EditText mEditText;
    private OnSearchHeaderListener mListener;
    private TextWatcher mTextWatcher;

    public SearchHeader(@NonNull Context context) {
        this(context, null);
    }

    public SearchHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_search_header, this, true);
        initViews();
    }

    public void setListener(OnSearchHeaderListener listener) {
        mListener = listener;
    }

    private void initViews(){
        // The view with id btn_refresh serves as the Cancel/Search side button here.
        mCancelButton = findViewById(R.id.btn_refresh);
        mEditText = findViewById(R.id.edit_text);
        mCleanBtn = findViewById(R.id.btn_clean);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Search, Done and Next IME actions and a hardware Enter key-down all submit; the
                // event may be null for IME actions, so it is checked before its key data is read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Shift+Enter is not consumed; it falls through to the return false below and
                    // is left to default handling.
                    if (event == null || !event.isShiftPressed()) {
                        // Enter pressed
                        searchContent(view.getText().toString());
                        return true; // Consume the event
                    }
                }
                return false;
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCleanBtn.setVisibility(hasFocus && mEditText.getText().length() > 0 ? VISIBLE : GONE);
            }
        });

        mCleanBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the watcher is installed, this empty text also hides the clear button and
                // turns the side button back into Cancel.
                mEditText.setText("");
            }
        });
        setCancelButtonStyle();
    }

    /**
     * Field initializers run after the superclass constructor and before initViews, so this
     * listener already exists when setCancelButtonStyle attaches it.
     */
    private OnClickListener mCancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.hideKeyboard(getContext(), mEditText);
            if(mListener != null) {
                mListener.onCancel();
            }
        }
    };

    private OnClickListener mSearchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            searchContent(mEditText.getText().toString());
        }
    };

    private void setCancelButtonStyle() {
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setTextColor(getResources().getColor(R.color.button_text_color));
        mCancelButton.setOnClickListener(mCancelListener);
    }

    public void setSelectedEditText(String title) {
        mEditText.requestFocus();
        // title must be non-null; the home page marker leaves the field empty, and the clear
        // button is then kept hidden below.
        if (title.equals(Constants.HOME_PAGE)) {
            title = null;
        }
        // The text is set while no watcher is added (an earlier call's is removed first), so this
        // initial text does not switch the button away from Cancel.
        mEditText.removeTextChangedListener(mTextWatcher);
        mEditText.setText(title);
        // 给 mEditText 添加监听事件。监听 mEditText 的文本内容已经发生变化事件
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable cs) {
                // Two separate checks keep the clear button matching the text: it is hidden when
                // the text becomes empty and shown when text appears, with no change otherwise.
                if (mCleanBtn.getVisibility() == View.VISIBLE && cs.length() == 0) {
                    mCleanBtn.setVisibility(View.GONE);
                }
                if (mCleanBtn.getVisibility() == View.GONE && cs.length() > 0) {
                    mCleanBtn.setVisibility(View.VISIBLE);
                }
                String url = cs.toString();
                // Empty text restores Cancel's label, color and handler. Non-empty text picks Go
                // to for a web URL and Search otherwise, and both cases use mSearchListener, so
                // either one submits through searchContent.
                if (TextUtils.isEmpty(url)) {
                    setCancelButtonStyle();
                } else {
                    if (Util.isWebUrl(url)) {
                        mCancelButton.setText(R.string.go_to);
                    } else {
                        mCancelButton.setText(R.string.search);
                    }
                    mCancelButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mCancelButton.setOnClickListener(mSearchListener);
                }
            }
        };
        mEditText.addTextChangedListener(mTextWatcher);
        // Selecting the prefilled text lets the first keystroke replace it.
        mEditText.selectAll();

        // Set from the initial title because that text went in before the watcher was added, so
        // the watcher never saw it.
        mCleanBtn.setVisibility((title != null && title.length() > 0) ? VISIBLE : GONE);
    }

    private void searchContent(String searchWord) {
        if(mListener != null) {
            mListener.onSearch(searchWord);
        }
        mEditText.clearFocus();
        // Also hidden directly, because clearFocus only triggers the focus listener when the field
        // actually had focus.
        mCleanBtn.setVisibility(GONE);
    }
}
