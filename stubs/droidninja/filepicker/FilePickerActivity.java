// Stand-in for droidninja Android-FilePicker (not served here): a screen-less activity that opens the
// system picker (ACTION_GET_CONTENT) for images or videos and returns the chosen files' paths
// (ArrayList<String> under FilePickerConst.KEY_SELECTED_MEDIA). Content the picker gives no file
// path for is copied into the app's cache first.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows no screen of its own and hands the choice to the system picker, unlike the library's
 * activity, which lists the media itself.
 */
public class FilePickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_IMAGES = "SHOW_IMAGES";
    static final String EXTRA_VIDEOS = "SHOW_VIDEOS";
    static final String EXTRA_GIFS = "SHOW_GIFS";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            boolean images = getIntent().getBooleanExtra(EXTRA_IMAGES, true);
            boolean videos = getIntent().getBooleanExtra(EXTRA_VIDEOS, false);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (images && videos) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            } else {
                intent.setType(videos ? "video/*" : "image/*");
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            boolean gifs = getIntent().getBooleanExtra(EXTRA_GIFS, true);
            ArrayList<String> paths = new ArrayList<>();
            for (Uri uri : uris) {
                // The system picker cannot limit how many items are chosen, so anything past
                // maxCount is dropped here; the library's own picker stops selection at the limit
                // instead.
                if (paths.size() >= maxCount) {
                    break;
                }
                // The system picker still offers GIFs, so they are filtered out after the choice,
                // by the MIME type the content resolver reports.
                if (!gifs && "image/gif".equals(getContentResolver().getType(uri))) {
                    continue;
                }
                String path = getPath(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
            Intent result = new Intent();
            result.putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, paths);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 文件路径: file 地址的路径, 媒体库中的文件路径, 否则复制到缓存目录后的路径
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = queryColumn(uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        String name = queryColumn(uri, OpenableColumns.DISPLAY_NAME);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, System.currentTimeMillis() + "_" + (name != null ? name : "file"));
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 一列的值; 提供者没有这一列时为 null
     */
    private String queryColumn(Uri uri, String column) {
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                        return cursor.getString(cursor.getColumnIndex(column));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException e) {
            // 提供者不认识这一列
        }
        return null;
    }
}
