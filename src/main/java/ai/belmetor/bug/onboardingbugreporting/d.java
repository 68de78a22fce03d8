package ai.belmetor.bug.onboardingbugreporting;

import java.io.Serializable;

/**
 * One page of the welcome message: an image, a title and a text; a live page is the single page
 * of the live welcome message.
 */
public final class d implements Serializable {
    public final int image;
    public final String title;
    public final String text;
    public final boolean live;

    private d(int image, String title, String text, boolean live) {
        this.image = image;
        this.title = title;
        this.text = text;
        this.live = live;
    }

    public static d X0(int image, String title, String text) {
        return new d(image, title, text, false);
    }

    public static d Y0(int image, String title, String text, boolean live) {
        return new d(image, title, text, live);
    }
}
