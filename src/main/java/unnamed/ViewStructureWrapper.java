/*
 * Holds a ViewStructure and forwards text, id, dimension, class-name and content-description
 * setters and the extras getter to it. Each instance method casts the stored structure back and
 * calls the matching static helper in nested class a, which calls the ViewStructure method
 * directly. The helpers in a can be used without a wrapper.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewStructure;

public class ViewStructureWrapper{
	/**
	 * Stored as Object but set only from a ViewStructure, so every cast back succeeds.
	 */
	public final Object structure;
	
	/**
	 * Wraps a ViewStructure.
	 *
	 * @param structure platform ViewStructure object to wrap
	 */
	public static ViewStructureWrapper wrap(final ViewStructure structure) {
		return new ViewStructureWrapper(structure);
	}
	
	public ViewStructureWrapper(ViewStructure structure){
		this.structure = structure;
	}
	
	/**
	 * Static pass-throughs that each call exactly one ViewStructure method with the same
	 * arguments.
	 */
	public abstract static class a {
		/**
		 * Calls {@link ViewStructure#getExtras()}.
		 */
		public static Bundle getExtras(final ViewStructure structure) {
			return structure.getExtras();
		}
		
		/**
		 * Calls {@link ViewStructure#setClassName(String)}.
		 */
		public static void setClassName(final ViewStructure structure, final String className) {
			structure.setClassName(className);
		}
		
		/**
		 * @see ViewStructure#setContentDescription(CharSequence)
		 */
		public static void setContentDescription(
			final ViewStructure structure,
			final CharSequence contentDescription) {
			structure.setContentDescription(contentDescription);
		}
		
		/**
		 * Calls {@link ViewStructure#setDimens(int, int, int, int, int, int)}.
		 */
		public static void setDimens(ViewStructure structure,
		                             int             left,
		                             int             top,
		                             int             scrollX,
		                             int             scrollY,
		                             int             width,
		                             int             height) {
			// Argument order is left, top, scrollX, scrollY, width, height, the same as
			// ViewStructure.setDimens.
			structure.setDimens(left, top, scrollX, scrollY, width, height);
		}
		
		/**
		 * Calls {@link ViewStructure#setId(int, String, String, String)}.
		 */
		public static void setId(ViewStructure structure,
		                         int           id,
		                         String        packageName,
		                         String        typeName,
		                         String        entryName) {
			// The id is passed with its resource package, type and entry names.
			structure.setId(id, packageName, typeName, entryName);
		}
		
		/**
		 * Calls {@link ViewStructure#setText(CharSequence)}.
		 */
		public static void setText(final ViewStructure structure, final CharSequence text) {
			structure.setText(text);
		}
		
	}
	
	public void setText(final CharSequence text) {
		a.setText((ViewStructure) structure, text);
	}
	
	public void setId(int id,
	                  String packageName,
	                  String typeName,
	                  String entryName) {
		a.setId((ViewStructure) structure, id, packageName, typeName, entryName);
	}
	
	public void setDimens(
		final int left,
		final int top,
		final int scrollX,
		final int scrollY,
		final int width,
		final int height) {
		a.setDimens(
			(ViewStructure) structure,
			left,
			top,
			scrollX,
			scrollY,
			width,
			height
		);
	}
	
	public void setContentDescription(final CharSequence contentDescription) {
		a.setContentDescription((ViewStructure) structure, contentDescription);
	}
	
	public void setClassName(final String className) {
		a.setClassName((ViewStructure) structure, className);
	}
	
	public Bundle getExtras() {
		// The Bundle comes straight from the structure, not a copy made here.
		return a.getExtras((ViewStructure) structure);
	}
	
	/**
	 * Gives back the wrapped object for calls the wrapper does not cover.
	 */
	public ViewStructure getStructure() {
		return (ViewStructure) structure;
	}
}
