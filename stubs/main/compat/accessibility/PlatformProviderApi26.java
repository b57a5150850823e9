// Stand-in for an androidx.core internal: the node provider wrapper from API 26 (CollectionInfoCompat); fields and methods only, no logic.
package compat.accessibility;

public class PlatformProviderApi26 extends PlatformProvider {
    public PlatformProviderApi26(CollectionInfoCompat owner) {
        super(owner);
    }
}
