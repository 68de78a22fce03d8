/*
 * Lazily created, process-wide holder of three strings that all start empty; only current can be
 * read back, and the getter and the setters other than setSecond synchronize on the instance.
 */
package ai.belmetor.library.tracking;

public class SessionInfoHolder {

    private static SessionInfoHolder instance;

    private SessionInfoHolder() {
    }

    /**
     * synchronized makes concurrent first calls share a single instance.
     */
    public static synchronized SessionInfoHolder getInstance() {
        if (instance == null) instance = new SessionInfoHolder();
        return instance;
    }

    private String first = "";
    private String second = "";
    private String current = "";


    public synchronized String getCurrent() {
        return current;
    }

    public synchronized void setCurrent(String current) {
        this.current = current;
    }

    public void setSecond(String second){
        this.second = second;
    }

    public synchronized void setFirst(String first) {
        this.first = first;
    }
}
