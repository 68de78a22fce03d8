/*
 * Concrete thanks page that adds nothing to BaseThanksPageFragment.
 */
package ai.belmetor.survey.ui.survey.thankspage;

public class ThanksPageFragment extends BaseThanksPageFragment {
}
