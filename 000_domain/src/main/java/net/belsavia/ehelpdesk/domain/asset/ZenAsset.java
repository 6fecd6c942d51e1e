/*
 * Persists an asset by name together with a workstation id held as raw bytes.
 */
package net.belsavia.ehelpdesk.domain.asset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ZenAsset {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String assetName;

    /**
     * Column limited to 16 bytes.
     */
    @Column(length = 16)
    private byte[] workstationId;

    public ZenAsset() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes the entity's value.
     */
    public byte[] getWorkstationId() {
        return workstationId;
    }

    public void setWorkstationId(byte[] workstationId) {
        this.workstationId = workstationId;
    }
}
