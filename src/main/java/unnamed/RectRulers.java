/*
 * Holds four ruler objects created in the constructor and returns them through the interface
 * getters: getLeft and getRight give the r fields, and a() and b() give the fields named top and
 * bottom. The fields are public and mutable, so each getter returns whatever the field holds when
 * it is called.
 */
package unnamed;

import androidx.compose.ui.layout.r;

public final class RectRulers implements androidx.compose.ui.layout.l {
    public final String label;
    public r leftRuler;
    public androidx.compose.ui.layout.c top;
    public r rightRuler;
    public androidx.compose.ui.layout.c bottom;

    public RectRulers(String label) {
        this.label = label;
        this.leftRuler = new r();
        this.top = new androidx.compose.ui.layout.c();
        this.rightRuler = new r();
        this.bottom = new androidx.compose.ui.layout.c();
    }

    @Override
    public androidx.compose.ui.layout.c a() {
        return this.top;
    }

    @Override
    public androidx.compose.ui.layout.c b() {
        return this.bottom;
    }

    @Override
    public r getLeft() {
        return this.leftRuler;
    }

    @Override
    public r getRight() {
        return this.rightRuler;
    }

    @Override
    public String toString() {
        // A null label falls back to Object's default toString. A label of "inset" gives
        // "RectRulers(inset)".
        return this.label != null ? "RectRulers(" + this.label + ')' : super.toString();
    }
}
