/*
 * Implements PathCanvas by forwarding each call to a replaceable android.graphics.Canvas field.
 * setCanvas can point one drawer at different canvases between uses. Clip operations pass their
 * int op through toRegionOp before reaching the platform clip calls.
 */
package unnamed;

import android.graphics.Region;

public final class AndroidCanvasDrawer implements PathCanvas {
    /**
     * Starts with CanvasDefaults.initialCanvas(). Callers swap in the real target through
     * setCanvas.
     */
    public android.graphics.Canvas canvas = CanvasDefaults.initialCanvas();

    public final Region.Op toRegionOp(int i) {
        // Only the difference op maps to DIFFERENCE. Every other value, including unknown ones,
        // clips by INTERSECT.
        if (Defaults2.isSame(i, Defaults2.Companion.difference())) {
            return Region.Op.DIFFERENCE;
        }
        return Region.Op.INTERSECT;
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void drawRect(float f, float f2, float f3, float f4, Paint2 paint2) {
        android.graphics.Canvas canvas2 = this.canvas;
        android.graphics.Paint f5 = paint2.getNativePaint();
        canvas2.drawRect(f, f2, f3, f4, f5);
    }

    @Override
    public void enableBarrier() {
        CanvasBarrierHelper.INSTANCE.insertBarrier(canvas, true);
    }

    @Override
    public void disableBarrier() {
        CanvasBarrierHelper.INSTANCE.insertBarrier(canvas, false);
    }

    @Override
    public void clipPath(Path2 path2, int i) {
        android.graphics.Canvas canvas2 = this.canvas;
        // Only a NativePath carries a platform Path. Any other implementation is reported and no
        // clip is applied, so later drawing stays unclipped.
        if (!(path2 instanceof NativePath)) {
            Diagnostics.reportError("Unable to obtain android.graphics.Path");
            return;
        }
        canvas2.clipPath(((NativePath) path2).getPath(), toRegionOp(i));
    }

    @Override
    public void translate(float v, float v1) {
        this.canvas.translate(v, v1);
    }

    @Override
    public void clipRect(float v, float v1, float v2, float v3, int i) {
        this.canvas.clipRect(v, v1, v2, v3, toRegionOp(i));
    }

    public final android.graphics.Canvas getCanvas() {
        return canvas;
    }

    public final void setCanvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }
}
