/*
 * Runs a bitmap through a list of operations in list order, each output feeding the next step.
 */
package ai.belmetor.library.sessionreplay.bitmap.processor;

import ai.belmetor.library.Transformer;
import ai.belmetor.library.sessionreplay.bitmap.operations.BitmapOperation;

import android.graphics.Bitmap;

import java.util.List;

public class BitmapPipeline implements Transformer {
    private final List operations;

    @Override
    public Object transform(Object input) {
        return processFrame((Bitmap) input);
    }

    public BitmapPipeline(List operations) {
        this.operations = operations;
    }

    /**
     * An empty list returns the input; elements are cast to BitmapOperation, so any other element
     * type throws ClassCastException.
     */
    public Bitmap processFrame(Bitmap bitmap) {
        for (Object op : operations) {
            bitmap = ((BitmapOperation) op).apply(bitmap);
        }
        return bitmap;
    }
}
