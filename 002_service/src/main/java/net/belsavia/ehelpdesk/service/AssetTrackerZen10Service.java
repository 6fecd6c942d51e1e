/*
 * Declares storing and loading an AssetTrackerZen10Config at a file path the caller supplies, plus
 * read-only accessors for a base URL and two boolean enable flags.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.common.utils.AssetTrackerZen10Config;

public interface AssetTrackerZen10Service {

    void saveAssetTrackerZen10Config(AssetTrackerZen10Config assetTrackerZen10Config, String filePath);

    AssetTrackerZen10Config getAssetTrackerZen10Config(String filePath);

    String getZen10BaseUrl();

    boolean isZen10Enabled();

    boolean isEhdVncEnabled();
}
