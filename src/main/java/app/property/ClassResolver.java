package app.property;

/**
 * Finds a class by name, for the parts of the app that are reached by reflection.
 */
public class ClassResolver {
    public static Class<?> resolve(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(name);
        }
    }
}
