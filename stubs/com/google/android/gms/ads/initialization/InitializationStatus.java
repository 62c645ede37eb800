// Stand-in for Google Mobile Ads' InitializationStatus: the completion status handed to
// OnInitializationCompleteListener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

/**
 * The real one also has getAdapterStatusMap().
 */
public interface InitializationStatus {
}
