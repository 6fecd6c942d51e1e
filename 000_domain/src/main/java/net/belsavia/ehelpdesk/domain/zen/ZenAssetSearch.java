/*
 * Holds one asset-name search string through a getter and a setter; it is not an entity.
 */
package net.belsavia.ehelpdesk.domain.zen;

public class ZenAssetSearch {

    private String assetName;

    public ZenAssetSearch() {
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
}
