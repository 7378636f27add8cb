package com.bravano.vvportal.multimedia.playlist;

/**
 * An entry of a course's playlist tree: a unit or one of its lessons.
 */
public interface PlaylistItem {
}
