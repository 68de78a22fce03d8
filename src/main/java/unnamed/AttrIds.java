/*
 * Holds attribute resource ids as constants: one fixed numeric id and four luq_ names that take
 * their values from the survey colour attributes in the app's generated R.attr class.
 */
package unnamed;

/** Attribute resource id. */
public abstract class AttrIds {

  public static final int ATTR_ID = 2130969087;
  public static final int luq_unselected_background_color = com.dranerex.podcastguru.R.attr.ibg_survey_unselected_background_color;
  public static final int luq_selected_text_color = com.dranerex.podcastguru.R.attr.ibg_survey_selected_text_color;
  public static final int luq_unselected_text_color = com.dranerex.podcastguru.R.attr.ibg_survey_unselected_text_color;
  public static final int luq_unselected_icon_color = com.dranerex.podcastguru.R.attr.ibg_survey_unselected_icon_color;

}
