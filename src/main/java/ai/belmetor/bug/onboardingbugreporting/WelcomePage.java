package ai.belmetor.bug.onboardingbugreporting;

import java.io.Serializable;

/**
 * One page of the welcome message: an image, a title and a text; a live page is the single page
 * of the live welcome message.
 */
public final class WelcomePage implements Serializable {
    public final int image;
    public final String title;
    public final String text;
    public final boolean live;

    private WelcomePage(int image, String title, String text, boolean live) {
        this.image = image;
        this.title = title;
        this.text = text;
        this.live = live;
    }

    public static WelcomePage create(int image, String title, String text) {
        return new WelcomePage(image, title, text, false);
    }

    public static WelcomePage create(int image, String title, String text, boolean live) {
        return new WelcomePage(image, title, text, live);
    }
}
