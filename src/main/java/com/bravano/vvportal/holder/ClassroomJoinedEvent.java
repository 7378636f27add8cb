package com.bravano.vvportal.holder;

/**
 * Posted after the user joined a classroom.
 */
public class ClassroomJoinedEvent {
}
