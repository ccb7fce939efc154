// Stand-in for the FishBun library, which is not served here: its album. A grid of the device's
// images (MediaStore, after asking for the storage permission as the library does), thumbnails
// through the caller's ImageAdapter; a tap selects or unselects one, up to 10 (past that the
// caller's limit message is shown); "Camera", when asked for, takes a photo into MediaStore and
// selects it; "Done" hands the chosen images back as the extra "intent_path", an ArrayList<Uri> of
// content://media URIs, as the library does.
package com.sangcomz.fishbun.ui.album;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

import java.util.ArrayList;

public class AlbumActivity extends Activity {

    public static final String EXTRA_CAMERA = "fishbun_camera";
    public static final String EXTRA_SPAN_PORTRAIT = "fishbun_span_portrait";
    public static final String EXTRA_SPAN_LANDSCAPE = "fishbun_span_landscape";
    public static final String EXTRA_LIMIT_MESSAGE = "fishbun_limit_message";
    public static final String INTENT_PATH = "intent_path";
    /**
     * The limit is fixed at 10 here, whereas FishBun takes it from the caller's setMaxCount.
     */
    private static final int MAX_COUNT = 10;
    private static final int TAKE_A_PICTURE = 128;
    private static final int READ_STORAGE = 28;

    // set by FishBunCreator.startAlbum(): an adapter is not Parcelable
    public static ImageAdapter imageAdapter;

    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private BaseAdapter gridAdapter;
    private Button btnDone;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);

        if (intent.getBooleanExtra(EXTRA_CAMERA, false)) {
            Button btnCamera = new Button(this);
            btnCamera.setText("Camera");
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), TAKE_A_PICTURE);
                }
            });
            bar.addView(btnCamera);
        }

        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(INTENT_PATH, selected));
                finish();
            }
        });
        bar.addView(btnDone);
        showCount();

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final int spanCount = landscape ? intent.getIntExtra(EXTRA_SPAN_LANDSCAPE, 5) : intent.getIntExtra(EXTRA_SPAN_PORTRAIT, 3);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
        GridView grid = new GridView(this);
        grid.setNumColumns(spanCount);
        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(AlbumActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                }
                Uri uri = images.get(position);
                imageAdapter.loadImage(AlbumActivity.this, imageView, uri);
                imageView.setAlpha(selected.contains(uri) ? 0.4f : 1f);
                return imageView;
            }
        };
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = images.get(position);
                if (selected.contains(uri)) {
                    selected.remove(uri);
                } else if (selected.size() < MAX_COUNT) {
                    selected.add(uri);
                } else {
                    Toast.makeText(AlbumActivity.this, intent.getStringExtra(EXTRA_LIMIT_MESSAGE), Toast.LENGTH_SHORT).show();
                }
                gridAdapter.notifyDataSetChanged();
                showCount();
            }
        });
        root.addView(grid);
        setContentView(root);

        // as the library does, the album asks for the storage permission itself
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                finish();
            }
        }
    }

    private void loadImages() {
        // FishBun's album screen first lists image folders and opens a picker for the one tapped.
        // Here every image on external storage goes into one grid, newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_A_PICTURE) {
            if (resultCode == RESULT_OK) {
                images.add(0, cameraUri);
                if (selected.size() < MAX_COUNT) {
                    selected.add(cameraUri);
                }
                gridAdapter.notifyDataSetChanged();
                showCount();
            } else {
                getContentResolver().delete(cameraUri, null, null);
            }
        }
    }

    private void showCount() {
        btnDone.setText("Done (" + selected.size() + "/" + MAX_COUNT + ")");
    }
}
