package com.dravivan.basePro.service.entity.sharefile;

import java.io.Serializable;

/**
 * 共享文件: a file in a shared folder of an organisation (orgId) or an enterprise (enterpriseId),
 * as ShareFileTable keeps the ones this device moved: type 1 downloaded, 2 uploaded, with the
 * transfer status and the local path.
 */
public class ShareFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String dirId;
    private int type;
    private int status;
    private String localPath;
    private int fileType;

    /**
     * 企业ID
     */
    private String enterpriseId;

    /**
     * 组织ID
     */
    private String orgId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
