// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a plain line
// chart with only the members that the app's code uses.
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in draws no legend; it only keeps the switch.
 */
public class Legend extends ComponentBase {
}
