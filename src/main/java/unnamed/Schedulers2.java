/*
 * Exposes five Schedulers2 constants, built by HandleKt.fromId from ids 0 to 4, on a shared
 * Companion whose getDefault returns ONE.
 */
package unnamed;

public interface Schedulers2 {

    public static final Companion Companion = new Companion();


    public static final class Companion {

        public static final Schedulers2 ZERO = HandleKt.fromId(0);

        public static final Schedulers2 ONE = HandleKt.fromId(1);

        public static final Schedulers2 TWO = HandleKt.fromId(2);

        public static final Schedulers2 THREE = HandleKt.fromId(3);

        public static final Schedulers2 FOUR = HandleKt.fromId(4);


        public final Schedulers2 getDefault() {
            return ONE;
        }
    }
}
