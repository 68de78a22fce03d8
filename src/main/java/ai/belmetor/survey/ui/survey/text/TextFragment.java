package ai.belmetor.survey.ui.survey.text;

/**
 * This class represents the text survey type fragment.
 */
public class TextFragment extends BaseTextFragment {
}
