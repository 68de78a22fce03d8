/*
 * Creates a SingletonHolderImpl on the first getInstance call and returns that same stored
 * instance afterwards.
 */
package unnamed;

public abstract class SingletonHolder {
    public static SingletonHolder instance;

    public static SingletonHolder getInstance() {
        SingletonHolder sSingleton = instance;
        if (sSingleton == null) {
            sSingleton = new SingletonHolderImpl();
            instance = sSingleton;
        }
        return sSingleton;
    }
}
