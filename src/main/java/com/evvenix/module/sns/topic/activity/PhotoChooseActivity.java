package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvenix.ImageDisplayOptions;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks pictures from the device's storage: a grid of the .jpg, .jpeg and .png files found there,
 * newest first, a tap checks or unchecks one. "完成" answers result code 2 with "image_path_array" =
 * the checked paths in the order checked, then ToolBarLayout.MORE_SIGN. Paths given as
 * "image_path_array" start checked.
 */
public class PhotoChooseActivity extends BaseActivity {

    private final List<String> mPaths = new ArrayList<String>();
    private ArrayList<String> mChecked = new ArrayList<String>();
    private GridView mGrid;
    private PhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_choose_layout);
        setActionBar();
        getSupportActionBar().setTitle(getString(R.string.photo_choose_title));
        if (getIntent().getStringArrayListExtra("image_path_array") != null) {
            mChecked = getIntent().getStringArrayListExtra("image_path_array");
        }
        mGrid = (GridView) findViewById(R.id.photo_grid);
        mAdapter = new PhotoAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPaths.get(position);
                if (!mChecked.remove(path)) {
                    mChecked.add(path);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // the storage is read off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> pictures = new ArrayList<File>();
                findPictures(Environment.getExternalStorageDirectory(), pictures);
                Collections.sort(pictures, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (File picture : pictures) {
                            mPaths.add(picture.getPath());
                        }
                        mGrid.setEmptyView(findViewById(R.id.photo_empty));
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** Adds the pictures under folder, leaving out hidden folders and the upload copies of MyFolder. */
    private static void findPictures(File folder, List<File> pictures) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (!name.startsWith(".") && !file.getName().equals("MyFolder")) {
                    findPictures(file, pictures);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_photo_choose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_photo_done) {
            ArrayList<String> chosen = new ArrayList<String>(mChecked);
            chosen.add(ToolBarLayout.MORE_SIGN);
            setResult(2, new Intent().putStringArrayListExtra("image_path_array", chosen));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PhotoAdapter extends ArrayAdapter<String> {

        PhotoAdapter() {
            super(PhotoChooseActivity.this, 0, mPaths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_choose_item, parent, false);
            }
            String path = mPaths.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.photo_image),
                    ImageDisplayOptions.imageOptions);
            convertView.findViewById(R.id.photo_check).setVisibility(mChecked.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
