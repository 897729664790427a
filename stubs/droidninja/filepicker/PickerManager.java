// Stand-in for droidninja Android-FilePicker (not served here): holds the FileProvider authority
// that ImageCaptureManager gives the camera its output file through.
package droidninja.filepicker;

public class PickerManager {

    private static PickerManager instance;

    private String providerAuthorities;

    private PickerManager() {
    }

    public static synchronized PickerManager getInstance() {
        if (instance == null) {
            instance = new PickerManager();
        }
        return instance;
    }

    public void setProviderAuthorities(String providerAuthorities) {
        this.providerAuthorities = providerAuthorities;
    }

    public String getProviderAuthorities() {
        return providerAuthorities;
    }
}
