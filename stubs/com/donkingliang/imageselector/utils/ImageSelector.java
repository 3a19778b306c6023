/*
 * Stand-in for the ImageSelector picker library (not served): the builder starts
 * ImageSelectorActivity for a result that carries the chosen paths under SELECT_RESULT.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_SINGLE = "is_single";
    public static final String MAX_SELECT_COUNT = "max_select_count";
    public static final String USE_CAMERA = "use_camera";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera;
        private boolean single;
        private int maxSelectCount;

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /**
         * Ignored in this stub; in the library this option lets the user open a chosen image full
         * size.
         */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        /** 0 or less means no limit. */
        public Builder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        /**
         * Ignored in this stub, which always shows the picker list; the library opens the camera
         * directly when this is set.
         */
        public Builder onlyTakePhoto(boolean onlyTakePhoto) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class)
                    .putExtra(IS_SINGLE, single)
                    .putExtra(MAX_SELECT_COUNT, maxSelectCount)
                    .putExtra(USE_CAMERA, useCamera);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
