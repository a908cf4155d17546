// Stand-in for the NewPipe extractor's Localization: the pages read here are not localized.
package org.schabi.newpipe.extractor.localization;

public class Localization {
    public static final Localization DEFAULT = new Localization();
}
