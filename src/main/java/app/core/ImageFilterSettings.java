/*
 * Holds image adjustment settings and turns them into one cached color filter. Each setter clamps
 * its value and marks the settings dirty. getColorFilter rebuilds the matrix only when dirty and
 * otherwise returns the last filter, which is null when no adjustment is active. copyFrom and the
 * copy constructor take over every setting and force a rebuild.
 */
package app.core;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ImageFilterSettings {

    public String label = "";
    public boolean negative = false;
    public boolean grayscale = false;
    /**
     * Brightness ranges from -100 to 100; contrast and scale range from 0 to 100, as the setters
     * clamp them.
     */
    public int brightness = 0;
    public int contrast = 0;
    public int scale = 0;

    public boolean dirty = false;
    /**
     * Null both before the first build and when no effect is active.
     */
    public ColorMatrixColorFilter cachedFilter = null;

    public void setNegative(boolean n) {
        negative = n;
        dirty = true;
    }

    public void setGrayscale(boolean g) {
        grayscale = g;
        dirty = true;
    }

    public void setScale(int s) {
        if (s > 100) s = 100; else if (s < 0) s = 0;
        scale = s;
        dirty = true;
    }

    public void setBrightness(int b) {
        if (b > 100) b = 100; else if (b < -100) b = -100;
        brightness = b;
        dirty = true;
    }

    public void setContrast(int c) {
        if (c > 100) c = 100; else if (c < 0) c = 0;
        contrast = c;
        dirty = true;
    }

    public ColorMatrixColorFilter getColorFilter() {
        // A fresh instance is not dirty, so this returns null until a setter or copyFrom runs.
        if (!dirty) return cachedFilter;

        ColorMatrix cm = new ColorMatrix();
        dirty = false;
        boolean hasEffect = false;

        if (grayscale) {
            ColorMatrix stepMatrix = new ColorMatrix();
            stepMatrix.setSaturation(0);
            // postConcat applies each step after the previous ones, so the order is grayscale,
            // contrast, scale, negative, then brightness.
            cm.postConcat(stepMatrix);
            hasEffect = true;
        }

        if (contrast != 0) {
            // Example: contrast 50 gives c = 1.5 and o = (-0.75 + 0.5) * 255 = -63.75. Mid-gray
            // 127.5 stays fixed, since 1.5 * 127.5 - 63.75 = 127.5.
            float c = (float) contrast / 100 + 1;
            float o = (-0.5f * c + 0.5f) * 255;
            cm.postConcat(new ColorMatrix(new float[] {
                    c, 0, 0, 0, o,
                    0, c, 0, 0, o,
                    0, 0, c, 0, o,
                    0, 0, 0, 1, 0
            }));
            hasEffect = true;
        }

        if (scale != 0) {
            // Example: scale 50 gives a factor of 2 and scale 100 gives 3. Each color channel is
            // multiplied, and alpha is untouched.
            float scaleFactor = (float) scale / 50 + 1;
            cm.postConcat(new ColorMatrix(new float[] {
                    scaleFactor, 0, 0, 0, 0,
                    0, scaleFactor, 0, 0, 0,
                    0, 0, scaleFactor, 0, 0,
                    0, 0, 0, 1, 0
            }));
            hasEffect = true;
        }

        if (negative) {
            // Maps each color channel x to 255 - x.
            cm.postConcat(new ColorMatrix(new float[] {
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0
            }));
            hasEffect = true;
        }

        if (brightness != 0) {
            // An offset in channel units; for example, 20 adds 20 to red, green and blue.
            float b = (float) brightness;
            cm.postConcat(new ColorMatrix(new float[] {
                    1, 0, 0, 0, b,
                    0, 1, 0, 0, b,
                    0, 0, 1, 0, b,
                    0, 0, 0, 1, 0
            }));
            hasEffect = true;
        }

        if (hasEffect) {
            cachedFilter = new ColorMatrixColorFilter(cm);
        } else {
            cachedFilter = null;
        }

        return cachedFilter;
    }

    public ImageFilterSettings() {
        // 초기화는 필드 선언에서 이미 완료됨
    }

    public ImageFilterSettings(ImageFilterSettings s) {
        copyFrom(s);
    }

    public void copyFrom(ImageFilterSettings s) {
        this.label = s.label;
        this.negative = s.negative;
        this.grayscale = s.grayscale;
        this.brightness = s.brightness;
        this.contrast = s.contrast;
        this.scale = s.scale;
        // The cached filter is not copied. The dirty flag makes the next getColorFilter build one
        // from these values.
        this.dirty = true;
    }
}
