/*
 * Holds one constant integer attribute identifier for the recyclerview package.
 */
package androidx.recyclerview;

public final class R$attr {
    public static final int recyclerViewStyle = 2130903847;
}
