// Stand-in for UMP's FormError: what a failed consent request reports (the stand-in never fails).
package com.google.android.ump;

public class FormError {
}
