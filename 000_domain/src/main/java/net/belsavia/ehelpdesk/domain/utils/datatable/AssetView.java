/*
 * Read-only, flattened copy of an Asset for table display. The constructor copies plain fields
 * once and reduces each related object to its name.
 */
package net.belsavia.ehelpdesk.domain.utils.datatable;

import net.belsavia.ehelpdesk.domain.asset.Asset;

public class AssetView {

    private Integer id;

    private String assetNumber;

    private String name;

    /**
     * A text field of the asset itself, while location below holds the name of its linked
     * location.
     */
    private String assetLocation;

    private String location;

    private String group;

    private String category;

    private String categoryOption;

    private String owner;

    private String serialNumber;

    /**
     * Each related object is null-checked and replaced by its name, or by the owner's display
     * name, so a missing link becomes null; the asset itself must be non-null. Values are read
     * once, so later changes to the asset do not show here.
     */
    public AssetView(Asset asset) {
        this.id = asset.getId();
        this.assetNumber = asset.getAssetNumber();
        this.name = asset.getName();
        this.assetLocation = asset.getAssetLocation();
        this.location = asset.getLocation() != null ? asset.getLocation().getName() : null;
        this.group = asset.getGroup() != null ? asset.getGroup().getName() : null;
        this.category = asset.getCategory() != null ? asset.getCategory().getName() : null;
        this.categoryOption = asset.getCategoryOption() != null ? asset.getCategoryOption().getName() : null;
        this.owner = asset.getOwner() != null ? asset.getOwner().getDisplayName() : null;
        this.serialNumber = asset.getSerialNumber();
    }

    public Integer getId() {
        return id;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public String getName() {
        return name;
    }

    public String getAssetLocation() {
        return assetLocation;
    }

    public String getLocation() {
        return location;
    }

    public String getGroup() {
        return group;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryOption() {
        return categoryOption;
    }

    public String getOwner() {
        return owner;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
