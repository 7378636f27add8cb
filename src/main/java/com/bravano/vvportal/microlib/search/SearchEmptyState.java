/*
 * An empty class with no fields, constructors or methods of its own.
 */
package com.bravano.vvportal.microlib.search;

public class SearchEmptyState {
}
