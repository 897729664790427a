// Stand-in for droidninja Android-FilePicker (not served here): instead of the library's own picker
// screen, FilePickerActivity opens the system picker (ACTION_GET_CONTENT) and returns the chosen
// files' paths to the caller under FilePickerConst.KEY_SELECTED_MEDIA.
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;

public class FilePickerBuilder {

    private final Intent intent = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    /**
     * 已选中的文件; 系统选择器不能预先选中, 不使用
     */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        return this;
    }

    /**
     * 选择界面的主题; 界面由系统选择器提供, 不使用
     */
    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean status) {
        intent.putExtra(FilePickerActivity.EXTRA_VIDEOS, status);
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean status) {
        intent.putExtra(FilePickerActivity.EXTRA_IMAGES, status);
        return this;
    }

    public FilePickerBuilder showGifs(boolean status) {
        intent.putExtra(FilePickerActivity.EXTRA_GIFS, status);
        return this;
    }

    /**
     * 选择界面中的拍照入口; 系统选择器没有, 不使用
     */
    public FilePickerBuilder enableCameraSupport(boolean status) {
        return this;
    }

    /**
     * 按文件夹浏览; 由系统选择器决定, 不使用
     */
    public FilePickerBuilder showFolderView(boolean status) {
        return this;
    }

    /**
     * 拍照入口的图标; 系统选择器没有拍照入口, 不使用
     */
    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        return this;
    }

    /**
     * 选择界面的方向; 由系统选择器决定, 不使用
     */
    public FilePickerBuilder withOrientation(Orientation orientation) {
        return this;
    }

    /**
     * 打开选择器, 结果以 FilePickerConst.REQUEST_CODE_PHOTO 返回 fragment
     */
    public void pickPhoto(Fragment fragment) {
        intent.setClass(fragment.getContext(), FilePickerActivity.class);
        fragment.startActivityForResult(intent, FilePickerConst.REQUEST_CODE_PHOTO);
    }
}
