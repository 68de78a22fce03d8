/*
 * Produces yk5.a results from a v53 and t53, or a default.
 */
package unnamed;

public interface ResultFactory {
   yk5.a create(v53 playlist, t53 related);

   yk5.a getDefaultResult();
}
