// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in draws no description; it only keeps the switch.
 */
public class Description extends ComponentBase {
}
