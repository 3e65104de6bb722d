/*
 * Empty public class with no members and no behavior.
 */
package app.property;

public class Placeholder2 {
}
