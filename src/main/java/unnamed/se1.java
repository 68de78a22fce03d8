/*
 * Shared ViewModel factory that hands every requested model class to on3.a.a and returns its
 * result.
 */
package unnamed;

public final class se1 implements androidx.lifecycle.ViewModelProvider.Factory {
    public static final se1 b = new se1();

    @Override
    public rv8 b(Class modelClass) {
        return on3.a.a(modelClass);
    }
}
