/*
 * Declares Order as a type with no members, returned by Cart's preOrder methods.
 */
package com.solvarel.util;

public interface Order {
}
