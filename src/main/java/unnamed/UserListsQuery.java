/*
 * Builds and parses a GraphQL query that fetches one user's lists, with paging and sort arguments
 * taken from an EpisodeFilter. buildQuery assembles the query text from fixed lines, inserts the
 * arguments from buildArguments and substitutes the escaped username. parseData then reads the
 * lists object under user from the response data.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListsQuery extends PodchaserQueryTask {
   public final EpisodeFilter filter;
   public final String username;

   public UserListsQuery(Context context, String token, String username, EpisodeFilter filter) {
      super("get_lists_for_user", context, token);
      this.filter = filter;
      this.username = username;
   }

   private String buildArguments() {
      ArrayList arguments = new ArrayList();
      // The filter must not be null; each argument appears only when its value is set, and an
      // unset filter gives "", so the query sends "lists" with no argument list.
      if (this.filter.getFirst() != null) {
         // Locale.US keeps the digits in ASCII form whatever the device locale is.
         arguments.add(String.format(Locale.US, "first: %d", this.filter.getFirst()));
      }

      if (this.filter.getPage() != null) {
         arguments.add(String.format(Locale.US, "page: %d", this.filter.getPage()));
      }

      if (this.filter.getSortDirection() != null) {
         String direction;
         // Sorting is always by like count; only the direction comes from the filter. Any
         // direction other than ASC maps to DESCENDING.
         if (this.filter.getSortDirection() == SortDirection.ASC) {
            direction = "ASCENDING";
         } else {
            direction = "DESCENDING";
         }

         arguments.add(String.format("sort: { sortBy: LIKE_COUNT, direction: %s }", direction));
      }

      // Arguments are joined with commas and no spaces, so first 10 and page 2 give "first:
      // 10,page: 2".
      return StringUtils.join(arguments, ",");
   }

   @Override
   public String buildQuery() {
      String template = StringUtils.join(new String[]{"query {", "  user(", "    username: \"%s\"", "  ) {", "      lists" + PodcastJsonUtils.argumentList(this.buildArguments()) + " {", "        paginatorInfo {", "          count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total", "        }", "        data {", "          id, title, updatedAt, likeCount, description", "          owners(first: 10) {", "            data {", "              id, username, displayName, profileImageUrl", "            }", "          }", "          items(first: 8) {", "            data {", "              item {", "                __typename", "                ... on Podcast {", "                  imageUrl", "                }", "                ... on Episode {", "                  imageUrl", "                }", "              }", "            }", "          }", "        }", "      }", "  }", "}"}, "\n");
      // The template has a single %s, inside quotes. The username is escaped before it is
      // substituted, so a quote in it does not end the string literal.
      return String.format(template, TextFormats.escapeJava(this.username));
   }

   @Override
   public ItemsHolder parseData(JSONObject data) throws JSONException {
      // parseData expects a user object containing a lists object; a missing key throws
      // JSONException.
      return PodcastJsonUtils.parseLists(data.getJSONObject("user").getJSONObject("lists"));
   }
}
