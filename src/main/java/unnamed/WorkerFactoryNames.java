/*
 * Holds a tag made once by NameProvider2.createTag from "WorkerFactory" at class load; the getter
 * returns it.
 */
package unnamed;

public abstract class WorkerFactoryNames {
    public static final String workerFactoryName;

    static {
        String tag = NameProvider2.createTag("WorkerFactory");
        workerFactoryName = tag;
    }

    public static final String getWorkerFactoryName() {
        return workerFactoryName;
    }

}
