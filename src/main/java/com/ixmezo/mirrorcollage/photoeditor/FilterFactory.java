/*
 * Creates a GPUImage filter for each FilterType and maps a 0..100 seek bar value onto that
 * filter's main parameter. createFilterForType builds the filter and applies 50 through the same
 * FilterAdjuster the screens use for their seek bars, so a new filter starts where a centred
 * slider would put it. Filters with no matching branch in adjusterFor cannot be adjusted and keep
 * their library defaults.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.ixmezo.mirrorcollage.R;

import jp.co.cyberagent.android.gpuimage.filter.*;

/**
 * Builds the GPU filters of the Enhance and Effects screens. Every call returns a new filter, and
 * each type has its own filter class, because both screens skip a filter of the current class.
 * May run off the UI thread: it reads resources but touches no view.
 */
public class FilterFactory {

    /**
     * LEVELS_FILTER_MIN has no case of its own and reaches the switch's default.
     */
    public enum FilterType {
        CONTRAST, BRIGHTNESS, SATURATION, SHARPEN,
        SEPIA, HUE, PIXELATION, GRAYSCALE, GAMMA, POSTERIZE, EMBOSS, HIGHLIGHT_SHADOW, RGB,
        MONOCHROME, WHITE_BALANCE, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA, GAUSSIAN_BLUR, DILATION,
        KUWAHARA, RGB_DILATION, TOON, BULGE_DISTORTION, EXPOSURE, SWIRL, FALSE_COLOR,
        COLOR_BALANCE, LEVELS_FILTER_MIN
    }

