/*
 * Status values: a Code that carries an int, or the stateless Busy and Idle markers.
 */
package unnamed;

public abstract class Status {

    public static class Code extends Status {
        public final int code;

        public Code(int i) {
            this.code = i;
        }
    }

    public static class Busy extends Status {
    }

    public static class Idle extends Status {
    }
}
