package cn.welsadex.course.common.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Blurs a bitmap with a triangle-weighted kernel of the given radius (a weight of r + 1 at the
 * centre falling to 1 at distance r), made of two box passes per direction. Rows and then
 * columns are split into one band per processor on BitmapTransformer.EXECUTOR. Edge pixels are
 * repeated outward. The source is left as it is; a radius below 1 returns a plain copy.
 */
class DefaultBitmapTransform implements BitmapTransform {

    @Override
    public Bitmap apply(Bitmap source, float param) {
        final int radius = Math.round(param);
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        if (radius >= 1) {
            final int[] buffer = new int[width * height];
            runBands(height, new Pass(pixels, buffer, width, height, true, radius));
            runBands(width, new Pass(buffer, pixels, width, height, false, radius));
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void runBands(int lines, final Pass pass) {
        int bands = Math.max(1, Math.min(BitmapTransformer.CPU_COUNT, lines));
        List<Future<Void>> futures = new ArrayList<Future<Void>>(bands);
        for (int i = 0; i < bands; i++) {
            final int from = lines * i / bands;
            final int to = lines * (i + 1) / bands;
            futures.add(BitmapTransformer.EXECUTOR.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    pass.run(from, to);
                    return null;
                }
            }));
        }
        try {
            for (Future<Void> future : futures) {
                future.get();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Blurs whole rows (horizontal) or whole columns of src into dst.
     */
    private static final class Pass {
        final int[] src;
        final int[] dst;
        final int width;
        final int height;
        final boolean horizontal;
        final int radius;

        Pass(int[] src, int[] dst, int width, int height, boolean horizontal, int radius) {
            this.src = src;
            this.dst = dst;
            this.width = width;
            this.height = height;
            this.horizontal = horizontal;
            this.radius = radius;
        }

        void run(int from, int to) {
            int length = horizontal ? width : height;
            int step = horizontal ? 1 : width;
            int[] line = new int[length];
            int[] temp = new int[length];
            for (int i = from; i < to; i++) {
                int start = horizontal ? i * width : i;
                for (int k = 0; k < length; k++) {
                    line[k] = src[start + k * step];
                }
                // A box over [k - r, k] and then one over [k, k + r] convolve to the triangle
                // over [k - r, k + r].
                box(line, temp, radius, 0);
                box(temp, line, 0, radius);
                for (int k = 0; k < length; k++) {
                    dst[start + k * step] = line[k];
                }
            }
        }

        /**
         * Averages each pixel over [k - back, k + ahead] with a running sum per channel.
         */
        private static void box(int[] in, int[] out, int back, int ahead) {
            int n = in.length;
            int size = back + ahead + 1;
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -back; k <= ahead; k++) {
                int p = in[clamp(k, n)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int k = 0; k < n; k++) {
                out[k] = (int) (a / size) << 24 | (int) (r / size) << 16 | (int) (g / size) << 8
                        | (int) (b / size);
                int add = in[clamp(k + ahead + 1, n)];
                int remove = in[clamp(k - back, n)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }

        private static int clamp(int k, int n) {
            return k < 0 ? 0 : (k >= n ? n - 1 : k);
        }
    }
}
