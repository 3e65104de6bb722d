/*
 * Declares an empty package-private class with no declared members.
 */
package app.property;

class EmptyHolder {
}
