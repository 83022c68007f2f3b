/*
 * Declares the common type that all list rows in Config share.
 */
package com.norvotia.bbc.common;

public interface Item {
	boolean isSection();
}
