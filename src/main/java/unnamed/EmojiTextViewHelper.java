/*
 * Adds emoji processing to a TextView by appending an EmojiInputFilter to its input filters and
 * wrapping its TransformationMethod in an EmojiTransformationMethod. When disabled, it removes
 * both again. The outer class picks one of two strategies at construction and forwards every call
 * to it. EmojiTextViewHelperImpl changes the TextView directly. EmojiTextViewHelperGuarded wraps
 * an Impl and, while EmojiCompat is not configured, returns inputs untouched and only records the
 * enabled flag. setEnabled on the Impl rewrites the view's transformation first and its filters
 * second.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextViewHelper {
    /**
     * Chosen once in the constructor and never replaced.
     */
    public final EmojiTextViewHelperBase helper;

    public EmojiTextViewHelper(TextView textView, boolean z) {
        Preconditions2.checkNotNull(textView, "textView cannot be null");
        // When z is false, the guarded strategy is used and nothing is changed until EmojiCompat
        // is configured; when z is true, the Impl acts immediately.
        if (!z) {
            this.helper = new EmojiTextViewHelperGuarded(textView);
        } else {
            this.helper = new EmojiTextViewHelperImpl(textView);
        }
    }

    public InputFilter[] filterInputFilters(InputFilter[] inputFilters) {
        return helper.filterInputFilters(inputFilters);
    }

    public boolean isEnabled() {
        return helper.isEnabled();
    }

    public void updateTransformation(boolean reapply) {
        helper.updateTransformation(reapply);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return helper.wrapTransformationMethod(transformationMethod);
    }

    public static class EmojiTextViewHelperGuarded extends EmojiTextViewHelperBase {
        public final EmojiTextViewHelperImpl helper;

        public EmojiTextViewHelperGuarded(TextView textView) {
            helper = new EmojiTextViewHelperImpl(textView);
        }

        @Override
        public InputFilter[] filterInputFilters(InputFilter[] inputFilters) {
            // With EmojiCompat unconfigured, the filters array is returned as given, with no
            // EmojiInputFilter added or removed.
            if (isEmojiSupportMissing()) {
                return inputFilters;
            }
            return helper.filterInputFilters(inputFilters);
        }

        @Override
        public boolean isEnabled() {
            return helper.isEnabled();
        }

        @Override
        public void updateTransformation(boolean update) {
            if (isEmojiSupportMissing()) {
                return;
            }
            helper.updateTransformation(update);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // While EmojiCompat is unconfigured, only the flag is stored, so a later call that
            // reaches the Impl applies the remembered state.
            if (isEmojiSupportMissing()) {
                helper.setEnabledInternal(enabled);
            } else {
                helper.setEnabled(enabled);
            }
        }

        @Override
        public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (isEmojiSupportMissing()) {
                return transformationMethod;
            }
            return helper.wrapTransformationMethod(transformationMethod);
        }

        public final boolean isEmojiSupportMissing() {
            // Checked on every call rather than cached, so the guard stops skipping work as soon
            // as EmojiCompat becomes configured.
            return !androidx.emoji2.text.EmojiCompat.isConfigured();
        }
    }

    public static class EmojiTextViewHelperImpl extends EmojiTextViewHelperBase {
        /**
         * One filter instance per helper; addEmojiInputFilter looks for this exact instance by
         * identity.
         */
        public final EmojiInputFilter emojiFilter;
        public final TextView textView;
        /**
         * Starts true; filterInputFilters and wrapTransformationMethod read it to choose between
         * adding and removing.
         */
        public boolean enabled;

        public EmojiTextViewHelperImpl(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        @Override
        public InputFilter[] filterInputFilters(InputFilter[] inputFilters) {
            if (!enabled) {
                return removeEmojiInputFilters(inputFilters);
            }
            return addEmojiInputFilter(inputFilters);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void updateTransformation(boolean update) {
            // False does nothing; true rewraps or unwraps the view's current transformation
            // according to the flag.
            if (update) {
                updateTransformation();
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            // The transformation is updated before the filters, and both read the flag just set.
            updateTransformation();
            updateFilters();
        }

        @Override
        public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapTransformationMethod2(transformationMethod);
            }
            return unwrapTransformationMethod(transformationMethod);
        }

        public final InputFilter[] addEmojiInputFilter(InputFilter[] inputFilters) {
            int length = inputFilters.length;
            for (int i = 0; i < length; ++i) {
                // This is an identity check, so a different EmojiInputFilter already in the array
                // does not stop this one being appended. Example: [A, emojiFilter] is returned
                // unchanged, and [A, B] becomes [A, B, emojiFilter].
                if (inputFilters[i] == emojiFilter) {
                    return inputFilters;
                }
            }
            InputFilter[] filters = new InputFilter[inputFilters.length + 1];
            System.arraycopy(inputFilters, 0, filters, 0, length);
            filters[length] = emojiFilter;
            return filters;
        }

        /**
         * Maps each index that holds any EmojiInputFilter, not only this helper's, to that filter;
         * the capacity of 1 is only an initial size.
         */
        public final SparseArray getEmojiFilters(InputFilter[] inputFilters) {
            SparseArray filters = new SparseArray(1);
            for (int i = 0; i < inputFilters.length; ++i) {
                InputFilter inputFilter = inputFilters[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    filters.put(i, (Object) inputFilter);
                }
            }
            return filters;
        }

        public final InputFilter[] removeEmojiInputFilters(InputFilter[] inputFilters) {
            SparseArray sparseArray = getEmojiFilters(inputFilters);
            if (sparseArray.size() == 0) {
                return inputFilters;
            }
            int inputFiltersSize = inputFilters.length;
            // Example: [A, E1, B, E2] has emoji filters at indexes 1 and 3, so the result has
            // length 2 and holds [A, B] in their original order.
            InputFilter[] filters = new InputFilter[inputFilters.length - sparseArray.size()];
            int j = 0;

            for (int i = 0; i < inputFiltersSize; ++i) {
                // indexOfKey is negative for indexes absent from the map, which are the filters to
                // keep.
                if (sparseArray.indexOfKey(i) < 0) {
                    filters[j] = inputFilters[i];
                    ++j;
                }
            }
            return filters;
        }

        /**
         * Sets the flag without touching the TextView; the guarded path uses this while
         * EmojiCompat is unconfigured.
         */
        public void setEnabledInternal(boolean enabled) {
            this.enabled = enabled;
        }

        public final TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            // Returns the transformation the emoji wrapper was built around; anything else passes
            // through unchanged.
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod();
            }
            return transformationMethod;
        }

        public final void updateFilters() {
            // Writes back the result of adding or removing, based on the view's current filters,
            // so repeated calls do not stack extra emoji filters.
            InputFilter[] filters = textView.getFilters();
            InputFilter[] filteredFilters = filterInputFilters(filters);
            textView.setFilters(filteredFilters);
        }

        public void updateTransformation() {
            TransformationMethod method = wrapTransformationMethod(textView.getTransformationMethod());
            textView.setTransformationMethod(method);
        }

        public final TransformationMethod wrapTransformationMethod2(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // A method that is already wrapped is returned as is, so wrapping twice has no
                // further effect.
                return transformationMethod;
            }
            // Password transformations are never wrapped, so masked text is left out of emoji
            // processing.
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }
    }

    public abstract static class EmojiTextViewHelperBase {
        public abstract InputFilter[] filterInputFilters(InputFilter[] inputFilters);

        public abstract boolean isEnabled();

        public abstract void setEnabled(boolean enabled);

        public abstract void updateTransformation(boolean update);

        public abstract TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod);
    }
}
