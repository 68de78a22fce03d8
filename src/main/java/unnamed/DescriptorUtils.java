/*
 * Finds the serial descriptor of the class a descriptor refers to: getClassIdOf looks through
 * ClassTypeDescriptor wrappers for a class id, and findClassDescriptor resolves that id in a
 * module, returning null when either step finds nothing.
 */
package unnamed;

public abstract class DescriptorUtils {
    public static final ClassId getClassIdOf(SerialDescriptor serialDescriptor) {
        if (serialDescriptor instanceof ClassTypeDescriptor) {
            return getClassIdOf(((ClassTypeDescriptor) serialDescriptor).getSerialDescriptor());
        }
        return null;
    }

    public static final SerialDescriptor findClassDescriptor(ModuleDescriptor moduleDescriptor, SerialDescriptor descriptor) {
        ClassResolution classResolutionResolveClass;
        ClassId classIdOf = getClassIdOf(descriptor);
        if (classIdOf == null || (classResolutionResolveClass = ModuleDescriptor.resolveClass$default(moduleDescriptor, classIdOf, null, 2, null)) == null) {
            return null;
        }
        return classResolutionResolveClass.getDescriptor();
    }
}
