/*
 * Holds two grids in one panel: emoticons from a string array, which replace the input's selection
 * when tapped, and the picture paths kept in mPaths. Each switch shows one grid and hides the
 * other, and the two isShow checks need both the panel and that grid to be visible. The picture
 * adapter reads mPaths directly, so every change is made in place and followed by
 * notifyDataSetChanged. setEditText has to run before an emoticon tap, and initEmojiData before a
 * picture deletion, because those taps use the input and the listener they set.
 */
package com.evvenix.module.sns.topic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.PhotoChooseActivity;
import com.evvenix.module.sns.topic.listener.DelImageListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The send screen's tool panel below its input, in the soft keyboard's place: a grid of emoticons,
 * which go into the input at its cursor, or the chosen pictures, each with a delete mark, and a "+"
 * tile that opens the picture chooser again. Starts hidden.
 */
public class ToolBarLayout extends LinearLayout {

    /** The last entry of a picture list: the "+" tile, no picture. */
    public static final String MORE_SIGN = "$";

    private final GridView mEmoticons;
    private final GridView mPictures;
    /**
     * The backing list of PictureAdapter, so it is never replaced, only cleared, refilled or
     * trimmed.
     */
    private final ArrayList<String> mPaths = new ArrayList<String>();
    private final PictureAdapter mPictureAdapter = new PictureAdapter();
    private Activity mActivity;
    private EditText mInput;
    private DelImageListener mDelImageListener;

    public ToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tool_bar_layout, this);
        mEmoticons = (GridView) findViewById(R.id.tool_bar_emoticons);
        mPictures = (GridView) findViewById(R.id.tool_bar_pictures);
        mEmoticons.setAdapter(new ArrayAdapter<String>(context, R.layout.tool_bar_emoticon_item,
                getResources().getStringArray(R.array.emoticons)));
        mEmoticons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection getters return -1 when there is no selection, and clamping to 0
                // then inserts at the start. Start can exceed end for a backward selection: start
                // 5, end 2 replaces the range 2 to 5 with the emoticon.
                int start = Math.max(mInput.getSelectionStart(), 0);
                int end = Math.max(mInput.getSelectionEnd(), 0);
                mInput.getText().replace(Math.min(start, end), Math.max(start, end), (String) parent.getItemAtPosition(position));
            }
        });
        mPictures.setAdapter(mPictureAdapter);
    }

    /** The screen and the input that emoticons go into. */
    public void setEditText(Activity activity, LinearLayout root, EditText input) {
        mActivity = activity;
        mInput = input;
    }

    public boolean isShowEmojiLayout() {
        return getVisibility() == VISIBLE && mEmoticons.getVisibility() == VISIBLE;
    }

    public boolean isShowImageLayout() {
        return getVisibility() == VISIBLE && mPictures.getVisibility() == VISIBLE;
    }

    public void showEmojiLayout() {
        mEmoticons.setVisibility(VISIBLE);
        mPictures.setVisibility(GONE);
    }

    /** Shows the pictures instead of the emoticons. */
    public void hiddenEmojiLayout() {
        mEmoticons.setVisibility(GONE);
        mPictures.setVisibility(VISIBLE);
    }

    /** The pictures to show, MORE_SIGN last; a deletion is reported to listener. */
    public void initEmojiData(List<String> paths, DelImageListener listener) {
        // Cleared and refilled rather than swapped, because the adapter holds this very list.
        mPaths.clear();
        mPaths.addAll(paths);
        mDelImageListener = listener;
        mPictureAdapter.notifyDataSetChanged();
    }

    /** Shows the panel in the soft keyboard's place. */
    public void show(BaseActivity activity, boolean layoutAnimation) {
        setVisibility(VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is closed through this view's window token.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void showNoActonBar(BaseActivity activity, boolean layoutAnimation) {
        show(activity, layoutAnimation);
    }

    public void hide(BaseActivity activity) {
        setVisibility(GONE);
    }

    private class PictureAdapter extends ArrayAdapter<String> {

        PictureAdapter() {
            super(ToolBarLayout.this.getContext(), 0, mPaths);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tool_bar_picture_item, parent, false);
            }
            ImageView picture = (ImageView) convertView.findViewById(R.id.tool_bar_picture);
            View add = convertView.findViewById(R.id.tool_bar_add);
            View delete = convertView.findViewById(R.id.tool_bar_delete);
            // A row is the "+" tile when its path equals MORE_SIGN. Rows are recycled, so each
            // branch sets all three visibilities and its own click listener.
            boolean more = MORE_SIGN.equals(mPaths.get(position));
            picture.setVisibility(more ? GONE : VISIBLE);
            delete.setVisibility(more ? GONE : VISIBLE);
            add.setVisibility(more ? VISIBLE : GONE);
            if (more) {
                add.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The copy drops the sign before it goes to the chooser: [a, b, $] sends
                        // [a, b]; remove drops only the first match.
                        ArrayList<String> chosen = new ArrayList<String>(mPaths);
                        chosen.remove(MORE_SIGN);
                        Intent intent = new Intent(mActivity, PhotoChooseActivity.class);
                        intent.putStringArrayListExtra("image_path_array", chosen);
                        // The chooser's result returns to mActivity under request code 2.
                        ActivityLauncher.startActivityForResult(mActivity, intent, 2);
                    }
                });
            } else {
                // Paths are local files, so the file scheme is added for the image loader.
                ImageLoader.getInstance().displayImage("file://" + mPaths.get(position), picture, ImageDisplayOptions.imageOptions);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by this row's position: deleting a from [a, b, $] leaves [b, $],
                        // and the listener gets a copy of that list, "+" sign included.
                        mPaths.remove(position);
                        notifyDataSetChanged();
                        mDelImageListener.onDelImageCountClick(new ArrayList<String>(mPaths));
                    }
                });
            }
            return convertView;
        }
    }
}
