/*
 * Declares a second activity that keeps the default platform Activity behavior.
 */
package com.drabera;

import android.app.Activity;

public class BlankActivity2 extends Activity {}
