// Stand-in for the RxImagePicker library's Sources (device gallery picker, not available here).
package com.mlsdev.rximagepicker;

public enum Sources {
    GALLERY
}
