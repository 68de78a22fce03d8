package ai.belmetor.survey.ui.survey.rateus;

/** Store-rating prompt page type; closing it reports onRateUsClosed. */
public abstract class RateUsPromptFragment extends RateUsFragment {
}
