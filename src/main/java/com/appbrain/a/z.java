/*
 * An abstract class with no members of its own that implements aa.b.
 */
package com.appbrain.a;

public abstract class z implements aa.b {}
