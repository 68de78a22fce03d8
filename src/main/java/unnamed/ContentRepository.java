/*
 * Implements Repository by delegating to injected collaborators: items come from the language
 * provider by locale, reset clears that provider and resets the event publisher, and stop releases
 * the provider.
 */
package unnamed;

import java.util.List;

public final class ContentRepository implements Repository {
  public final PreferredLanguageProvider preferredContentProvider;
  public final ContentEventPublisher contentEventPublisher;
  public final ContentStringProvider contentStringProvider;
  public final ErrorLogger logger;

  public ContentRepository(
      PreferredLanguageProvider preferredContentProvider,
      ContentEventPublisher contentEventPublisher,
      ContentStringProvider contentStringProvider,
      ErrorLogger logger) {
    this.preferredContentProvider = preferredContentProvider;
    this.contentEventPublisher = contentEventPublisher;
    this.contentStringProvider = contentStringProvider;
    this.logger = logger;
  }

  /**
   * A null list from the provider becomes ListFactory.emptyList(), so a missing list reaches
   * callers as an empty one; a non-null list is returned as is.
   */
  @Override
  public List getItems(String locale) {
    List items = preferredContentProvider.getItemsListByLocale(locale);
    return items == null ? ListFactory.emptyList() : items;
  }

  @Override
  public void reset() {
    preferredContentProvider.clear();
    contentEventPublisher.reset();
  }

  /**
   * Only the provider is released here; the event publisher keeps its state.
   */
  @Override
  public void stop() {
    preferredContentProvider.release();
  }
}
