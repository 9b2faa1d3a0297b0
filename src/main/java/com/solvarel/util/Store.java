package com.solvarel.util;

/**
 * Adds nothing to org.pelvera.util.Store; it gives the type a name in this package.
 */
public interface Store 
    extends org.pelvera.util.Store {
}
