// Stand-in for droidninja Android-FilePicker (not served here): the picker screen's orientation.
package droidninja.filepicker.utils;

public enum Orientation {
    /**
     * This enum has only UNSPECIFIED, while the real enum also has PORTRAIT_ONLY and
     * LANDSCAPE_ONLY.
     */
    UNSPECIFIED
}
