/*
 * Wraps another e32 and passes each call, with its arguments and result, straight through to it.
 * Subclasses extend this and override only the calls they need to change.
 */
package unnamed;

import java.io.IOException;

/**
 * An {@link e32} that forwards all methods to another {@link e32}.
 */
public abstract class bq2 implements e32 {

    /**
     * The wrapped target that receives every call, set once by the constructor.
     */
    public final e32 input;
    
    /**
     * Stores the given input as is, with no null check.
     */
    public bq2(e32 input) {
        this.input = input;
    }

    /**
     * Each method calls input rather than this. Overriding one method in a subclass therefore
     * leaves the others going straight to input: overriding read does not change readFully.
     */
    @Override
    public int b(int length) throws IOException {
        return input.b(length);
    }

    @Override
    public boolean c(int length, boolean allowEndOfInput) throws IOException {
        return input.c(length, allowEndOfInput);
    }

    @Override
    public boolean d(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        return input.d(target, offset, length, allowEndOfInput);
    }

    @Override
    public void e() {
        input.e();
    }

    @Override
    public boolean f(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        return input.f(target, offset, length, allowEndOfInput);
    }

    @Override
    public long getLength() {
        return input.getLength();
    }

    @Override
    public long getPosition() {
        return input.getPosition();
    }

    @Override
    public long h() {
        return input.h();
    }

    @Override
    public void i(int length) throws IOException {
        input.i(length);
    }

    @Override
    public int j(byte[] target, int offset, int length) throws IOException {
        return input.j(target, offset, length);
    }

    @Override
    public void k(int length) throws IOException {
        input.k(length);
    }

    @Override
    public boolean l(int length, boolean allowEndOfInput) throws IOException {
        return input.l(length, allowEndOfInput);
    }

    @Override
    public void m(byte[] target, int offset, int length) throws IOException {
        input.m(target, offset, length);
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        return input.read(target, offset, length);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        input.readFully(target, offset, length);
    }
}