    /** A new filter of the given type, set as its adjuster sets it at 50. */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        GPUImageFilter filter = newFilter(context, type);
        // Filters with no adjuster (grayscale, dilation, RGB dilation, false colour and tone
        // curve) pass through unchanged.
        new FilterAdjuster(filter).adjust(50);
        return filter;
    }

    private static GPUImageFilter newFilter(Context context, FilterType type) {
        switch (type) {
            case CONTRAST: return new GPUImageContrastFilter();
            case BRIGHTNESS: return new GPUImageBrightnessFilter();
            case SATURATION: return new GPUImageSaturationFilter();
            case SHARPEN: return new GPUImageSharpenFilter();
            case SEPIA: return new GPUImageSepiaToneFilter();
            case HUE: return new GPUImageHueFilter();
            case PIXELATION: return new GPUImagePixelationFilter();
            case GRAYSCALE: return new GPUImageGrayscaleFilter();
            case GAMMA: return new GPUImageGammaFilter();
            case POSTERIZE: return new GPUImagePosterizeFilter();
            case EMBOSS: return new GPUImageEmbossFilter();
            case HIGHLIGHT_SHADOW: return new GPUImageHighlightShadowFilter();
            case RGB: return new GPUImageRGBFilter();
            case MONOCHROME: return new GPUImageMonochromeFilter();
            case WHITE_BALANCE: return new GPUImageWhiteBalanceFilter();
            case VIGNETTE: return new GPUImageVignetteFilter();
            case TONE_CURVE:
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // Reads the curve from a raw resource every time this filter is built.
                toneCurve.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_curve));
                return toneCurve;
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup image is decoded anew for every filter made.
                lookup.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookup;
            case GAUSSIAN_BLUR: return new GPUImageGaussianBlurFilter();
            // The 2 is the dilation radius passed to the library's constructor.
            case DILATION: return new GPUImageDilationFilter(2);
            case KUWAHARA: return new GPUImageKuwaharaFilter();
            case RGB_DILATION: return new GPUImageRGBDilationFilter(2);
            case TOON: return new GPUImageToonFilter();
            case BULGE_DISTORTION: return new GPUImageBulgeDistortionFilter();
            case EXPOSURE: return new GPUImageExposureFilter();
            case SWIRL: return new GPUImageSwirlFilter();
            case FALSE_COLOR: return new GPUImageFalseColorFilter();
            case COLOR_BALANCE: return new GPUImageColorBalanceFilter();
            // Any enum value without its own case lands here and becomes a levels filter.
            default: return new GPUImageLevelsFilter();
        }
    }

    /**
     * Maps a seek bar's 0..100 to the one setting of the filter it was made for. For the four
     * Enhance filters 50 leaves the image as it is; for the effects it is a visible middle setting.
     * adjust does nothing when canAdjust is false.
     */
    public static class FilterAdjuster {
        /**
         * Null when the filter has no adjustable setting; adjust then ignores every value.
         */
        private final Adjuster adjuster;

        public FilterAdjuster(GPUImageFilter filter) {
            adjuster = adjusterFor(filter);
        }

        public boolean canAdjust() {
            return adjuster != null;
        }

        public void adjust(int percent) {
            if (adjuster != null) {
                adjuster.adjust(percent);
            }
        }

        private interface Adjuster {
            void adjust(int percent);
        }

        /**
         * Maps percent linearly onto start..end; for example, range(25, -1, 1) = 2 × 25 / 100 − 1
         * = −0.5. When end is below start, the value falls as percent rises.
         */
        private static float range(int percent, float start, float end) {
            return (end - start) * percent / 100.0f + start;
        }

        /**
         * The checks run in order and the first instanceof match wins, so a filter class that
         * extends another one listed here must be checked before it. At 50, the four Enhance
         * filters land on their neutral values: contrast 1.0, brightness 0.0, saturation 1.0 and
         * sharpness 0.0.
         */
        private static Adjuster adjusterFor(GPUImageFilter f) {
            if (f instanceof GPUImageContrastFilter) return p -> ((GPUImageContrastFilter) f).setContrast(range(p, 0.0f, 2.0f));
            if (f instanceof GPUImageBrightnessFilter) return p -> ((GPUImageBrightnessFilter) f).setBrightness(range(p, -1.0f, 1.0f));
            if (f instanceof GPUImageSaturationFilter) return p -> ((GPUImageSaturationFilter) f).setSaturation(range(p, 0.0f, 2.0f));
            if (f instanceof GPUImageSharpenFilter) return p -> ((GPUImageSharpenFilter) f).setSharpness(range(p, -4.0f, 4.0f));
            if (f instanceof GPUImageSepiaToneFilter) return p -> ((GPUImageSepiaToneFilter) f).setIntensity(range(p, 0.0f, 2.0f));
            if (f instanceof GPUImageHueFilter) return p -> ((GPUImageHueFilter) f).setHue(range(p, 0.0f, 360.0f));
            // Pixel size runs from 1 to 41; 50 gives 21.
            if (f instanceof GPUImagePixelationFilter) return p -> ((GPUImagePixelationFilter) f).setPixel(range(p, 1.0f, 41.0f));
            if (f instanceof GPUImageGammaFilter) return p -> ((GPUImageGammaFilter) f).setGamma(range(p, 0.0f, 3.0f));
            // The cast truncates: 50 gives (int) 10.5 = 10 colour levels, and only 100 reaches 20.
            if (f instanceof GPUImagePosterizeFilter) return p -> ((GPUImagePosterizeFilter) f).setColorLevels((int) range(p, 1, 20));
            if (f instanceof GPUImageEmbossFilter) return p -> ((GPUImageEmbossFilter) f).setIntensity(range(p, 0.0f, 4.0f));
            // One slider drives both sides: shadows rise from 0 to 1 while highlights fall from 1
            // to 0, and they meet at 0.5 when the slider is at 50.
            if (f instanceof GPUImageHighlightShadowFilter) return p -> {
                ((GPUImageHighlightShadowFilter) f).setShadows(range(p, 0.0f, 1.0f));
                ((GPUImageHighlightShadowFilter) f).setHighlights(range(p, 1.0f, 0.0f));
            };
            if (f instanceof GPUImageRGBFilter) return p -> ((GPUImageRGBFilter) f).setRed(range(p, 0.0f, 1.0f));
            if (f instanceof GPUImageMonochromeFilter) return p -> ((GPUImageMonochromeFilter) f).setIntensity(range(p, 0.0f, 1.0f));
            // Temperature in kelvin from 2000 to 7000; 50 gives 4500.
            if (f instanceof GPUImageWhiteBalanceFilter) return p -> ((GPUImageWhiteBalanceFilter) f).setTemperature(range(p, 2000.0f, 7000.0f));
            if (f instanceof GPUImageVignetteFilter) return p -> ((GPUImageVignetteFilter) f).setVignetteStart(range(p, 0.0f, 1.0f));
            if (f instanceof GPUImageLookupFilter) return p -> ((GPUImageLookupFilter) f).setIntensity(range(p, 0.0f, 1.0f));
            if (f instanceof GPUImageGaussianBlurFilter) return p -> ((GPUImageGaussianBlurFilter) f).setBlurSize(range(p, 0.0f, 2.0f));
            // The radius truncates to 0..10, so percent 0 to 9 all give radius 0.
            if (f instanceof GPUImageKuwaharaFilter) return p -> ((GPUImageKuwaharaFilter) f).setRadius((int) range(p, 0, 10));
            if (f instanceof GPUImageToonFilter) return p -> ((GPUImageToonFilter) f).setThreshold(range(p, 0.0f, 0.4f));
            if (f instanceof GPUImageBulgeDistortionFilter) return p -> ((GPUImageBulgeDistortionFilter) f).setScale(range(p, 0.0f, 1.0f));
            // Not centred on 0: 50 gives 1.0, and 0 reaches −2.
            if (f instanceof GPUImageExposureFilter) return p -> ((GPUImageExposureFilter) f).setExposure(range(p, -2.0f, 4.0f));
            if (f instanceof GPUImageSwirlFilter) return p -> ((GPUImageSwirlFilter) f).setAngle(range(p, 0.0f, 2.0f));
            // Only the red midtone shifts, up to 0.6; green and blue stay at 0.
            if (f instanceof GPUImageColorBalanceFilter) return p -> ((GPUImageColorBalanceFilter) f).setMidtones(
                    new float[]{range(p, 0.0f, 0.6f), 0.0f, 0.0f});
            // Only the middle argument of setMin moves, from 0 to 3 (1.5 at 50), while the other
            // two stay fixed at 0 and 1.
            if (f instanceof GPUImageLevelsFilter) return p -> ((GPUImageLevelsFilter) f).setMin(0.0f, range(p, 0.0f, 3.0f), 1.0f);
            return null;
        }
    }
}
