/*
 * Holds a shared one-element array of a theme attribute resource id.
 */
package app.phrase;

public abstract class ThemeAttrs {
    public static final int[] THEME_ATTRS = {2130969400};
}
