package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;

public interface z97 {
    boolean b();

    int c(String name);

    int d();

    String e(int index);

    List f(int index);

    z97 g(int index);

    List getAnnotations();

    ea7 getKind();

    String h();

    boolean i(int index);

    boolean isInline();

    /**
     * Static fallbacks: a returns CollectionsKt.emptyList(), while b and c always return false, whatever descriptor
     * is passed.
     */
    abstract class a {
        public static List a(z97 descriptor) {
            return CollectionsKt.emptyList();
        }

        public static boolean b(z97 descriptor) {
            return false;
        }

        public static boolean c(z97 descriptor) {
            return false;
        }
    }
}
