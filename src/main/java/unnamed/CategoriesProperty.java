/*
 * A CATEGORIES attribute whose text value is held as a CategoryList: setValue replaces the list by
 * parsing the string, and getValue renders it back through toString.
 */
package unnamed;

public class CategoriesProperty extends AttributeBase {
	public CategoryList categories = new CategoryList();

	public CategoriesProperty() {
		super("CATEGORIES", ItemType.getDefaultType());
	}

	@Override
	public final String getValue() {
		return this.getCategories().toString();
	}

	@Override
	public final void setValue(final String value) {
		this.categories = new CategoryList(value);
	}

	public final CategoryList getCategories() {
		return this.categories;
	}
}
