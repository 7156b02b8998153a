// Stand-in for the Crashlytics kit of the Fabric crash-reporting service, which is not available
// here. It does nothing; Fabric only keeps it.
package com.crashlytics.android;

public class Crashlytics {
}
