// Stand-in for an androidx.core internal: the node provider wrapper before API 26 (CollectionInfoCompat); fields and methods only, no logic.
package compat.accessibility;

public class PlatformProvider {
    public PlatformProvider(CollectionInfoCompat owner) {
    }
}
