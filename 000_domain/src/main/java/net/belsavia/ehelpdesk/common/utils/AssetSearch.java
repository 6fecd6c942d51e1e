/*
 * Search criteria for assets: an asset number and a name. Both start null and are stored as given,
 * with no checks or trimming.
 */
package net.belsavia.ehelpdesk.common.utils;

public class AssetSearch {

    private String assetNumber;

    private String name;

    public AssetSearch() {
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
