package ai.belmetor.library.core.plugin;

/** An SDK feature module; state 1 while one of its screens is showing, 0 otherwise. */
public abstract class Plugin {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
