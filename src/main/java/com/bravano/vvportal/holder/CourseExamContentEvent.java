package com.bravano.vvportal.holder;

/**
 * Posted when a course exam changed its content; the course detail page reloads its progress.
 */
public class CourseExamContentEvent {
}
