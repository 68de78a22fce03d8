package unnamed;

/**
 * Web view trace settings: limits, a position and scale, plus running and enabled state.
 */
public interface WebViewTraceConfigProvider {
    public int getLimit();

    public int getCount();

    public float getScale();

    public int getPosition();

    public boolean isRunning();

    public void reset();

    public void setActive(boolean active);

    public void setCount(int count);

    public void setEnabled(boolean enabled);

    public void setLimit(int limit);

    public void setScale(float scale);

    public void setPosition(int position);

    public boolean isEnabled();
}
