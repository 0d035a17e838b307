// Stand-in for Google's Mobile Ads SDK: a native ad's media (an image here, never a video).
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
