// Stand-in for the RxImagePicker library (the device gallery picker, not available here), on
// real RxJava 2. requestImage asks the system for an image with ACTION_GET_CONTENT (image/*),
// started for a result by a headless fragment added to the activity, and emits the Uri that
// comes back (nothing when the pick is cancelled).
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxImagePicker {

    private final Context context;

    private RxImagePicker(Context context) {
        this.context = context;
    }

    public static RxImagePicker with(Context context) {
        return new RxImagePicker(context);
    }

    public Observable<Uri> requestImage(Sources source) {
        Context c = context;
        while (!(c instanceof FragmentActivity)) c = ((ContextWrapper) c).getBaseContext();
        PickerFragment fragment = new PickerFragment();
        ((FragmentActivity) c).getSupportFragmentManager().beginTransaction()
                .add(fragment, PickerFragment.TAG).commitNow();
        return fragment.result;
    }

    public static class PickerFragment extends Fragment {

        static final String TAG = "RxImagePicker";
        private static final int PICK_IMAGE = 1;

        final PublishSubject<Uri> result = PublishSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                result.onNext(data.getData());
            }
            result.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
