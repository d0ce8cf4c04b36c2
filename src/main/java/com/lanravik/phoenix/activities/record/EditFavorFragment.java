/*
 * Edits the title and URL of one FavorRecord taken from the fragment arguments, then hands the
 * edited record back to whoever launched the host activity. initView fills two text fields and
 * wires a clear button for each, shown only while that field has focus and text. It also focuses
 * the title with the keyboard open and adds a save button to the host activity's bar. Saving
 * writes the field text back into the same record object, sets the EDIT_FAVOR_RESULT result with
 * the record attached, and closes.
 */
package com.lanravik.phoenix.activities.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseFragment;
import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditFavorFragment extends BaseFragment {
    private static final Logger LOG = LoggerFactory.getLogger(EditFavorFragment.class);

    /**
     * Read from the arguments in onCreate, which runs before onViewCreated fills the fields from
     * it, so the arguments must carry a record under FAVOR_RECORD.
     */
    private FavorRecord mFavorRecord;

    private EditText mTitleET;
    private EditText mUrlET;
    private View mCleanBtn;
    private View mCleanUrlBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the parent
        // itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_edit_favor, parent, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavorRecord = (FavorRecord) getArguments().getSerializable(Constants.IntentKey.FAVOR_RECORD);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

    }

    private void initView() {
        mTitleET = findViewById(R.id.et_title);
        mUrlET = findViewById(R.id.et_url);
        mCleanBtn = findViewById(R.id.btn_clean);
        mCleanUrlBtn = findViewById(R.id.btn_clean_url);

        mTitleET.setText(mFavorRecord.title);
        mUrlET.setText(mFavorRecord.url);

        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleET.setText("");
            }
        });
        mCleanUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUrlET.setText("");
            }
        });

        // selectAll lets the first keystroke replace the whole old title. Focus is requested
        // before the title's focus listener is attached, so that first focus does not change the
        // clear button's visibility.
        mTitleET.requestFocus();
        mTitleET.selectAll();

        mTitleET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Visibility is recomputed only when focus changes, not while the user types.
                mCleanBtn.setVisibility(hasFocus && mTitleET.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        Util.showKeyboard(getContext(), mTitleET);

        mUrlET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCleanUrlBtn.setVisibility(hasFocus && mUrlET.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        initSaveBtn();
    }

    private void initSaveBtn() {
        // The save button lives in the host activity's bar and is reached through
        // getBaseActivity().
        getBaseActivity().addRightButton(getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("save title = {}, url = {}", mTitleET.getText(), mUrlET.getText());
                // Mutates the record received in the arguments rather than a copy and sends that
                // object back. RecordActivity then copies its title and url into the listed record
                // and saves it.
                mFavorRecord.title = mTitleET.getText().toString();
                mFavorRecord.url = mUrlET.getText().toString();
                Intent i = new Intent();
                i.putExtra(Constants.IntentKey.FAVOR_RECORD, mFavorRecord);
                getBaseActivity().setResult(Constants.ResultCode.EDIT_FAVOR_RESULT, i);
                finish();
            }
        });

    }


}
