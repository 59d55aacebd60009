package app.core.animation;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.nio.ByteBuffer;

/**
 * The frames of an animated GIF page. read() parses the file; the image view moves frameIndex
 * and redraws getCurrentFrame(), which renders each frame into the same bitmap.
 */
public class AnimatedFrames implements GifDecoder.BitmapProvider {
    public int frameCount = 0;
    // The view advances before it draws, so the first frame shown is frame 0.
    public int frameIndex = -1;
    public StandardGifDecoder decoder = null;
    public Bitmap frame = null;
    public int drawnIndex = -1;

    public void read(byte[] data) throws Exception {
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new Exception("not a GIF");
        }
        decoder = new StandardGifDecoder(this, header, ByteBuffer.wrap(data));
        frameCount = decoder.getFrameCount();
    }

    public Bitmap getCurrentFrame() {
        if (decoder == null || frameIndex < 0 || frameIndex >= frameCount) {
            return null;
        }
        if (frameIndex == drawnIndex) {
            return frame;
        }
        // Frames build on the ones before them, so they are decoded in order from the last drawn.
        if (frameIndex < decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        Bitmap next = null;
        while (decoder.getCurrentFrameIndex() != frameIndex) {
            decoder.advance();
            if (next != null) {
                next.recycle();
            }
            next = decoder.getNextFrame();
        }
        if (next == null) {
            return null;
        }
        int width = next.getWidth(), height = next.getHeight();
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        int[] pixels = new int[width * height];
        next.getPixels(pixels, 0, width, 0, 0, width, height);
        frame.setPixels(pixels, 0, width, 0, 0, width, height);
        next.recycle();
        drawnIndex = frameIndex;
        return frame;
    }

    /**
     * Milliseconds to show the current frame.
     */
    public int getCurrentDelay() {
        if (decoder == null || frameIndex < 0 || frameIndex >= frameCount) {
            return 0;
        }
        return decoder.getDelay(frameIndex);
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return new byte[size];
    }

    @Override
    public void release(byte[] bytes) {
    }

    @Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }

    @Override
    public void release(int[] array) {
    }
}
