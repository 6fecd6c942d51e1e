/*
 * Property editor that converts between an Asset and its id text through AssetService, so that
 * binding a blank field clears the reference.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.service.asset.AssetService;

import org.apache.commons.lang.StringUtils;

public class AssetEditor extends PropertyEditorSupport {


    private AssetService assetService;

    /**
     * With this constructor, setAssetService must be called before setAsText, or the lookup has no
     * service.
     */
    public AssetEditor() {
    }

    public AssetEditor(AssetService assetService) {
        this.assetService = assetService;
    }

    public String getAsText() {
        Asset a = (Asset) this.getValue();
        return a == null ? "" : a.getId().toString();
    }

    /**
     * Blank or whitespace-only text sets null. "12" becomes getAssetById(12), and non-numeric text
     * throws NumberFormatException.
     */
    public void setAsText(String s) throws IllegalArgumentException {
        if (StringUtils.isNotBlank(s)) {
            setValue(assetService.getAssetById(Integer.valueOf(s)));
        } else {
            setValue(null);
        }
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }
}
