/*
 * Empty EventBus event; posting it makes DictActivity open the search fragment.
 */
package com.bravano.vvportal.dict.event;

public class SearchEvent {
}
