/*
 * Builds a StackTraceElement for a continuation from its DebugMetadata annotation. getLabel reads
 * the class's "label" field by reflection. getStackTraceElement uses that value minus one as an
 * index into the annotation's l() array to find a line number. It prefixes the class name with the
 * module name when one is found.
 */
package unnamed;

import java.lang.reflect.Field;

public abstract class DebugMetadataKt {
   public static final DebugMetadata getDebugMetadataAnnotation(BaseContinuationImpl continuation) {
      return continuation.getClass().getAnnotation(DebugMetadata.class);
   }

   public static final int getLabel(BaseContinuationImpl continuation) {
      try {
         Field labelField = continuation.getClass().getDeclaredField("label");
         labelField.setAccessible(true);
         Object value = labelField.get(continuation);
         Integer boxedLabel;
         if (value instanceof Integer) {
            boxedLabel = (Integer)value;
         } else {
            boxedLabel = null;
         }

         int label;
         if (boxedLabel != null) {
            label = boxedLabel;
         } else {
            label = 0;
         }

         // A stored 0 or a non-Integer value gives -1, which getStackTraceElement treats as no
         // line number. A label of 3 picks l()[2].
         return label - 1;
      } catch (Exception e) {
         // A missing field or denied access also yields -1, so the line number stays -1.
         return -1;
      }
   }

   public static final StackTraceElement getStackTraceElement(BaseContinuationImpl continuation) {
      int lineNumber = -1;
      continuation.getClass();
      DebugMetadata metadata = getDebugMetadataAnnotation(continuation);
      if (metadata == null) {
         return null;
      } else if (metadata.v() < 1) {
         return null;
      } else {
         int label = getLabel(continuation);
         if (label >= 0) {
            lineNumber = metadata.l()[label];
         }

         String moduleName = ModuleNameRetriever.INSTANCE.getModuleName(continuation);
         String declaringClass;
         if (moduleName == null) {
            declaringClass = metadata.c();
         } else {
            // For example, module "app" and class "a.B" give "app/a.B".
            StringBuilder builder = new StringBuilder(moduleName);
            builder.append('/');
            builder.append(metadata.c());
            declaringClass = builder.toString();
         }

         return new StackTraceElement(declaringClass, metadata.m(), metadata.f(), lineNumber);
      }
   }
}
