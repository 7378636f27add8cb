/*
 * Declares no fields or methods, so only the type itself distinguishes its instances.
 */
package com.bravano.vvportal.holder;

public class EmptyHolderH {
}
