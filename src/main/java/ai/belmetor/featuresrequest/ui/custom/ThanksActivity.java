package ai.belmetor.featuresrequest.ui.custom;

import ai.belmetor.bug.view.BelmetorThanksActivity;

/** The thank-you screen after a feature request was posted. */
public class ThanksActivity extends BelmetorThanksActivity {
}
