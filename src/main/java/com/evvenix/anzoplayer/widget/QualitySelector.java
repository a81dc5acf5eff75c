/*
 * Builds a fresh dialog on every show call. It enables one radio button per available quality,
 * preselects one, and sets the cache box from a stored setting. On OK it maps the checked button
 * back to its quality name and remembers it for the next opening. It then passes the quality, the
 * default choice and a cache change code to the listener. The availability array is shared with
 * the owner and read anew each time.
 */
package com.evvenix.anzoplayer.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.evvenix.anzoplayer.R;

/**
 * The quality dialog: sd, hd and shd (the ones available enabled), "set as default" and "use the
 * cache". OK reports the chosen quality, the same as default or null, and the cache box: 0 as it
 * opened, 1 ticked, 2 unticked.
 */
public class QualitySelector {

    public interface OnQualityChangeListener {
        void onQualityChanged(String quality, String defaultQuality, int useCache);
    }

    /**
     * Parallel to BUTTONS and to the availability array: index 0 sd, 1 hd, 2 shd.
     */
    private static final String[] QUALITIES = {"sd", "hd", "shd"};
    private static final int[] BUTTONS = {R.id.quality_sd, R.id.quality_hd, R.id.quality_shd};

    private final Context mContext;
    /** Read when the dialog opens: the owner may fill it later. */
    private final boolean[] mAvailable;
    private OnQualityChangeListener mListener;
    /**
     * Set on each OK; preselected when show gets null, and null again if OK found nothing checked.
     */
    private String mChosen;

    public QualitySelector(Context context, boolean[] available) {
        mContext = context;
        mAvailable = available;
    }

    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        mListener = listener;
    }

    /** Opens with current checked, or the last chosen, or the first available. */
    void show(String current) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.quality_selector, null);
        final RadioGroup group = (RadioGroup) view.findViewById(R.id.quality_group);
        String checked = current != null ? current : mChosen;
        int checkedIndex = -1;
        for (int i = 0; i < QUALITIES.length; i++) {
            // The availability array needs at least three entries, or this index fails.
            view.findViewById(BUTTONS[i]).setEnabled(mAvailable[i]);
            // The first available index is the fallback, replaced by one matching checked; e.g.
            // available {true, true, false} with "hd" gives 0 then 1, while "shd" stays 0.
            if (mAvailable[i] && (checkedIndex == -1 || QUALITIES[i].equals(checked))) {
                checkedIndex = i;
            }
        }
        // With no quality available nothing is checked, so OK reports a null quality.
        if (checkedIndex >= 0) {
            group.check(BUTTONS[checkedIndex]);
        }
        final CheckBox setDefault = (CheckBox) view.findViewById(R.id.quality_default);
        final CheckBox useCache = (CheckBox) view.findViewById(R.id.quality_cache);
        final boolean cacheOn = mContext.getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE)
                .getBoolean("DEFAULT_USE_CACHE", false);
        useCache.setChecked(cacheOn);
        new AlertDialog.Builder(mContext).setView(view)
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String quality = null;
                        for (int i = 0; i < QUALITIES.length; i++) {
                            if (BUTTONS[i] == group.getCheckedRadioButtonId()) {
                                quality = QUALITIES[i];
                            }
                        }
                        mChosen = quality;
                        // With the stored setting on and the box unticked, the box differs from
                        // cacheOn, so cache is 2.
                        int cache = useCache.isChecked() == cacheOn ? 0 : useCache.isChecked() ? 1 : 2;
                        if (mListener != null) {
                            mListener.onQualityChanged(quality, setDefault.isChecked() ? quality : null, cache);
                        }
                    }
                })
                .setNegativeButton(R.string.negative_button, null).show();
    }
}
