// Stand-in for droidninja Android-FilePicker (not served here): request code and result key of the picker.
package droidninja.filepicker;

public class FilePickerConst {

    /** 选择图片/视频的请求码 */
    public static final int REQUEST_CODE_PHOTO = 233;

    /** 结果中选中文件路径列表(ArrayList<String>)的 key */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
}
